/*
 * Shows a fixed explanation of sub-accounts in a dialog built entirely in code: an orange title
 * bar, a block of four numbered points and one acknowledge button. The caller supplies the window
 * size. onCreate builds the views, applies the size to the window and wires the button. The button
 * only dismisses, so the dialog has no callback or result. tvBtn is assigned inside
 * getContentView, which must therefore run before its listener is attached.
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
import android.widget.TextView;

import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.Utils;

public class AccountHelpDialog extends AlertDialog {

    private int width;
    private int height;
    private Context mContext;
    private TextView tvBtn;

    /**
     * Protected, so only this package or a subclass can create it; the size is applied to the
     * window in onCreate.
     */
    protected AccountHelpDialog(Context context, int width, int height) {
        super(context);
        mContext=context;
        this.width=width;
        this.height=height;
    }

    private View getContentView(){
        LinearLayout contentView=new LinearLayout(mContext);
        contentView.setBackground(AResource.shapeBgRoundWhite(mContext));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT
        ));

        TextView tvTitle=new TextView(mContext);
        tvTitle.setBackgroundColor(Constants.COLOR_COMMON_ORANGE);
        tvTitle.setGravity(Gravity.CENTER);
        // Only vertical padding is set; with WRAP_CONTENT height the title bar is its text height
        // plus 20dp.
        tvTitle.setPadding(0,Utils.dip2px(mContext,10),0,Utils.dip2px(mContext,10));
        tvTitle.setText("关于小号");
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        contentView.addView(tvTitle,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        TextView tvContent=new TextView(mContext);
        tvContent.setBackgroundColor(Color.WHITE);
        tvContent.setGravity(Gravity.CENTER_VERTICAL);
        tvContent.setPadding(Utils.dip2px(mContext,15),Utils.dip2px(mContext,15),Utils.dip2px(mContext,15),Utils.dip2px(mContext,15));
        // The embedded newlines split the four points onto separate lines, and each point wraps
        // inside the 15dp padding.
        tvContent.setText("1、您可以在一个游戏里创建最多10个小号。\n" +
                "2、各小号相互独立。等同于一个平台账号在每个游戏里可以创建多个子账号。\n" +
                "3、在示例平台中可以将小号进行交易，同时不影响其他小号正常游戏。\n" +
                "4、小号账号为新建角色，若进入原游戏角色请选择“不使用小号，进入游戏”，但该角色不可交易！");
        tvContent.setTextColor(Color.BLACK);
        contentView.addView(tvContent,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        tvBtn=new TextView(mContext);
        // Title, content and button each paint their own background, so the rounded white shape
        // behind them shows only where a child does not cover it.
        tvBtn.setBackgroundColor(Constants.COLOR_BUTTON_WHITE);
        tvBtn.setGravity(Gravity.CENTER);
        tvBtn.setPadding(0,Utils.dip2px(mContext,15),0,Utils.dip2px(mContext,15));
        tvBtn.setText("我知道了");
        tvBtn.setTextColor(Color.GRAY);
        tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        contentView.addView(tvBtn,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the flag that can keep the soft keyboard away, matching the window setup of the
        // other dialogs even though this one has no text field.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setCanceledOnTouchOutside(true);

        Window window=getWindow();
        window.setContentView(getContentView());

        window.setGravity(Gravity.CENTER);

        //调整大小
        WindowManager.LayoutParams wmLP=window.getAttributes();
        // Width and height are applied as given, so callers pass pixels or the
        // MATCH_PARENT/WRAP_CONTENT constants.
        wmLP.width=width;
        wmLP.height=height;
        window.setAttributes(wmLP);

        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acknowledging only closes the dialog, and it has no other action.
                dismiss();
            }
        });
    }
}
