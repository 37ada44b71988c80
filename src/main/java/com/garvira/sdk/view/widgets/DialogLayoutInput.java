/*
 * A horizontal, vertically centred row whose background is the drawable AResource finds under the
 * name "game_sdk_bg_input", used to frame input controls.
 */
package com.garvira.sdk.view.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garvira.sdk.common.AResource;

public class DialogLayoutInput extends LinearLayout {
    public DialogLayoutInput(Context context) {
        super(context);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        setBackground(AResource.getDrawableByName("game_sdk_bg_input"));
    }


}
