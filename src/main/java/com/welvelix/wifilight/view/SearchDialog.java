/*
 * Shows a dialog, styled with R.style.searchDialog, whose image spins without end while the dialog
 * is open. Touching outside the dialog cancels it.
 */
package com.welvelix.wifilight.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.welvelix.wifilight.R;

/**
 * 查找灯的动画对话框
 */
public class SearchDialog extends Dialog {
    private ImageView ivAnim;
    private RotateAnimation animation;

    private SearchDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SearchDialog(Context context) {
        super(context, R.style.searchDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search);

        ivAnim = (ImageView) findViewById(R.id.iv_anim);

        // Rotates the image a full turn about its own centre, since both pivots are at 0.5 of its
        // own size.
        animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // One turn every 1.5 seconds. The linear interpolator keeps the speed constant, so
        // repeated turns join without easing.
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        ivAnim.startAnimation(animation);
        setCanceledOnTouchOutside(true);
    }
}
