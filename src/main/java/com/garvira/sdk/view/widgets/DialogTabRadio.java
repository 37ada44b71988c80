/*
 * A bottom-tab radio button that draws an icon above its label. The caller supplies the label, a
 * state-list icon and the initial checked state, and init applies them once during construction. A
 * width of 0 with weight 1 lets every tab in a RadioGroup share the row width equally.
 */
package com.garvira.sdk.view.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvira.sdk.common.AResource;
import com.garvira.sdk.utils.Utils;

@SuppressLint("AppCompatCustomView")
public class DialogTabRadio extends RadioButton {
    private Context mContext;
    private String mName;
    private StateListDrawable mDrawable;
    private boolean mChecked;

    public DialogTabRadio(Context context, String name, StateListDrawable drawable, boolean checked) {
        super(context);
        mContext = context;
        mName = name;
        mDrawable = drawable;
        mChecked = checked;
        init();
    }


    private void init() {
        // The icon needs explicit 20dp bounds because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws each drawable at the bounds it already has.
        mDrawable.setBounds(0, 0, Utils.dip2px(mContext, 20.0F), Utils.dip2px(mContext, 20.0F));
        // A unique id lets a containing RadioGroup track which tab is checked.
        setId(View.generateViewId());
        setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
        setButtonDrawable(new ColorDrawable(Color.RED));
        setGravity(Gravity.BOTTOM | Gravity.CENTER);
        setPadding(0, Utils.dip2px(mContext, 3.0F), 0, Utils.dip2px(mContext, 3.0F));
        setTextColor(AResource.tabBottomColor());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        setText(mName);
        setChecked(mChecked);
        setCompoundDrawables(null, mDrawable, null, null);
        setCompoundDrawablePadding(Utils.dip2px(mContext, 0.0F));
    }
}
