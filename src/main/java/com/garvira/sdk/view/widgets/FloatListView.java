package com.garvira.sdk.view.widgets;

import android.content.Context;
import android.widget.ListView;

/**
 * List shown whole inside the FloatScrollView that holds it: it measures the full height of all
 * its rows, so the outer view does the scrolling.
 */
public class FloatListView extends ListView {

    public FloatListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size the spec's 30 bits can hold. AT_MOST with it makes
        // ListView measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
