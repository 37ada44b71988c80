/*
 * Builds an exit confirmation for the game entirely in code and shows it as a full-screen
 * transparent dialog with a white panel at the bottom. The panel holds a title, a question and two
 * buttons side by side. The left button closes the dialog and reports a cancel to the SDK's exit
 * listener. The right button closes it, asks the SDK to exit and then reports success. The host
 * activity and the SDK instance are kept in fields that show(Activity), or onCreate on a rebuild,
 * fills before onCreateView and the click handlers read them.
 */
package com.garvira.sdk.view.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.utils.Utils;

public class ExitDialog extends DialogFragment {

    /**
     * Context for every view built in onCreateView, and the activity handed to the SDK's exit
     * call.
     */
    private Activity mActivity;
    /**
     * SDK instance for the host activity; the click handlers look up the exit listener on it when
     * a button is pressed.
     */
    private GameSDK gameSDK;

    /**
     * Kept as fields, not locals, so both buttons are reachable outside the method that builds
     * them.
     */
    private TextView tvCancel, tvSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework, which does not call show(Activity): both come from the host.
        // After a restart of the game's process no exit listener waits for the answer: it closes.
        if (mActivity == null) {
            mActivity = getActivity();
            gameSDK = GameSDK.getInstance(mActivity);
            if (gameSDK.getExitGameListener() == null) {
                dismissAllowingStateLoss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be turned off before the dialog gets its content, which happens
        // after this method returns; otherwise a system title bar would take space above the
        // layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout relativeLayoutRoot = new RelativeLayout(mActivity);
        relativeLayoutRoot.setBackgroundColor(Color.TRANSPARENT);
        // Because the root is clickable, taps on the transparent area above the panel stop at the
        // root and do nothing.
        relativeLayoutRoot.setClickable(true);
        relativeLayoutRoot.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // White panel anchored to the bottom of the screen
        LinearLayout linearLayoutContainer = new LinearLayout(mActivity);
        linearLayoutContainer.setBackgroundColor(Color.WHITE);
        linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams relativeLayoutContainerLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Together with the full-screen window set in onResume, this pins the panel to the bottom
        // edge of the screen.
        relativeLayoutContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutRoot.addView(linearLayoutContainer, relativeLayoutContainerLayout);

        TextView tvTitle = new TextView(mActivity);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(Utils.dip2px(mActivity, 5), Utils.dip2px(mActivity, 5)
                , Utils.dip2px(mActivity, 5), Utils.dip2px(mActivity, 5));
        tvTitle.setText("温馨提示");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvTitle.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams tvTitleLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvTitleLayout.gravity = Gravity.CENTER;
        linearLayoutContainer.addView(tvTitle, tvTitleLayout);

        TextView tvContent = new TextView(mActivity);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 10)
                , Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 10));
        tvContent.setText("是否退出游戏？");
        tvContent.setTextColor(Color.BLACK);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams tvContentLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvContentLayout.gravity = Gravity.CENTER;
        linearLayoutContainer.addView(tvContent, tvContentLayout);

        LinearLayout linearLayoutBtn = new LinearLayout(mActivity);
        linearLayoutBtn.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 2, with each button at weight 1 and width 0, splits the row into two
        // equal halves whatever the text lengths.
        linearLayoutBtn.setWeightSum(2);
        LinearLayout.LayoutParams linearLayoutBtnLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutContainer.addView(linearLayoutBtn, linearLayoutBtnLayout);

        tvCancel = new TextView(mActivity);
        tvCancel.setBackground(AResource.shapeBgButtonGray(mActivity));
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setPadding(Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 10)
                , Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 10));
        tvCancel.setText("取消");
        tvCancel.setTextColor(Color.WHITE);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvCancel.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams tvCancelLayout = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Computed once and used for the margins of both buttons.
        int buttonMargin = Utils.dip2px(mActivity, 5);
        tvCancelLayout.setMargins(buttonMargin
                , buttonMargin, buttonMargin, buttonMargin);
        linearLayoutBtn.addView(tvCancel, tvCancelLayout);

        tvSubmit = new TextView(mActivity);
        tvSubmit.setBackground(AResource.shapeBgButtonRed(mActivity));
        tvSubmit.setGravity(Gravity.CENTER);
        tvSubmit.setPadding(Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 10)
                , Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 10));
        tvSubmit.setText("确定");
        tvSubmit.setTextColor(Color.WHITE);
        tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvSubmit.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams tvSubmitLayout = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Same as the cancel margins except the bottom margin, which is 10 dp instead of 5.
        tvSubmitLayout.setMargins(buttonMargin
                , buttonMargin, buttonMargin, Utils.dip2px(mActivity, 10));
        linearLayoutBtn.addView(tvSubmit, tvSubmitLayout);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first so that the listener's code runs with the dialog
                // already gone.
                dismissDialog();
                gameSDK.getExitGameListener().onCancel();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // The SDK's exit runs before the listener's onSuccess, so the listener is told
                // only after the exit call has returned.
                gameSDK.exit(mActivity);
                gameSDK.getExitGameListener().onSuccess();
            }
        });

        return relativeLayoutRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing the default window background leaves only the white panel visible. Sizing the
        // window to match the screen gives the root's MATCH_PARENT the whole screen to fill. This
        // runs on every resume, when the dialog's window exists.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void show(Activity mActivity) {
        // mActivity and gameSDK are set here (or from the host when the framework rebuilds the
        // dialog), so the dialog must be opened through this method; the view callbacks and click
        // handlers read both fields.
        this.mActivity = mActivity;
        gameSDK = GameSDK.getInstance(mActivity);
        // The instance's own toString() serves as the fragment tag, so each dialog instance is
        // added under a different tag.
        show(mActivity.getFragmentManager(), toString());
    }

    /**
     * Used by both click handlers to close the dialog.
     */
    public void dismissDialog() {
        dismiss();
    }
}
