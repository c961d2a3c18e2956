/*
 * Builds a row of color swatch check boxes inside the activity's layout_sys_colors layout, one per
 * entry in colors, in array order. Each box has a state-list background with a black border when
 * checked and a white border when unchecked. A ColorCheckedListener bound to each box's index
 * updates the static selectPos, reports the checked color to the registered
 * OnColorCheckedListener, then unchecks every other box so at most one stays checked. The
 * constructor builds the views at once, so the activity's content must already be set.
 */
package com.welvelix.wifilight.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.welvelix.wifilight.R;
import com.welvelix.wifilight.util.LogUtil;

public class SelectColorView {
    private static final String TAG = SelectColorView.class.getSimpleName();

    public interface OnColorCheckedListener {
        void onColorChecked(int color);
    }

    private LinearLayout sysColorsLayout;
    private Activity activity;
    private int[] colors;
    private OnColorCheckedListener colorCheckedListener;
    // Index of the checked color box, -1 when none is checked; shared by all instances.
    public static int selectPos=-1;

    public SelectColorView(Activity activity, int[] colors) {
        this.activity = activity;
        this.colors = colors;
        initView();
    }

    private void initView() {
        // Children are added in array order, so child index i always matches colors[i], which
        // getCheckedColor and SetColor rely on.
        sysColorsLayout = (LinearLayout) activity.findViewById(R.id.layout_sys_colors);
        Resources res = activity.getResources();
        GradientDrawable checkedBkg;
        GradientDrawable uncheckedBkg;
        for (int i = 0; i < colors.length; i++) {
            checkedBkg = new GradientDrawable();
            // Only the stroke differs between the two states: opaque black marks the checked
            // swatch, opaque white the unchecked one.
            checkedBkg.setStroke(res.getDimensionPixelSize(R.dimen.dp2), 0xFF000000);
            checkedBkg.setColor(colors[i]);
            checkedBkg.setCornerRadius(res.getDimensionPixelSize(R.dimen.dp5));
            uncheckedBkg = new GradientDrawable();
            uncheckedBkg.setStroke(res.getDimensionPixelSize(R.dimen.dp2), 0xFFFFFFFF);
            uncheckedBkg.setColor(colors[i]);
            uncheckedBkg.setCornerRadius(res.getDimensionPixelSize(R.dimen.dp5));

            CheckBox checkBox = new CheckBox(activity);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_checked}, checkedBkg);
            states.addState(new int[]{-android.R.attr.state_checked}, uncheckedBkg);
            // The transparent button drawable hides the default check mark, so only the colored
            // background shows the state.
            checkBox.setButtonDrawable(R.drawable.transparent);
            checkBox.setBackground(states);
            checkBox.setOnCheckedChangeListener(new ColorCheckedListener(i));

            // Each swatch is a dp30 square with a dp10 gap to its right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.dp30),
                    res.getDimensionPixelSize(R.dimen.dp30));
            lp.rightMargin = res.getDimensionPixelSize(R.dimen.dp10);
            sysColorsLayout.addView(checkBox, lp);
        }
    }

    public void clearCheck(){
        if(selectPos != -1) {
            ((CheckBox)sysColorsLayout.getChildAt(selectPos)).setChecked(false);
        }
    }

    /**
     * Unchecking another box fires its listener, but selectPos no longer equals its index, so
     * selectPos is kept. For example, checking box 1 while box 3 is checked sets selectPos to 1,
     * and box 3's callback leaves it at 1.
     */
    private void initCheckBoxState(){
        int count = sysColorsLayout.getChildCount();
        for(int i=0;i<count;i++){
            CheckBox cb = (CheckBox)sysColorsLayout.getChildAt(i);
            if(i != selectPos){
                cb.setChecked(false);
            }
        }
    }
    public int getCheckedColor() {
        LogUtil.showMsg(TAG + " getCheckedColor selectPos:" + selectPos);
        if(selectPos>=0){
            return colors[selectPos];
        }
        // 0 means no box is checked.
        return 0;
    }
    public static int getCheckedColorSelectid() {
        LogUtil.showMsg(TAG + " getCheckedColor selectPos:" + selectPos);
        // selectPos is only ever -1 or a child index, so this returns selectPos as it is.
        if(selectPos>=0){
            return selectPos;
        }
        return -1;
    }

    public void setOnColorCheckedListener(OnColorCheckedListener colorCheckedListener) {
        this.colorCheckedListener = colorCheckedListener;
    }


    /**
     * Changes the drawable and colors[pos], so getCheckedColor returns the shown color. pos must be
     * a child index, or getChildAt gives null.
     */
    public void SetColor(int color,int pos) {
        colors[pos] = color;
        CheckBox checkBox = (CheckBox)sysColorsLayout.getChildAt(pos);
        // A fresh state list replaces the background, and the box's checked state is left as it
        // was.
        StateListDrawable states = new StateListDrawable();

        Resources res = activity.getResources();
        GradientDrawable checkedBkg = new GradientDrawable();
        checkedBkg.setStroke(res.getDimensionPixelSize(R.dimen.dp2), 0xFF000000);
        checkedBkg.setColor(color);
        checkedBkg.setCornerRadius(res.getDimensionPixelSize(R.dimen.dp5));
        GradientDrawable uncheckedBkg = new GradientDrawable();
        uncheckedBkg.setStroke(res.getDimensionPixelSize(R.dimen.dp2), 0xFFFFFFFF);
        uncheckedBkg.setColor(color);
        uncheckedBkg.setCornerRadius(res.getDimensionPixelSize(R.dimen.dp5));

        states.addState(new int[]{android.R.attr.state_checked}, checkedBkg);
        states.addState(new int[]{-android.R.attr.state_checked}, uncheckedBkg);
        checkBox.setBackground(states);

    }

    private class ColorCheckedListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Fixed at creation to this box's child index.
         */
        private int pos;

        ColorCheckedListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // selectPos is updated before notifying, so the callback's getCheckedColor already
            // sees the new choice, or returns 0 after the checked box is unchecked.
            if(isChecked){
                selectPos = pos;
            }else if(selectPos==pos){
                selectPos = -1;
            }
            if (colorCheckedListener != null) {
                colorCheckedListener.onColorChecked(getCheckedColor());
            }
            LogUtil.showMsg(TAG + " onClick pos:" + pos + ",check:" + isChecked);
            // setChecked only fires a listener when the state actually changes, so this cascade
            // stops after one pass.
            initCheckBoxState();
        }
    }
}
