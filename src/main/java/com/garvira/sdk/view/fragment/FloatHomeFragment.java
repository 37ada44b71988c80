/*
 * Builds the home tab of a floating panel entirely in code: a header with the user's name, balance
 * and action buttons, then hidden sections for a box entry, a player group, a rebate list and a
 * VIP price list. onCreateView builds the view tree from top to bottom, binds adapters to the two
 * backing lists, wires the click listeners, and then sends the home-info request with this
 * fragment as listener. onSuccess and onError forward results to mHandler, which parses the
 * response into homeInfo and reveals only the sections whose data is present. Handlers that need
 * homeInfo do nothing until the first successful response has arrived.
 */
package com.garvira.sdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.bean.FloatHomeInfoBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.LogUtil;
import com.garvira.sdk.utils.ToastUtil;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.adapter.FragmentHomeAdapter;
import com.garvira.sdk.view.adapter.FragmentHomeVIPAdapter;
import com.garvira.sdk.view.dialog.UserCenterDialog;
import com.garvira.sdk.view.dialog.UserRechargeDialog;
import com.garvira.sdk.view.widgets.FloatListView;
import com.garvira.sdk.view.widgets.FloatScrollView;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's ValidFragment check is silenced because the fragment is normally built through the
 * one-argument constructor. mActivity and gameSDK are set only there, and every build step below
 * uses them.
 */
@SuppressLint("ValidFragment")
public class FloatHomeFragment extends Fragment implements OnHttpListener {

    /**
     * Root view returned from onCreateView. Its on-screen x position and width are also used to
     * place the user-center and recharge dialogs over the panel.
     */
    private RelativeLayout mContentView;
    /**
     * Context for every view, bitmap, toast and intent in this fragment.
     */
    private Activity mActivity;
    private GameSDK gameSDK;

    /**
     * Vertical column inside the scroll view. Each initPan method appends its section here, so the
     * on-screen order of sections matches the order of the calls in onCreateView.
     */
    private LinearLayout mLinearView;
    private ImageView userHeader;
    private TextView userName;
    private TextView userMoney;
    private TextView btnRecharge;
    private TextView userCenter;
    /**
     * Starts as GONE and becomes visible only when a response has closeLogout of zero or less.
     */
    private TextView userSwitch;
    /**
     * Box entry row. It stays GONE until a response carries a non-empty box URL.
     */
    private RelativeLayout rlBoxEnter;
    private LinearLayout llRebateMain;
    private TextView btnRebate;
    private FloatListView lvRebate;
    private LinearLayout llVipMain;
    private FloatListView lvVip;
    private LinearLayout llQQMain;
    private TextView tvQQTitle;
    private RelativeLayout rlQQAdd;
    private TextView tvQQNO;

    private FragmentHomeAdapter rebateAdapter;
    private FragmentHomeVIPAdapter vipAdapter;

    /**
     * Message codes handled by mHandler. ALI_OR_WX_PAY carries a URI string in msg.obj. The two
     * HOME_INFO codes carry the raw response data or the error message.
     */
    private static final int ALI_OR_WX_PAY = 10001;  //支付宝或者微信支付
    private static final int HOME_INFO_SUCCESS = 10002;
    private static final int HOME_INFO_ERROR = 10003;

    /**
     * Both lists are shared by reference with their adapters in initUI. The handler mutates them
     * in place and then calls notifyDataSetChanged, so they must never be reassigned to new list
     * objects.
     */
    private List<String> rebateInfoList = new ArrayList();
    private List<String> vipInfoList = new ArrayList();

    /**
     * Holds the recharge dialog only while it is open. The dismiss listener sets it back to null.
     */
    private UserRechargeDialog userRechargeDialog = null;

    /**
     * Null until the first successful home-info response, and replaced by each later one. Every
     * click path that reads it checks for null first.
     */
    private FloatHomeInfoBean homeInfo;

    /**
     * Optional callback. Both places that use it check for null, so leaving it unset makes the
     * switch actions do nothing.
     */
    private OnSwitchListener mListener = null;

    // Used only by the framework when it rebuilds the activity.
    public FloatHomeFragment() {
    }

    /**
     * Caches the activity and the GameSDK instance obtained from it. The SDK supplies the user
     * token, the name, the config ids and the shared user-info balance used throughout.
     */
    public FloatHomeFragment(Activity activity) {
        mActivity = activity;
        gameSDK = GameSDK.getInstance(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root fills its container. Its white background shows below the scroll view, because
        // the scroll view only wraps its content height.
        mContentView = new RelativeLayout(mActivity);
        mContentView.setBackgroundColor(Color.WHITE);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // fillViewport stretches the column to at least the viewport height. Overscroll glow and
        // the scrollbar are turned off.
        FloatScrollView mainScrollView = new FloatScrollView(mActivity);
        mainScrollView.setFillViewport(true);
        mainScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        mainScrollView.setVerticalScrollBarEnabled(false);
        ViewGroup.LayoutParams svLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentView.addView(mainScrollView, svLP);

        mLinearView = new LinearLayout(mActivity);
        // Focus is blocked for every descendant, so neither embedded list nor any text can take
        // focus inside the scroll view.
        mLinearView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mLinearView.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams llLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainScrollView.addView(mLinearView, llLP);

        // The order of these calls matters. The panels must exist before initUI and initEvent
        // dereference their fields. initData runs last, so the response handler finds every view
        // and adapter ready. Sections appear as top, box, group, rebate, then VIP.
        initPanTop();
        initPanBox();
        initPanQQ();
        initPanRebate();
        initPanVip();
        initUI();
        initEvent();
        initData();

        return mContentView;
    }

    /**
     * Header block at a fixed 145dp height. It holds a 75dp row with a 65dp avatar beside a column
     * of name and balance, followed by a row with the personal-center and switch-account buttons.
     */
    private void initPanTop() {
        LinearLayout llTopMain = new LinearLayout(mActivity);
        llTopMain.setOrientation(LinearLayout.VERTICAL);
        llTopMain.setPadding(Utils.dip2px(mActivity, 15), 0, Utils.dip2px(mActivity, 15), Utils.dip2px(mActivity, 20));
        llTopMain.setBackground(AResource.shapeBgFloatHomeTop());
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 145));
        mLinearView.addView(llTopMain, llLP);

        LinearLayout llTopUser = new LinearLayout(mActivity);
        llTopUser.setOrientation(LinearLayout.HORIZONTAL);
        llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 75));
        llLP.gravity = Gravity.CENTER;
        llLP.topMargin = Utils.dip2px(mActivity, 10);
        llTopMain.addView(llTopUser, llLP);

        userHeader = new ImageView(mActivity);
        userHeader.setImageBitmap(AResource.getBitmapByName("game_sdk_header"));
        LinearLayout.LayoutParams iviewLP = new LinearLayout.LayoutParams(Utils.dip2px(mActivity, 65), Utils.dip2px(mActivity, 65));
        iviewLP.gravity = Gravity.CENTER_VERTICAL;
        llTopUser.addView(userHeader, iviewLP);

        LinearLayout llTopUserInfo = new LinearLayout(mActivity);
        llTopUserInfo.setOrientation(LinearLayout.VERTICAL);
        llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP.gravity = Gravity.CENTER_VERTICAL;
        llLP.leftMargin = Utils.dip2px(mActivity, 15);
        llTopUser.addView(llTopUserInfo, llLP);

        userName = new TextView(mActivity);
        userName.setTextColor(Color.WHITE);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        userName.getPaint().setFakeBoldText(true);
        llTopUserInfo.addView(userName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout rlTopUserMoney = new RelativeLayout(mActivity);
        llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP.topMargin = Utils.dip2px(mActivity, 10);
        llTopUserInfo.addView(rlTopUserMoney, llLP);

        userMoney = new TextView(mActivity);
        // The balance starts at zero. The home-info response, the recharge dismissal and message
        // 20000 each overwrite it.
        userMoney.setText("猪猪币：0");
        userMoney.setTextColor(Color.WHITE);
        userMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTopUserMoney.addView(userMoney, rlLP);

        btnRecharge = new TextView(mActivity);
        btnRecharge.setBackground(AResource.getDrawableByName("game_sdk_bg_charge_ptb"));
        btnRecharge.setGravity(Gravity.CENTER);
        // The padding is uneven, 16dp on the left and 8dp on the right, inside a fixed 100x25dp
        // box, so the centered label sits slightly right of center.
        btnRecharge.setPadding(Utils.dip2px(mActivity, 16), 0, Utils.dip2px(mActivity, 8), 0);
        btnRecharge.setText("充值猪猪币");
        btnRecharge.setTextColor(Color.parseColor("#FB9C9A"));
        rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 100), Utils.dip2px(mActivity, 25));
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTopUserMoney.addView(btnRecharge, rlLP);

        LinearLayout llTopBtn = new LinearLayout(mActivity);
        llTopBtn.setOrientation(LinearLayout.HORIZONTAL);
        llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP.topMargin = Utils.dip2px(mActivity, 10);
        llTopMain.addView(llTopBtn, llLP);

        userCenter = new TextView(mActivity);
        userCenter.setBackground(AResource.shapeBgFloatWhite(mActivity));
        userCenter.setPadding(Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 4), Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 4));
        userCenter.setText("个人中心");
        userCenter.setTextColor(Constants.COLOR_BUTTON_WHITE);
        llTopBtn.addView(userCenter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        userSwitch = new TextView(mActivity);
        userSwitch.setBackground(AResource.shapeBgFloatWhite(mActivity));
        userSwitch.setPadding(Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 4), Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 4));
        userSwitch.setText("切换账号");
        userSwitch.setTextColor(Constants.COLOR_BUTTON_WHITE);
        userSwitch.setVisibility(View.GONE);
        llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP.leftMargin = Utils.dip2px(mActivity, 20);
        llTopBtn.addView(userSwitch, llLP);
    }

    /**
     * A 50dp row for the box entry. The logo sits at a 10dp left margin with a 35dp width, so it
     * ends at 45dp. The text starts at 55dp, which leaves a 10dp gap. An arrow sits 15dp in from
     * the right edge.
     */
    private void initPanBox() {
        rlBoxEnter = new RelativeLayout(mActivity);
        rlBoxEnter.setBackground(AResource.shapeBgFloatRed(mActivity));
        // Hidden until the handler sees a non-empty box URL. The row is only ever made visible,
        // never hidden again.
        rlBoxEnter.setVisibility(View.GONE);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 50));
        llLP.leftMargin = llLP.rightMargin = Utils.dip2px(mActivity, 10);
        llLP.topMargin = Utils.dip2px(mActivity, 20);
        mLinearView.addView(rlBoxEnter, llLP);

        ImageView imgBoxLogo = new ImageView(mActivity);
        imgBoxLogo.setImageBitmap(AResource.getBitmapByName("game_sdk_box"));
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 35), Utils.dip2px(mActivity, 35));
        rlLP.leftMargin = Utils.dip2px(mActivity, 10);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlBoxEnter.addView(imgBoxLogo, rlLP);

        TextView tvBoxDesc = new TextView(mActivity);
        tvBoxDesc.setText("进入乐游手游盒子");
        tvBoxDesc.setTextColor(Constants.COLOR_COMMON_RED);
        tvBoxDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP1.leftMargin = Utils.dip2px(mActivity, 55);
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlBoxEnter.addView(tvBoxDesc, rlLP1);

        ImageView imgBoxEnter = new ImageView(mActivity);
        imgBoxEnter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgBoxEnter.setImageBitmap(AResource.getBitmapByName("game_sdk_right_arrow_orange"));
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 15), Utils.dip2px(mActivity, 15));
        rlLP2.rightMargin = Utils.dip2px(mActivity, 15);
        rlLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP2.addRule(RelativeLayout.CENTER_VERTICAL);
        rlBoxEnter.addView(imgBoxEnter, rlLP2);
    }

    /**
     * The group section has a fixed 80dp height. That covers the 24dp title row, a 15dp top margin
     * and the 40dp tappable row, which add up to 79dp.
     */
    private void initPanQQ() {
        llQQMain = new LinearLayout(mActivity);
        llQQMain.setOrientation(LinearLayout.VERTICAL);
        llQQMain.setVisibility(View.GONE);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 80));
        llLP.leftMargin = llLP.rightMargin = Utils.dip2px(mActivity, 10);
        llLP.topMargin = Utils.dip2px(mActivity, 20);
        mLinearView.addView(llQQMain, llLP);

        RelativeLayout rlQQTitle = new RelativeLayout(mActivity);
        llQQMain.addView(rlQQTitle, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 24)));

        ImageView imgLeft = new ImageView(mActivity);
        imgLeft.setImageBitmap(AResource.getBitmapByName("game_sdk_comment_left"));
        imgLeft.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 4), Utils.dip2px(mActivity, 17));
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlQQTitle.addView(imgLeft, rlLP);

        // The title text stays empty until the handler fills it in from the app name in the
        // response.
        tvQQTitle = new TextView(mActivity);
        tvQQTitle.setTextColor(Color.BLACK);
        tvQQTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlLP1.leftMargin = Utils.dip2px(mActivity, 15);
        rlQQTitle.addView(tvQQTitle, rlLP1);

        rlQQAdd = new RelativeLayout(mActivity);
        rlQQAdd.setBackground(AResource.shapeHollowRectangle(mActivity, 3, 0.5f, Constants.COLOR_COMMON_GRAY));
        llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 40));
        llLP.topMargin = Utils.dip2px(mActivity, 15);
        llQQMain.addView(rlQQAdd, llLP);

        tvQQNO = new TextView(mActivity);
        tvQQNO.setTextColor(Color.BLACK);
        tvQQNO.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP2.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLP2.leftMargin = Utils.dip2px(mActivity, 15);
        rlQQAdd.addView(tvQQNO, rlLP2);

        TextView tvQQEnter = new TextView(mActivity);
        tvQQEnter.setText("点击加入");
        tvQQEnter.setTextColor(Constants.COLOR_COMMON_RED);
        tvQQEnter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams rlLP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP3.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 35dp right margin keeps this label clear of the arrow. The arrow takes 15dp to 30dp
        // from the right edge, so there is a 5dp gap.
        rlLP3.rightMargin = Utils.dip2px(mActivity, 35);
        rlQQAdd.addView(tvQQEnter, rlLP3);

        ImageView imgQQEnter = new ImageView(mActivity);
        imgQQEnter.setImageBitmap(AResource.getBitmapByName("game_sdk_right_arrow_orange"));
        imgQQEnter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams rlLP4 = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 15), Utils.dip2px(mActivity, 15));
        rlLP4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP4.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLP4.rightMargin = Utils.dip2px(mActivity, 15);
        rlQQAdd.addView(imgQQEnter, rlLP4);
    }

    /**
     * Rebate section with wrap-content height. It has a title row with the red-packet button on
     * the right, a red notice line, then the rebate list. It stays GONE until the response has at
     * least one rebate entry.
     */
    private void initPanRebate() {
        llRebateMain = new LinearLayout(mActivity);
        llRebateMain.setOrientation(LinearLayout.VERTICAL);
        llRebateMain.setVisibility(View.GONE);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP.leftMargin = llLP.rightMargin = Utils.dip2px(mActivity, 10);
        llLP.topMargin = Utils.dip2px(mActivity, 20);
        mLinearView.addView(llRebateMain, llLP);

        RelativeLayout rlRebateTitle = new RelativeLayout(mActivity);
        llRebateMain.addView(rlRebateTitle, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView imgLeft = new ImageView(mActivity);
        imgLeft.setImageBitmap(AResource.getBitmapByName("game_sdk_comment_left"));
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 4), Utils.dip2px(mActivity, 17));
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlRebateTitle.addView(imgLeft, rlLP);

        TextView tvRebateTitle = new TextView(mActivity);
        tvRebateTitle.setText("充值返利");
        tvRebateTitle.setTextColor(Color.BLACK);
        tvRebateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLP1.leftMargin = Utils.dip2px(mActivity, 15);
        rlRebateTitle.addView(tvRebateTitle, rlLP1);

        btnRebate = new TextView(mActivity);
        btnRebate.setBackground(AResource.shapeBgFloatRebate(mActivity));
        btnRebate.setPadding(Utils.dip2px(mActivity, 15), Utils.dip2px(mActivity, 4), Utils.dip2px(mActivity, 15), Utils.dip2px(mActivity, 4));
        btnRebate.setText("领首充红包");
        btnRebate.setTextColor(Color.WHITE);
        btnRebate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP2.addRule(RelativeLayout.CENTER_VERTICAL);
        rlRebateTitle.addView(btnRebate, rlLP2);

        TextView tvRebateNotice = new TextView(mActivity);
        tvRebateNotice.setText("请在充值后24小时内向客服提交返利申请哦！");
        tvRebateNotice.setTextColor(Color.RED);
        tvRebateNotice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP1.topMargin = Utils.dip2px(mActivity, 15);
        llRebateMain.addView(tvRebateNotice, llLP1);

        // The rebate list is nested inside the outer scroll view. Its dividers are removed and
        // overscroll is disabled, and the shared selector from AResource is applied.
        lvRebate = new FloatListView(mActivity);
        lvRebate.setDivider(null);
        lvRebate.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        lvRebate.setSelector(AResource.listViewSelector());
        LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP2.topMargin = Utils.dip2px(mActivity, 15);
        llRebateMain.addView(lvRebate, llLP2);
    }

    /**
     * Built like the rebate section but without a button. It also gets a 20dp bottom margin, so
     * the last section does not touch the bottom of the scroll area.
     */
    private void initPanVip() {
        llVipMain = new LinearLayout(mActivity);
        llVipMain.setOrientation(LinearLayout.VERTICAL);
        llVipMain.setVisibility(View.GONE);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP.leftMargin = llLP.rightMargin = Utils.dip2px(mActivity, 10);
        llLP.topMargin = llLP.bottomMargin = Utils.dip2px(mActivity, 20);
        mLinearView.addView(llVipMain, llLP);

        RelativeLayout rlVipTitle = new RelativeLayout(mActivity);
        llVipMain.addView(rlVipTitle, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView imgLeft = new ImageView(mActivity);
        imgLeft.setImageBitmap(AResource.getBitmapByName("game_sdk_comment_left"));
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 4), Utils.dip2px(mActivity, 17));
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlVipTitle.addView(imgLeft, rlLP);

        TextView tvVipTitle = new TextView(mActivity);
        tvVipTitle.setText("VIP价格表");
        tvVipTitle.setTextColor(Color.BLACK);
        tvVipTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLP1.leftMargin = Utils.dip2px(mActivity, 15);
        rlVipTitle.addView(tvVipTitle, rlLP1);

        TextView tvVipNotice = new TextView(mActivity);
        tvVipNotice.setText("*部分游戏月卡、基金、理财、礼包不算VIP经验和充值*");
        tvVipNotice.setTextColor(Color.RED);
        tvVipNotice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP1.topMargin = Utils.dip2px(mActivity, 15);
        llVipMain.addView(tvVipNotice, llLP1);

        lvVip = new FloatListView(mActivity);
        lvVip.setDivider(null);
        lvVip.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        lvVip.setSelector(AResource.listViewSelector());
        LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLP2.topMargin = Utils.dip2px(mActivity, 15);
        llVipMain.addView(lvVip, llLP2);
    }

    /**
     * The name comes from the SDK's stored user data. Both adapters are bound while their lists
     * are still empty, and they fill later when the handler mutates the lists.
     */
    private void initUI() {
        userName.setText(gameSDK.getUserData("user_name"));

        rebateAdapter = new FragmentHomeAdapter(mActivity, rebateInfoList);
        lvRebate.setAdapter(rebateAdapter);

        vipAdapter = new FragmentHomeVIPAdapter(mActivity, vipInfoList);
        lvVip.setAdapter(vipAdapter);
    }

    /**
     * Attaches every click listener. Handlers that depend on server data return early while
     * homeInfo is null.
     */
    private void initEvent() {
        userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the avatar and the personal-center button open the same UserCenterDialog.
                // It needs closeLogout from homeInfo, so a tap before the response arrives is
                // ignored.
                if (homeInfo == null) {
                    return;
                }
                int[] location = new int[2];
                // The dialog is given the content view's screen x and width, with a height of
                // MATCH_PARENT, so it lines up over this panel. mHandler is passed along so the
                // dialog can post messages back to this fragment.
                mContentView.getLocationOnScreen(location);
                LogUtil.E("home", "width:" + mContentView.getWidth() + "   height:-1");
                UserCenterDialog dialog = new UserCenterDialog(mActivity, homeInfo.getCloseLogout(), location[0], mContentView.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT, mHandler);
                dialog.showDialog(mActivity.getFragmentManager());
            }
        });

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                mContentView.getLocationOnScreen(location);
                // Placed the same way as the user-center dialog. This one needs no homeInfo, so it
                // opens even before the response arrives.
                userRechargeDialog = new UserRechargeDialog(mActivity, location[0], mContentView.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
                userRechargeDialog.showDialog(mActivity.getFragmentManager());
                // On dismiss, the label is reread from the SDK's shared user info, the same value
                // the handler writes. The dialog reference is then cleared.
                userRechargeDialog.setOnDismissListener(new UserRechargeDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        userMoney.setText("猪猪币：" + gameSDK.getUserInfo().getMoney());
                        userRechargeDialog = null;
                    }
                });
            }
        });

        // The red-packet button leads to the same goToBox flow as the box entry row.
        btnRebate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //领首充红包 进入盒子
                goToBox();
            }
        });

        userCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeInfo == null) {
                    return;
                }
                int[] location = new int[2];
                mContentView.getLocationOnScreen(location);
                UserCenterDialog dialog = new UserCenterDialog(mActivity, homeInfo.getCloseLogout(), location[0], mContentView.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT, mHandler);
                dialog.showDialog(mActivity.getFragmentManager());
            }
        });

        userSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSwitch();
                }
            }
        });

        rlBoxEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBox();
            }
        });

        rlQQAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A deep link is only attempted when a non-empty group number is known.
                if (homeInfo == null || TextUtils.isEmpty(homeInfo.getQqGroup())) {
                    return;
                }
                // The group number is appended as the uin query value. If no installed app handles
                // this URI, startActivity throws, and the catch shows a toast instead of crashing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqq://card/show_pslcard?src_type=internal&version=1&card_type=group&uin=" + homeInfo.getQqGroup()));
                try {
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(mActivity, "您未安装手机版QQ或安装的版本不支持！");
                }
            }
        });
    }

    /**
     * Sends the user token plus the app and coop ids, turned into strings by concatenating with
     * "". HttpUtil reports back through this fragment's onSuccess and onError.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", gameSDK.getUserData("user_token"));
        params.put("app_id", gameSDK.getConfigInfo().getAppID() + "");
        params.put("coop_id", gameSDK.getConfigInfo().getCoopID() + "");
        HttpUtil.floatHomeInfo(mActivity, params, this);
    }

    /**
     * Nothing happens until homeInfo carries a box package name. If the package is installed, its
     * launch intent is started. That intent is null for a package with no launcher activity, in
     * which case nothing opens. Otherwise the box URL is opened with ACTION_VIEW.
     */
    private void goToBox() {
        if (homeInfo == null || TextUtils.isEmpty(homeInfo.getBoxPackage())) {
            return;
        }

        boolean installed = Utils.checkPackageNameIsInstalled(mActivity, homeInfo.getBoxPackage());
        if (installed) {
            PackageManager packageManager = mActivity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(homeInfo.getBoxPackage());
            if (intent != null) {
                mActivity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(homeInfo.getBoxURL()));
            mActivity.startActivity(intent);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. All
     * view updates from the network callbacks and the dialogs go through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ALI_OR_WX_PAY) {
                String orderInfo = (String) msg.obj;

                if (!TextUtils.isEmpty(orderInfo) && !orderInfo.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderInfo));
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        //没安装支付宝或者微信
                        ToastUtil.showLongToast(mActivity, "手机没有安装支付宝或者微信，或者安装支付宝或者微信的版本过低！");
                    }
                }
            } else if (msg.what == HOME_INFO_SUCCESS) {
                String data = msg.obj.toString();
                // The JSON is parsed into the bean with fastjson. The balance is also written back
                // to the SDK's user info as a string, so the recharge dismissal and message 20000
                // display the same value.
                homeInfo = JSONObject.parseObject(data, FloatHomeInfoBean.class);
                gameSDK.getUserInfo().setMoney(homeInfo.getUserMoney() + "");
                userMoney.setText("猪猪币：" + homeInfo.getUserMoney());

                // A closeLogout above zero hides the switch button, and zero or less shows it. For
                // example, 1 hides it and 0 shows it.
                if (homeInfo.getCloseLogout() > 0) {
                    userSwitch.setVisibility(View.GONE);
                } else {
                    userSwitch.setVisibility(View.VISIBLE);
                }

                // Sections are only ever switched to VISIBLE here. A later response with an empty
                // field leaves an already shown section on screen with its old content.
                if (!TextUtils.isEmpty(homeInfo.getBoxURL())) {
                    rlBoxEnter.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(homeInfo.getQqGroup())) {
                    llQQMain.setVisibility(View.VISIBLE);
                    tvQQTitle.setText("《" + homeInfo.getAppName() + "》玩家群");
                    tvQQNO.setText("QQ群：" + homeInfo.getQqGroup());
                }

                // The rebate list is refilled in place, then the adapter is notified. An empty
                // list in a new response leaves the previous entries untouched.
                if (homeInfo.getRebateInfo().size() > 0) {
                    llRebateMain.setVisibility(View.VISIBLE);
                    rebateInfoList.clear();
                    rebateInfoList.addAll(homeInfo.getRebateInfo());
                    rebateAdapter.notifyDataSetChanged();
                }

                if (homeInfo.getVipInfo().size() > 0) {
                    llVipMain.setVisibility(View.VISIBLE);
                    vipInfoList.clear();
                    // With n VIP entries the list holds n+1 items. For example, 3 entries give 4
                    // rows, with the empty string at position 0.
                    vipInfoList.add("");   //首条为空占位
                    vipInfoList.addAll(homeInfo.getVipInfo());
                    vipAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == HOME_INFO_ERROR) {
                // Only the message is shown. The panels keep whatever state they already had.
                ToastUtil.showShortToast(mActivity, msg.obj.toString());
            } else if (msg.what == 20000) {
                // Code 20000 rereads the balance from the SDK's shared user info.
                userMoney.setText("猪猪币：" + gameSDK.getUserInfo().getMoney());
            } else if (msg.what == 20001) {
                // Code 20001 behaves like a tap on the switch-account button.
                if (mListener != null) {
                    mListener.onSwitch();
                }
            }
        }
    };

    /**
     * Replaces any earlier listener. Passing null turns the switch actions into no-ops.
     */
    public void setOnSwitchListener(OnSwitchListener listener) {
        mListener = listener;
    }

    /**
     * Callback for an account switch. It is fired by the switch button and by message 20001.
     */
    public interface OnSwitchListener {
        void onSwitch();
    }

    /**
     * Only the "Login/floatHomeInfo" method is handled, and all others are ignored. The raw data
     * string is handed to mHandler, so parsing and view updates run on the handler's looper
     * whatever thread calls this.
     */
    @Override
    public void onSuccess(String method, int code, String message, String data) {
        if (method.equals("Login/floatHomeInfo")) {
            Message msg = mHandler.obtainMessage();
            msg.what = HOME_INFO_SUCCESS;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Errors for the home-info call are posted as HOME_INFO_ERROR. The handler shows the error,
     * and the panels keep their defaults: hidden and showing a zero balance.
     */
    @Override
    public void onError(String method, int code, String message) {
        if (method.equals("Login/floatHomeInfo")) {
            Message msg = mHandler.obtainMessage();
            msg.what = HOME_INFO_ERROR;
            // The error text from the request becomes the toast shown by the HOME_INFO_ERROR
            // branch. The code is not forwarded.
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }
}
