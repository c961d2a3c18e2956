/*
 * Adapts an array to the wheel, showing each element as its String.valueOf text, so a null element
 * shows as "null".
 */
package com.welvelix.wifilight.view.wheelview;

public class ArrayWheelAdapter<T> implements WheelAdapter {
    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(items[index]);
    }
}
