/*
 * Builds, entirely in code, a small confirmation dialog with a title line and two right-aligned
 * text buttons, so no XML layout is needed. The caller passes the window size and an
 * OnSubmitListener. onCreate builds the view tree, applies that size to the window, then wires the
 * buttons: cancel only dismisses, while confirm calls onSubmit and then dismisses. The button
 * fields are assigned inside getContentView, so click listeners can only be attached after it has
 * run.
 */
package com.garvira.sdk.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.Utils;

public class AccountAddDialog extends AlertDialog {

    private int width;
    private int height;
    private Context mContext;
    private TextView btnCancel;
    private TextView btnSubmit;
    private OnSubmitListener mListener;

    /**
     * Protected, so only this package or a subclass can create it; width and height are only
     * stored here and take effect on the window in onCreate.
     */
    protected AccountAddDialog(Context context, int width, int height, OnSubmitListener listener) {
        super(context);
        mContext=context;
        this.width = width;
        this.height = height;
        this.mListener = listener;
    }

    private View getContentView(){
        LinearLayout contentView=new LinearLayout(mContext);
        contentView.setBackground(AResource.shapeBgRoundWhite(mContext));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT
        ));

        TextView tvTitle=new TextView(mContext);
        tvTitle.setText("是否确定建新小号？");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        LinearLayout.LayoutParams llLP=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext,35));
        // Chained assignment gives the title the same 15dp left and top margin.
        llLP.leftMargin=llLP.topMargin=Utils.dip2px(mContext,15);
        contentView.addView(tvTitle,llLP);

        // A RelativeLayout lets both buttons anchor to the right edge and be spaced purely by
        // their right margins.
        RelativeLayout rlButton=new RelativeLayout(mContext);
        llLP=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext,35));
        llLP.bottomMargin=Utils.dip2px(mContext,15);
        contentView.addView(rlButton,llLP);

        btnSubmit=new TextView(mContext);
        btnSubmit.setGravity(Gravity.CENTER);
        btnSubmit.setText("确定");
        btnSubmit.setTextColor(Constants.COLOR_COMMON_RED);
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        RelativeLayout.LayoutParams rlLP=new RelativeLayout.LayoutParams(
                Utils.dip2px(mContext,60),ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP.rightMargin=Utils.dip2px(mContext,15);
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlButton.addView(btnSubmit,rlLP);

        btnCancel=new TextView(mContext);
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setText("取消");
        btnCancel.setTextColor(Constants.COLOR_COMMON_RED);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        rlLP=new RelativeLayout.LayoutParams(
                Utils.dip2px(mContext,60),ViewGroup.LayoutParams.MATCH_PARENT);
        // Submit takes 60dp plus a 15dp margin, so 75dp from the right; an 80dp margin puts cancel
        // just to its left with a 5dp gap.
        rlLP.rightMargin=Utils.dip2px(mContext,80);
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlButton.addView(btnCancel,rlLP);

        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AlertDialog's window can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard
        // away; clearing it lets views set on this window use the input method.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setCanceledOnTouchOutside(true);

        Window window=getWindow();
        // Setting content on the window directly replaces AlertDialog's own title and button
        // layout.
        window.setContentView(getContentView());

        window.setGravity(Gravity.CENTER);

        //调整大小
        WindowManager.LayoutParams wmLP=window.getAttributes();
        // Used as given, so callers pass pixel sizes or the MATCH_PARENT/WRAP_CONTENT constants.
        wmLP.width=width;
        wmLP.height=height;
        window.setAttributes(wmLP);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing, and dismissal follows only
                // after onSubmit returns.
                mListener.onSubmit();
                dismiss();
            }
        });
    }

    public interface OnSubmitListener{
        void onSubmit();
    }
}
