package com.welvelix.wifilight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The scene list. Rows carry their own delete button, so a plain ListView serves.
 */
public class SwipeMenuListView extends ListView {
    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
