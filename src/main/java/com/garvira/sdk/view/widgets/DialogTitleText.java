/*
 * A centred, bold 20sp title label in the common text colour.
 */
package com.garvira.sdk.view.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.garvira.sdk.common.Constants;

@SuppressLint("AppCompatCustomView")
public class DialogTitleText extends TextView {
    public DialogTitleText(Context context) {
        super(context);
        init();
    }


    private void init() {
        setTextColor(Constants.COLOR_COMMON_TEXT);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        setGravity(Gravity.CENTER);
        // Fake bold thickens the strokes on the paint itself, so no bold typeface is needed.
        getPaint().setFakeBoldText(true);
    }
}
