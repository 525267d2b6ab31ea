/*
 * Reports a tap when a touch is released within the view's bounds widened by the system touch
 * slop, passing the release coordinates to the callback.
 */
package com.elvovia.ad;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * タップを検知する OnTouchListener です。
 */
class TapDetector implements View.OnTouchListener {
    private static final String TAG = TapDetector.class.getName();

    /**
     * タップを検知した場合のコールバック関数。
     */
    interface TapCallback {
        void onTap(float x, float y);
    }

    private final View view;
    private final TapCallback callback;
    private final int touchSlop;

    /**
     * Start at 1 so onTouch rereads the real size while it is below 2, e.g. before layout has
     * given the view a width.
     */
    private int viewWidth = 1;
    private int viewHeight = 1;
    private float downX;
    private float downY;

    public TapDetector(View view, TapCallback callback) {
        this.view = view;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(this.view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        if (viewWidth < 2)
            viewWidth = view.getWidth();
        if (viewHeight < 2)
            viewHeight = view.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // 指を離した位置がビューの範囲内（タッチスロップ込み）ならタップとみなす。
                if (-touchSlop <= x && x <= viewWidth + touchSlop && -touchSlop <= y && y <= viewHeight + touchSlop) {
                    ret = true;
                    callback.onTap(x, y);
                }
                downX = 0;
                downY = 0;
                break;
        }
        // true is returned only for an accepted release; the down position is stored and reset,
        // but the decision uses only the release point.
        return ret;
    }
}
