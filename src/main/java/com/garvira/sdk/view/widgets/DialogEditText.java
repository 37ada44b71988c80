/*
 * A single-line, left-aligned text field with no background and 16sp text, using the input text
 * and hint colours from Constants.
 */
package com.garvira.sdk.view.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garvira.sdk.common.Constants;

@SuppressLint("AppCompatCustomView")
public class DialogEditText extends EditText {
    public DialogEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setTextColor(Constants.COLOR_INPUT_TEXT);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        setSingleLine(true);
        // Clearing the background removes the default EditText underline, so the drawable of
        // whatever container holds the field shows instead.
        setBackground(null);
        setHintTextColor(Constants.COLOR_INPUT_TEXT_HINT);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//横屏时不使用全屏输入界面
    }
}
