/*
 * Builds the user-center panel in code as a DialogFragment placed at a given x, width and height,
 * and tells a Handler when it goes away. The constructor stores the activity, the SDK instance,
 * the geometry and the handler. onCreateView builds the views, fills them from the SDK's cached
 * user through refreshUser, and wires the clicks in initEvent. onResume then sizes and places the
 * window. The auth and phone rows open AlertDialogs whose dismissal refreshes the rows, while the
 * pay-log row opens another panel with the same geometry. Each dismissal ends in onDismiss, where
 * the switching flag picks which message the handler gets.
 */
package com.garvira.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.bean.UserInfo;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.widgets.DialogTitleText;

/**
 * 个人中心: the user's name and balance, and the rows that open the real-name check, the phone
 * binding and the pay log. Closing it sends 20000 to the home page's handler, the switch-account
 * button 20001.
 */
@SuppressLint("ValidFragment")
public class UserCenterDialog extends DialogFragment {

    /**
     * These are the values of Message.what that homeHandler receives, so the code that owns that
     * handler must branch on these same two numbers.
     */
    private static final int MSG_CLOSED = 20000;
    private static final int MSG_SWITCH = 20001;

    private Activity mActivity;
    private GameSDK gameSDK;
    /**
     * Positive hides the switch-account button; zero or negative shows it.
     */
    private int closeLogout;
    /**
     * Window geometry in pixels, applied in onResume. x is the left offset under top-left gravity,
     * and width and height are the window size. All three are passed on unchanged to the pay-log
     * panel.
     */
    private int x, width, height;
    private Handler homeHandler;
    /**
     * Set only by the switch button, and nowhere set back to false. onDismiss reads it to tell a
     * switch from a plain close.
     */
    private boolean switching = false;

    private RelativeLayout titleBack;
    /**
     * Kept as fields because refreshUser and initEvent use them after onCreateView has built them.
     * They are null before that.
     */
    private TextView tvMoney, tvAuthStatus, tvPhoneStatus, tvSwitch;
    private RelativeLayout rlAuth, rlPhone, rlPayLog;

    // Used only by the framework when it rebuilds the activity.
    public UserCenterDialog() {
    }

    /**
     * Everything this dialog needs lives only in these fields, not in fragment arguments. A
     * framework-recreated instance therefore has none of it, which onCreate checks through
     * mActivity.
     */
    public UserCenterDialog(Activity activity, int closeLogout, int x, int width, int height, Handler homeHandler) {
        mActivity = activity;
        gameSDK = GameSDK.getInstance(mActivity);
        this.closeLogout = closeLogout;
        this.x = x;
        this.width = width;
        this.height = height;
        this.homeHandler = homeHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework without its constructor values: it closes.
        if (mActivity == null) {
            dismissAllowingStateLoss();
        }
        // A full-screen theme without a title bar. The real size comes later from onResume, which
        // overrides the window's width and height.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is built in code from mActivity; the inflater and container are not used.
        LinearLayout contentView = new LinearLayout(mActivity);
        contentView.setBackground(AResource.shapeBgRoundWhite(mActivity));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout rlTopPan = new RelativeLayout(mActivity);
        // Top bar, 60dp high, holding the back area and the title.
        contentView.addView(rlTopPan, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 60)));

        titleBack = new RelativeLayout(mActivity);
        // The back area is a 60dp square around a 20dp icon, so the tap target is much larger than
        // the arrow.
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 60), Utils.dip2px(mActivity, 60));
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTopPan.addView(titleBack, rlLP);

        ImageView imgBack = new ImageView(mActivity);
        imgBack.setImageBitmap(AResource.getBitmapByName("game_sdk_back"));
        imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 20), Utils.dip2px(mActivity, 20));
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLP1.leftMargin = Utils.dip2px(mActivity, 10);
        titleBack.addView(imgBack, rlLP1);

        DialogTitleText tvTitle = new DialogTitleText(mActivity);
        tvTitle.setText("个人中心");
        // Added after the back area, so the title draws over it while the back area takes the taps.
        rlTopPan.addView(tvTitle, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        addLine(contentView);

        LinearLayout llUser = new LinearLayout(mActivity);
        llUser.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.dip2px(mActivity, 15);
        llUser.setPadding(padding, padding, padding, padding);
        contentView.addView(llUser, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tvName = new TextView(mActivity);
        // The name is set once here from the SDK's user data under "user_name". Unlike the balance
        // and status rows, refreshUser does not redo it.
        tvName.setText(gameSDK.getUserData("user_name"));
        tvName.setTextColor(Color.BLACK);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        llUser.addView(tvName);

        tvMoney = new TextView(mActivity);
        tvMoney.setTextColor(Constants.COLOR_COMMON_RED);
        tvMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP.topMargin = Utils.dip2px(mActivity, 5);
        llUser.addView(tvMoney, llLP);

        addLine(contentView);
        tvAuthStatus = new TextView(mActivity);
        // addRow appends each row and its divider to contentView in call order, so this call order
        // is the on-screen order.
        rlAuth = addRow(contentView, "实名认证", tvAuthStatus);
        tvPhoneStatus = new TextView(mActivity);
        rlPhone = addRow(contentView, "绑定手机", tvPhoneStatus);
        // The pay-log row gets a status view only for the shared layout. Nothing writes text to
        // it.
        rlPayLog = addRow(contentView, "消费记录", new TextView(mActivity));

        tvSwitch = new TextView(mActivity);
        tvSwitch.setBackground(AResource.shapeBgButtonRed(mActivity));
        tvSwitch.setGravity(Gravity.CENTER);
        tvSwitch.setText("切换账号");
        tvSwitch.setTextColor(Color.WHITE);
        tvSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Only shown when the server allows signing out from the panel.
        tvSwitch.setVisibility(closeLogout > 0 ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 45));
        // The chained assignment gives the button side and top margins equal to the 15dp padding
        // used above.
        llLP1.leftMargin = llLP1.rightMargin = llLP1.topMargin = padding;
        contentView.addView(tvSwitch, llLP1);

        // refreshUser and initEvent touch the views built above, so they must run after all of
        // them exist and before the view is returned.
        refreshUser();
        initEvent();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back presses and outside taps do not close the panel. Only the back area and the switch
        // button call dismiss().
        getDialog().setCancelable(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND is set below, but with a dim amount of zero, so the game behind is not
        // darkened.
        lp.dimAmount = 0.0f;
        lp.width = width;
        lp.height = height;
        // x counts from the screen's left edge because the gravity set below is TOP | LEFT.
        lp.x = x;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        // A transparent window background lets the rounded corners of contentView's white shape
        // show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void addLine(LinearLayout parent) {
        View vLine = new View(mActivity);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        // The 0.5dp height goes through dip2px's rounding. At density 2 it is 0.5 × 2 + 0.5 = 1.5,
        // which is 1 px. At density 0.75 it is 0.875, which is 0 px, and the line vanishes.
        parent.addView(vLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5f)));
    }

    /**
     * A 50dp row: the label on the left, the status and an arrow on the right, a line below.
     */
    private RelativeLayout addRow(LinearLayout parent, String label, TextView tvStatus) {
        RelativeLayout rlRow = new RelativeLayout(mActivity);
        rlRow.setPadding(Utils.dip2px(mActivity, 15), 0, Utils.dip2px(mActivity, 15), 0);
        parent.addView(rlRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 50)));

        TextView tvLabel = new TextView(mActivity);
        tvLabel.setText(label);
        tvLabel.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlRow.addView(tvLabel, rlLP);

        tvStatus.setTextColor(Constants.COLOR_COMMON_GRAY);
        tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        // The status sits 20dp in from the right edge so that the 15dp arrow, also aligned right,
        // fits beside it.
        rlLP1.rightMargin = Utils.dip2px(mActivity, 20);
        rlRow.addView(tvStatus, rlLP1);

        ImageView imgEnter = new ImageView(mActivity);
        imgEnter.setImageBitmap(AResource.getBitmapByName("game_sdk_right_arrow"));
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 15), Utils.dip2px(mActivity, 15));
        rlLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP2.addRule(RelativeLayout.CENTER_VERTICAL);
        rlRow.addView(imgEnter, rlLP2);

        // Each row adds its own divider below itself, so callers never add one between rows.
        addLine(parent);
        return rlRow;
    }

    /**
     * Reads the balance and the two check states again from the cached user.
     */
    private void refreshUser() {
        UserInfo user = gameSDK.getUserInfo();
        tvMoney.setText("猪猪币：" + user.getMoney());
        // Any value other than 1 counts as not checked.
        tvAuthStatus.setText(user.getIsCheckReal() == 1 ? "已认证" : "未认证");
        // Once the phone is bound, the row shows the number itself instead of a status word.
        tvPhoneStatus.setText(user.getIsCheckTell() == 1 ? user.getTell() : "未绑定");
    }

    /**
     * Shows a check dialog; the rows read the cached user again when it closes.
     */
    private void showThenRefresh(AlertDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs whenever the check dialog closes, whatever the outcome, so the rows follow
                // any change that dialog made to the cached user.
                refreshUser();
            }
        });
        dialog.show();
    }

    private void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rlAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Width is 320dp converted to pixels; the height wraps the content.
                showThenRefresh(new UserAuthDialog(mActivity, Utils.dip2px(mActivity, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });

        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThenRefresh(new UserPhoneDialog(mActivity, Utils.dip2px(mActivity, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });

        rlPayLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on top of this panel in the same place and size. This panel stays open,
                // and its rows are not refreshed when the pay log closes.
                new UserPayLogDialog(mActivity, x, width, height).showDialog(mActivity.getFragmentManager());
            }
        });

        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before dismiss(), because dismissal leads to onDismiss,
                // which reads it.
                switching = true;
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The back area and the switch button both reach here through dismiss(). The switching
        // flag alone decides which of the two messages goes out.
        super.onDismiss(dialog);
        // Switching signs out, so the balance is not refreshed then.
        homeHandler.sendEmptyMessage(switching ? MSG_SWITCH : MSG_CLOSED);
    }

    public void showDialog(FragmentManager fm) {
        // toString() gives each instance its own tag. commitAllowingStateLoss lets the panel show
        // even after the activity has saved its state, in which case it is not restored on
        // recreation.
        fm.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }
}
