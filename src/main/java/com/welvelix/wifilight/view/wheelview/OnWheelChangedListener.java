package com.welvelix.wifilight.view.wheelview;

public interface OnWheelChangedListener {
    // oldValue and newValue are item indexes
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
