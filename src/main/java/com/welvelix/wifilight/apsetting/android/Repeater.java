package com.welvelix.wifilight.apsetting.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs repeateAction on the main thread every period (ms) between resume and pause.
 */
public abstract class Repeater {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mPeriod;
    private boolean mRunning;

    private final Runnable mAction = new Runnable() {
        @Override
        public void run() {
            repeateAction();
            mHandler.postDelayed(this, mPeriod);
        }
    };

    public Repeater(long period) {
        mPeriod = period;
    }

    public abstract void repeateAction();

    public void resume() {
        if (!mRunning) {
            mRunning = true;
            mHandler.postDelayed(mAction, mPeriod);
        }
    }

    public void pause() {
        mRunning = false;
        mHandler.removeCallbacks(mAction);
    }
}
