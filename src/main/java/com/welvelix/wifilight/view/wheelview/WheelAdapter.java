/*
 * Supplies the wheel with an item count and each item's display text.
 */
package com.welvelix.wifilight.view.wheelview;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
