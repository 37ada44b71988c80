/*
 * A ScrollView with fading edges turned off. It does not jump to keep a focused child in view, and
 * it leaves mainly horizontal drags to its children.
 */
package com.garvira.sdk.view.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FloatScrollView extends ScrollView {

    private float xDistance, yDistance, xLast, yLast;

    public FloatScrollView(Context context) {
        super(context);
        this.setFadingEdgeLength(0);
        this.setHorizontalFadingEdgeEnabled(false);
        this.setVerticalFadingEdgeEnabled(false);
    }


    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops ScrollView from scrolling by itself when a child gains focus or
        // changes size, so focusing an input field leaves the scroll position unchanged.
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Distances add up over the whole gesture since ACTION_DOWN. For example, moves of
                // (10,2) and then (10,2) give 20 horizontally against 4 vertically, so the gesture
                // counts as horizontal.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // 横向滑动为主时不拦截，交给子控件处理
                if (xDistance > yDistance) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
