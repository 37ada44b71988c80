/*
 * Runs a full-screen dialog for a signed-in user to enter the game with one of their sub-accounts,
 * add a sub-account, enter with the main account, log out, or open a companion app. onCreateView
 * builds a portrait or landscape layout in code, wires its click handlers, then requests the
 * sub-account list. HttpUtil answers through onSuccess and onError. A list result is passed
 * through mHandler, which parses the JSON, fills the notice and button texts, and refills
 * accountList in place for the adapter. Choosing a sub-account stores its uid and token in
 * GameSDK, reports the login, sends a login request, then dismisses the dialog and finishes the
 * host activity. Only the Activity constructor leaves the dialog usable.
 */
package com.garvira.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.bean.FloatAccountInfoBean;
import com.garvira.sdk.bean.FloatAccountListBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.adapter.FragmentAccountAdapter;
import com.garvira.sdk.view.widgets.FloatListView;
import com.garvira.sdk.view.widgets.FloatScrollView;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.garvira.sdk.common.Constants.COLOR_COMMON_BLUE;
import static com.garvira.sdk.common.Constants.COLOR_COMMON_GRAY;
import static com.garvira.sdk.common.Constants.COLOR_COMMON_RED;
import static com.garvira.sdk.common.Constants.COLOR_COMMON_TEXT;
import static com.garvira.sdk.common.Constants.COLOR_COMMON_WHITES;
import static com.garvira.sdk.common.Constants.COLOR_SWITCH_RED;
import static com.garvira.sdk.utils.Utils.dip2px;

/**
 * 多账号对话框
 */
@SuppressLint("ValidFragment")
public class AccountDialog extends DialogFragment implements OnHttpListener {

    /**
     * Shared SDK object for the host activity. It supplies stored user data, the login listener,
     * logout and the app id.
     */
    private GameSDK gameSDK;
    /**
     * Host activity. Every view, dialog and intent here is built from it, and every way out
     * finishes it. It is null only when the framework recreated the fragment.
     */
    private Activity mActivity;
    /**
     * Package name and fallback URL of the companion app. Both stay null until the first list
     * response arrives, so goToBox does nothing before then.
     */
    private String boxPackage;
    private String boxURL;
    /**
     * This same list object is handed to the adapter in the constructor. Results must be copied
     * into it with clear and addAll, not assigned as a new list, or the adapter would keep showing
     * the old one.
     */
    private ArrayList<FloatAccountInfoBean> accountList = new ArrayList<>();
    /**
     * True from the moment an add request is sent until its success or error callback runs. While
     * it is true, accountAdd drops further submits.
     */
    private boolean adding = false;
    /**
     * Codes for messages posted to mHandler by the HTTP callbacks. An add error reuses the
     * list-error code.
     */
    private static final int ACCOUNT_INFO_SUCCESS = 10001;
    private static final int ACCOUNT_INFO_ERROR = 10002;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the dialog. That is where the views below are updated, whatever thread HttpUtil
     * calls back on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Success path: msg.obj is the raw data string from onSuccess, parsed into a
            // FloatAccountListBean with fastjson.
            if (msg.what == ACCOUNT_INFO_SUCCESS) {
                FloatAccountListBean result = JSONObject.parseObject(msg.obj.toString(), FloatAccountListBean.class);
                boxPackage = result.getBoxPackage();
                boxURL = result.getBoxURL();
                // These overwrite the placeholder texts set in initPortrait or initLandscape. They
                // land on whichever of the two layouts was built.
                tvNotice.setText(result.getBoxNotice());
                // The server button text gets the same brackets as the default label, so a value X
                // shows as 【X】.
                tvBox.setText("【" + result.getBoxBtn() + "】");
                // Clearing, refilling and then notifying keeps the adapter's list and the ListView
                // in step. Notifying before the refill would draw stale rows.
                accountList.clear();
                accountList.addAll(result.getList());
                accountAdapter.notifyDataSetChanged();
            } else if (msg.what == ACCOUNT_INFO_ERROR) {

            }
        }
    };

    // Main Content
    private RelativeLayout mainContent;
    // Top & Title
    private RelativeLayout rlTop;
    /**
     * Container that fills the whole top bar and sits above the logo. A tap anywhere in the bar
     * therefore reaches its click handler, not only the icon and label.
     */
    private RelativeLayout rlHome;
    // Portrait & Landscape
    private TextView tvUserName;
    /**
     * The fields from here down are assigned by initPortrait or initLandscape. Both assign the
     * same set, so initEvent and mHandler can use them whichever layout was built.
     */
    private TextView tvSwitch;
    private TextView tvNotice;
    private TextView tvBox;
    /**
     * Left and right halves of the two-tab switch. Their background and text colors are swapped by
     * the tab click handlers.
     */
    private TextView tvAccount;
    private TextView tvUser;
    /**
     * Sub-account panel and main-account panel share the same position in the pane. Visibility
     * alone decides which one shows, and llUser starts hidden.
     */
    private LinearLayout llAccount;
    private TextView tvAccountAdd;
    private ImageView imgAccount;
    /**
     * Its measured width is reused as the width of the nickname edit dialog. That width is 0 until
     * the layout has been measured.
     */
    private FloatScrollView svAccount;
    private ListView lvAccount;
    private FragmentAccountAdapter accountAdapter;
    private LinearLayout llUser;
    private TextView tvUserEnter;
    private TextView tvSwitchAccount;

    // Used only by the framework when it rebuilds the activity.
    public AccountDialog() {
    }

    /**
     * Keeps the activity, gets the SDK instance for it, and builds the adapter over accountList
     * before any view exists. Both layouts then attach this one adapter to their list view.
     */
    public AccountDialog(Activity activity) {
        this.mActivity = activity;
        gameSDK = GameSDK.getInstance(mActivity);
        accountAdapter = new FragmentAccountAdapter(mActivity, accountList, new FragmentAccountAdapter.OnClickListener() {
            @Override
            public void editNickname(int position) {
                // position comes from the adapter and indexes accountList directly. The list and
                // the adapter must therefore hold the same rows.
                final FloatAccountInfoBean item = accountList.get(position);
                AccountEditDialog dialog = new AccountEditDialog(mActivity, item, svAccount.getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Once the edit dialog closes, every row is redrawn so the list shows the current
                // state of its items.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        accountAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }

            @Override
            public void enterGame(final int position) {
                // Swaps the active identity to the chosen sub-account. The in-memory user info and
                // the three stored account_* entries get the same suid, nickname and token before
                // the login listener is told. The listener therefore sees the sub-account.
                final FloatAccountInfoBean item = accountList.get(position);
                gameSDK.getUserInfo().setUid(item.getSuid());
                gameSDK.getUserInfo().setSdkToken(item.getSdkToken());
                // 刷新登录信息
                gameSDK.setUserData("account_suid", String.valueOf(item.getSuid()));
                gameSDK.setUserData("account_snickname", item.getSnickname());
                gameSDK.setUserData("account_sdk_token", item.getSdkToken());
                // Same result code that the direct main-account entry reports.
                gameSDK.getLoginListener().loginSuccess(11);
                // Sent before the dialog closes. Nothing in this class waits for its reply,
                // because the dialog and the activity close on the next lines.
                accountEnter(item.getSuid());
                dismiss();
                mActivity.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework without its constructor values: it closes.
        if (mActivity == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before the dialog's content view is set. onCreateView runs early enough for
        // that, and removing the title bar lets the root fill the window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Root of the whole layout. initTop and the orientation-specific builders add their views
        // to it by fixed top margins.
        mainContent = new RelativeLayout(mActivity);
        mainContent.setBackgroundColor(COLOR_COMMON_WHITES);
        mainContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The order matters. initView creates the fields that initEvent dereferences, and initData
        // goes last so the list reply always finds tvNotice, tvBox and the adapter in place.
        initView();
        initEvent();
        initData();
        return mainContent;
    }

    @Override
    public void onResume() {
        // Runs after the dialog has been shown, so these window settings apply over the dialog
        // defaults. They are set again on each resume.
        super.onResume();
        // Not cancelable, so neither Back nor an outside tap closes it. The user leaves only
        // through the buttons, each of which finishes the activity.
        getDialog().setCancelable(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Dim amount 0 with the dim flag set means nothing behind is darkened. The transparent
        // background and full-screen size below leave only the white root visible.
        layoutParams.dimAmount = 0.0f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The layout is chosen once, from the orientation at build time. Any value other than
     * portrait, including an undefined one, gets the landscape layout.
     */
    private void initView() {
        initTop();
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initPortrait();
        } else {
            initLandscape();
        }
    }

    /**
     * Builds the 60dp white top bar. Both layouts start their content at 60.5dp, leaving a 0.5dp
     * strip of the root color as a divider under the bar.
     */
    private void initTop() {
        rlTop = new RelativeLayout(mActivity);
        rlTop.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(mActivity, 60f));
        mainContent.addView(rlTop, rlLP);

        ImageView imgTitle = new ImageView(mActivity);
        imgTitle.setImageBitmap(AResource.getBitmapByName("game_sdk_logo"));
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(dip2px(mActivity, 98.56f),
                dip2px(mActivity, 37.84f));
        rlLP1.leftMargin = dip2px(mActivity, 10f);
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTop.addView(imgTitle, rlLP1);

        // Covers the whole bar in both directions and is added after the logo, so it lies on top
        // and takes clicks across the bar.
        rlHome = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlLP2.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTop.addView(rlHome, rlLP2);

        ImageView imgHome = new ImageView(mActivity);
        imgHome.setImageBitmap(AResource.getBitmapByName("game_sdk_home"));
        RelativeLayout.LayoutParams rlLP3 = new RelativeLayout.LayoutParams(dip2px(mActivity, 30.8f),
                dip2px(mActivity, 30.8f));
        // The label is 40dp wide with a 10dp right margin, ending 50dp from the right edge. A 51dp
        // margin puts the icon 1dp left of the label.
        rlLP3.rightMargin = dip2px(mActivity, 51f);
        rlLP3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP3.addRule(RelativeLayout.CENTER_VERTICAL);
        rlHome.addView(imgHome, rlLP3);

        TextView tvHome = new TextView(mActivity);
        tvHome.setGravity(Gravity.CENTER);
        tvHome.setLines(1);
        tvHome.setTextColor(COLOR_COMMON_TEXT);
        tvHome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvHome.setText("官网");
        RelativeLayout.LayoutParams rlLP4 = new RelativeLayout.LayoutParams(dip2px(mActivity, 40f),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlLP4.rightMargin = dip2px(mActivity, 10f);
        rlLP4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP4.addRule(RelativeLayout.CENTER_VERTICAL);
        rlHome.addView(tvHome, rlLP4);
    }

    /**
     * Stacks a 145dp user card under the top bar and the tab pane below it. Example: 60.5 + 145 =
     * 205.5dp, so the pane's 206.5dp top margin leaves a 1dp divider.
     */
    private void initPortrait() {
        RelativeLayout rlUser = new RelativeLayout(mActivity);
        rlUser.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(mActivity, 145f));
        rlLP.topMargin = dip2px(mActivity, 60.5f);
        mainContent.addView(rlUser, rlLP);

        TextView tvWelcome = new TextView(mActivity);
        tvWelcome.setGravity(Gravity.LEFT);
        tvWelcome.setTextColor(COLOR_COMMON_TEXT);
        tvWelcome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvWelcome.setText("欢迎登录：");
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(mActivity, 30f));
        rlLP1.leftMargin = rlLP1.topMargin = dip2px(mActivity, 10f);
        rlUser.addView(tvWelcome, rlLP1);

        // Shows the stored user_name of the main account, not the name of any sub-account.
        tvUserName = new TextView(mActivity);
        tvUserName.setGravity(Gravity.LEFT);
        tvUserName.setTextColor(COLOR_COMMON_RED);
        tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvUserName.setText(gameSDK.getUserData("user_name"));
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(mActivity, 30f));
        rlLP2.topMargin = dip2px(mActivity, 40f);
        rlLP2.leftMargin = dip2px(mActivity, 10f);
        rlUser.addView(tvUserName, rlLP2);

        // Logout button in the card's top-right corner. Its click handler is set in initEvent.
        tvSwitch = new TextView(mActivity);
        tvSwitch.setBackground(AResource.shapeBgFloatRed(mActivity, 3f));
        tvSwitch.setPadding(dip2px(mActivity, 10f), dip2px(mActivity, 4f), dip2px(mActivity, 10f), dip2px(mActivity, 4f));
        tvSwitch.setText("切换账号");
        tvSwitch.setTextColor(COLOR_COMMON_RED);
        RelativeLayout.LayoutParams rlLP3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlLP3.topMargin = rlLP3.rightMargin = dip2px(mActivity, 10f);
        rlLP3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlUser.addView(tvSwitch, rlLP3);

        // Notice box 70dp down and 60dp tall, so it ends at 130dp inside the 145dp card.
        RelativeLayout llBox = new RelativeLayout(mActivity);
        llBox.setBackground(AResource.shapeHollowRectangle(mActivity, 3f, 0.5f, COLOR_COMMON_GRAY));
        RelativeLayout.LayoutParams rlLP4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dip2px(mActivity, 60f));
        rlLP4.leftMargin = rlLP4.rightMargin = dip2px(mActivity, 10f);
        rlLP4.topMargin = dip2px(mActivity, 70f);
        rlUser.addView(llBox, rlLP4);

        // Placeholder notice text, replaced by the server notice when the list arrives.
        tvNotice = new TextView(mActivity);
        tvNotice.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvNotice.setTextColor(COLOR_COMMON_TEXT);
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvNotice.setText("新注册账号可领取6元首冲红包，首冲红包可在爱玩猪游戏盒子中任意一款游戏中充值使用。");
        RelativeLayout.LayoutParams rlLP5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dip2px(mActivity, 35f));
        rlLP5.leftMargin = rlLP5.rightMargin = dip2px(mActivity, 10f);
        llBox.addView(tvNotice, rlLP5);

        // The button sits 30dp down inside the 60dp box and is 30dp tall, so it fills the box's
        // lower half.
        tvBox = new TextView(mActivity);
        tvBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tvBox.setTextColor(COLOR_COMMON_RED);
        tvBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvBox.setText("【领取首充】");
        RelativeLayout.LayoutParams rlLP6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                dip2px(mActivity, 30f));
        rlLP6.topMargin = dip2px(mActivity, 30f);
        rlLP6.rightMargin = dip2px(mActivity, 5f);
        rlLP6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llBox.addView(tvBox, rlLP6);

        RelativeLayout rlPane = new RelativeLayout(mActivity);
        rlPane.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rlLP7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP7.topMargin = dip2px(mActivity, 206.5f);
        mainContent.addView(rlPane, rlLP7);

        // 182dp wide with a weight sum of 2. Each tab below has width 0 and weight 1, so each gets
        // 91dp.
        LinearLayout llSwitch = new LinearLayout(mActivity);
        llSwitch.setBackground(AResource.shapeBgFloatSwitch(mActivity));
        llSwitch.setClickable(true);
        llSwitch.setGravity(Gravity.CENTER);
        llSwitch.setOrientation(LinearLayout.HORIZONTAL);
        llSwitch.setWeightSum(2f);
        RelativeLayout.LayoutParams rlLP8 = new RelativeLayout.LayoutParams(dip2px(mActivity, 182f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlLP8.topMargin = dip2px(mActivity, 20f);
        rlLP8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlPane.addView(llSwitch, rlLP8);

        tvAccount = new TextView(mActivity);
        tvAccount.setBackground(AResource.shapeBgFloatSwitchOrangeLeft(mActivity));
        // Setting a click listener in initEvent makes the view clickable again, so this does not
        // disable the tab.
        tvAccount.setClickable(false);
        tvAccount.setGravity(Gravity.CENTER);
        tvAccount.setPadding(dip2px(mActivity, 10f), dip2px(mActivity, 5f), 0, dip2px(mActivity, 5f));
        tvAccount.setText("选择小号");
        tvAccount.setTextColor(Color.WHITE);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvAccount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        llSwitch.addView(tvAccount, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                1f));

        tvUser = new TextView(mActivity);
        tvUser.setBackground(AResource.shapeBgFloatSwitchWhiteRight(mActivity));
        tvUser.setClickable(false);
        tvUser.setGravity(Gravity.CENTER);
        tvUser.setPadding(0, dip2px(mActivity, 5f), dip2px(mActivity, 10f), dip2px(mActivity, 5f));
        tvUser.setText("主号登录");
        tvUser.setTextColor(COLOR_SWITCH_RED);
        tvUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvUser.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        llSwitch.addView(tvUser, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                1f));

        // Starts 60dp into the pane, just under the tab switch, which is 20dp down.
        llAccount = new LinearLayout(mActivity);
        llAccount.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlLP9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP9.topMargin = dip2px(mActivity, 60f);
        rlPane.addView(llAccount, rlLP9);

        LinearLayout llAccountAdd = new LinearLayout(mActivity);
        llAccountAdd.setOrientation(LinearLayout.HORIZONTAL);
        llAccount.addView(llAccountAdd, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                dip2px(mActivity, 30f)));

        tvAccountAdd = new TextView(mActivity);
        tvAccountAdd.setGravity(Gravity.CENTER_VERTICAL);
        tvAccountAdd.setTextColor(COLOR_COMMON_BLUE);
        tvAccountAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvAccountAdd.setText("【新增小号】");
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llLP.leftMargin = dip2px(mActivity, 10f);
        llAccountAdd.addView(tvAccountAdd, llLP);

        imgAccount = new ImageView(mActivity);
        imgAccount.setImageBitmap(AResource.getBitmapByName("game_sdk_help"));
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(dip2px(mActivity, 20f), dip2px(mActivity, 20f));
        llLP1.leftMargin = dip2px(mActivity, 5f);
        llLP1.gravity = Gravity.CENTER_VERTICAL;
        llAccountAdd.addView(imgAccount, llLP1);

        // Scroll container for the list. It fills the rest of the panel with 10dp margins on the
        // left, top and right.
        svAccount = new FloatScrollView(mActivity);
        svAccount.setFillViewport(true);
        svAccount.setOverScrollMode(View.OVER_SCROLL_NEVER);
        svAccount.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llLP2.rightMargin = llLP2.topMargin = llLP2.leftMargin = dip2px(mActivity, 10f);
        llAccount.addView(svAccount, llLP2);

        // Uses the adapter built in the constructor, so rows appear as soon as accountList is
        // refilled. The divider is removed and overscroll is off.
        lvAccount = new FloatListView(mActivity);
        lvAccount.setAdapter(accountAdapter);
        lvAccount.setSelector(AResource.listViewSelector());
        lvAccount.setDivider(null);
        lvAccount.setOverScrollMode(View.OVER_SCROLL_NEVER);
        svAccount.addView(lvAccount, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Main-account panel at the same 60dp offset as llAccount. It is hidden at first, so the
        // sub-account tab is the one shown.
        llUser = new LinearLayout(mActivity);
        llUser.setOrientation(LinearLayout.VERTICAL);
        llUser.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlLP10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP10.topMargin = dip2px(mActivity, 60f);
        rlPane.addView(llUser, rlLP10);

        TextView tvDesc = new TextView(mActivity);
        tvDesc.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvDesc.setTextColor(COLOR_COMMON_RED);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvDesc.setText("注：使用爱玩猪主体账号直接登录，则游戏角色信息不可交易/回收！");
        LinearLayout.LayoutParams llLP3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dip2px(mActivity, 35f));
        llLP3.leftMargin = llLP3.topMargin = dip2px(mActivity, 10f);
        llUser.addView(tvDesc, llLP3);

        RelativeLayout rlEnter = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams llLP4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llUser.addView(rlEnter, llLP4);

        tvUserEnter = new TextView(mActivity);
        tvUserEnter.setBackground(AResource.shapeHollowRectangle(mActivity, 3f, 0.5f, COLOR_COMMON_GRAY));
        tvUserEnter.setGravity(Gravity.CENTER);
        tvUserEnter.setTextColor(COLOR_COMMON_TEXT);
        tvUserEnter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvUserEnter.setText("（不建议）直接登录游戏 >>");
        RelativeLayout.LayoutParams rlLP11 = new RelativeLayout.LayoutParams(dip2px(mActivity, 250f),
                dip2px(mActivity, 40f));
        // Enter button at 150dp, 40dp tall. The switch-back link below starts at 200dp, leaving a
        // 10dp gap.
        rlLP11.topMargin = dip2px(mActivity, 150f);
        rlLP11.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlEnter.addView(tvUserEnter, rlLP11);

        tvSwitchAccount = new TextView(mActivity);
        tvSwitchAccount.setGravity(Gravity.CENTER);
        tvSwitchAccount.setTextColor(COLOR_COMMON_BLUE);
        tvSwitchAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvSwitchAccount.setText("使用小号登录 >>");
        RelativeLayout.LayoutParams rlLP12 = new RelativeLayout.LayoutParams(dip2px(mActivity, 120f),
                dip2px(mActivity, 40f));
        rlLP12.topMargin = dip2px(mActivity, 200f);
        rlLP12.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlEnter.addView(tvSwitchAccount, rlLP12);
    }

    /**
     * Lays out the same controls side by side: a fixed 300dp user column on the left and the tab
     * pane filling the remaining width.
     */
    private void initLandscape() {
        LinearLayout llBottom = new LinearLayout(mActivity);
        llBottom.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP.topMargin = dip2px(mActivity, 60.5f);
        mainContent.addView(llBottom, rlLP);

        RelativeLayout rlUser = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(dip2px(mActivity, 300f),
                ViewGroup.LayoutParams.MATCH_PARENT);
        llBottom.addView(rlUser, llLP);

        TextView tvWelcome = new TextView(mActivity);
        tvWelcome.setGravity(Gravity.LEFT);
        tvWelcome.setTextColor(COLOR_COMMON_TEXT);
        tvWelcome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvWelcome.setText("欢迎登录：");
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(mActivity, 30f));
        rlLP1.leftMargin = rlLP1.topMargin = dip2px(mActivity, 10f);
        rlUser.addView(tvWelcome, rlLP1);

        tvUserName = new TextView(mActivity);
        tvUserName.setGravity(Gravity.LEFT);
        tvUserName.setTextColor(COLOR_COMMON_RED);
        tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvUserName.setText(gameSDK.getUserData("user_name"));
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(mActivity, 30f));
        rlLP2.topMargin = dip2px(mActivity, 40f);
        rlLP2.leftMargin = dip2px(mActivity, 10f);
        rlUser.addView(tvUserName, rlLP2);

        tvSwitch = new TextView(mActivity);
        tvSwitch.setBackground(AResource.shapeBgRectangle(mActivity, Color.WHITE, 3f, 0.5f,
                COLOR_COMMON_RED));
        tvSwitch.setPadding(dip2px(mActivity, 10f), dip2px(mActivity, 4f), dip2px(mActivity, 10f), dip2px(mActivity, 4f));
        tvSwitch.setText("切换账号");
        tvSwitch.setTextColor(COLOR_COMMON_RED);
        RelativeLayout.LayoutParams rlLP3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlLP3.topMargin = rlLP3.rightMargin = dip2px(mActivity, 10f);
        rlLP3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlUser.addView(tvSwitch, rlLP3);

        // Taller box than in portrait, 80dp. The 50dp notice and the 30dp button at 50dp fill it
        // exactly.
        RelativeLayout llBox = new RelativeLayout(mActivity);
        llBox.setBackground(AResource.shapeBgRoundWhite(mActivity));
        RelativeLayout.LayoutParams rlLP4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dip2px(mActivity, 80f));
        rlLP4.leftMargin = rlLP4.rightMargin = dip2px(mActivity, 10f);
        rlLP4.topMargin = dip2px(mActivity, 70f);
        rlUser.addView(llBox, rlLP4);

        tvNotice = new TextView(mActivity);
        tvNotice.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvNotice.setTextColor(COLOR_COMMON_TEXT);
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvNotice.setText("新注册账号可领取6元首冲红包，首冲红包可在爱玩猪游戏盒子中任意一款游戏中充值使用。");
        RelativeLayout.LayoutParams rlLP5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dip2px(mActivity, 50f));
        rlLP5.leftMargin = rlLP5.rightMargin = dip2px(mActivity, 12f);
        llBox.addView(tvNotice, rlLP5);

        tvBox = new TextView(mActivity);
        tvBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tvBox.setTextColor(COLOR_COMMON_RED);
        tvBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvBox.setText("【领取首充】");
        RelativeLayout.LayoutParams rlLP6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                dip2px(mActivity, 30f));
        rlLP6.topMargin = dip2px(mActivity, 50f);
        rlLP6.rightMargin = dip2px(mActivity, 5f);
        rlLP6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llBox.addView(tvBox, rlLP6);

        RelativeLayout rlPane = new RelativeLayout(mActivity);
        rlPane.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llBottom.addView(rlPane, llLP1);

        LinearLayout llSwitch = new LinearLayout(mActivity);
        llSwitch.setBackground(AResource.shapeBgFloatSwitch(mActivity));
        llSwitch.setClickable(true);
        llSwitch.setGravity(Gravity.CENTER);
        llSwitch.setOrientation(LinearLayout.HORIZONTAL);
        llSwitch.setWeightSum(2f);
        RelativeLayout.LayoutParams rlLP7 = new RelativeLayout.LayoutParams(dip2px(mActivity, 182f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlLP7.topMargin = dip2px(mActivity, 20f);
        rlLP7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlPane.addView(llSwitch, rlLP7);

        tvAccount = new TextView(mActivity);
        tvAccount.setBackground(AResource.shapeBgFloatSwitchOrangeLeft(mActivity));
        tvAccount.setClickable(false);
        tvAccount.setGravity(Gravity.CENTER);
        tvAccount.setPadding(dip2px(mActivity, 10f), dip2px(mActivity, 5f), 0, dip2px(mActivity, 5f));
        tvAccount.setText("选择小号");
        tvAccount.setTextColor(Color.WHITE);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvAccount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        llSwitch.addView(tvAccount, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                1f));

        tvUser = new TextView(mActivity);
        tvUser.setBackground(AResource.shapeBgFloatSwitchWhiteRight(mActivity));
        tvUser.setClickable(false);
        tvUser.setGravity(Gravity.CENTER);
        tvUser.setPadding(0, dip2px(mActivity, 5f), dip2px(mActivity, 10f), dip2px(mActivity, 5f));
        tvUser.setText("主号登录");
        tvUser.setTextColor(COLOR_SWITCH_RED);
        tvUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvUser.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        llSwitch.addView(tvUser, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                1f));

        // Same panel arrangement as the portrait pane. Both panels sit 60dp down and are toggled
        // by visibility.
        llAccount = new LinearLayout(mActivity);
        llAccount.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlLP8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP8.topMargin = dip2px(mActivity, 60f);
        rlPane.addView(llAccount, rlLP8);

        LinearLayout llAccountAdd = new LinearLayout(mActivity);
        llAccountAdd.setOrientation(LinearLayout.HORIZONTAL);
        llAccount.addView(llAccountAdd, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                dip2px(mActivity, 30f)));

        tvAccountAdd = new TextView(mActivity);
        tvAccountAdd.setGravity(Gravity.CENTER_VERTICAL);
        tvAccountAdd.setTextColor(COLOR_COMMON_BLUE);
        tvAccountAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvAccountAdd.setText("【新增小号】");
        LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llLP2.leftMargin = dip2px(mActivity, 10f);
        llAccountAdd.addView(tvAccountAdd, llLP2);

        imgAccount = new ImageView(mActivity);
        imgAccount.setImageBitmap(AResource.getBitmapByName("game_sdk_help"));
        // Smaller help icon than the 20dp one in portrait, with a 7dp margin instead of 5dp.
        LinearLayout.LayoutParams llLP3 = new LinearLayout.LayoutParams(dip2px(mActivity, 16f), dip2px(mActivity, 16f));
        llLP3.leftMargin = dip2px(mActivity, 7f);
        llLP3.gravity = Gravity.CENTER_VERTICAL;
        llAccountAdd.addView(imgAccount, llLP3);

        svAccount = new FloatScrollView(mActivity);
        svAccount.setFillViewport(true);
        svAccount.setOverScrollMode(View.OVER_SCROLL_NEVER);
        svAccount.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams llLP4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llLP4.rightMargin = llLP4.topMargin = llLP4.leftMargin = dip2px(mActivity, 10f);
        llAccount.addView(svAccount, llLP4);

        lvAccount = new FloatListView(mActivity);
        lvAccount.setAdapter(accountAdapter);
        lvAccount.setSelector(AResource.listViewSelector());
        lvAccount.setDivider(null);
        lvAccount.setOverScrollMode(View.OVER_SCROLL_NEVER);
        svAccount.addView(lvAccount, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        llUser = new LinearLayout(mActivity);
        llUser.setOrientation(LinearLayout.VERTICAL);
        llUser.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlLP9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP9.topMargin = dip2px(mActivity, 60f);
        rlPane.addView(llUser, rlLP9);

        TextView tvDesc = new TextView(mActivity);
        tvDesc.setGravity(Gravity.CENTER);
        tvDesc.setTextColor(COLOR_COMMON_RED);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvDesc.setText("注：使用爱玩猪主体账号直接登录，则游戏角色信息不可交易/回收！");
        LinearLayout.LayoutParams llLP5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dip2px(mActivity, 35f));
        llLP5.leftMargin = llLP5.topMargin = dip2px(mActivity, 10f);
        llUser.addView(tvDesc, llLP5);

        RelativeLayout rlEnter = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams llLP6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llUser.addView(rlEnter, llLP6);

        tvUserEnter = new TextView(mActivity);
        tvUserEnter.setBackground(AResource.shapeHollowRectangle(mActivity, 3f, 0.5f, COLOR_COMMON_GRAY));
        tvUserEnter.setGravity(Gravity.CENTER);
        tvUserEnter.setTextColor(COLOR_COMMON_TEXT);
        tvUserEnter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvUserEnter.setText("（不建议）直接登录游戏 >>");
        RelativeLayout.LayoutParams rlLP10 = new RelativeLayout.LayoutParams(dip2px(mActivity, 250f),
                dip2px(mActivity, 40f));
        // Same 10dp gap as in portrait, here with the button at 30dp and the link at 80dp.
        rlLP10.topMargin = dip2px(mActivity, 30f);
        rlLP10.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlEnter.addView(tvUserEnter, rlLP10);

        tvSwitchAccount = new TextView(mActivity);
        tvSwitchAccount.setGravity(Gravity.CENTER);
        tvSwitchAccount.setTextColor(COLOR_COMMON_BLUE);
        tvSwitchAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvSwitchAccount.setText("使用小号登录 >>");
        RelativeLayout.LayoutParams rlLP11 = new RelativeLayout.LayoutParams(dip2px(mActivity, 120f),
                dip2px(mActivity, 40f));
        rlLP11.topMargin = dip2px(mActivity, 80f);
        rlLP11.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlEnter.addView(tvSwitchAccount, rlLP11);
    }

    /**
     * Attaches handlers to the fields created by initView. It must run after initView or these
     * calls would hit null fields.
     */
    private void initEvent() {
        // The bar and the notice button share one action. Both depend on boxPackage and boxURL
        // from the list response.
        rlHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBox();
            }
        });

        tvBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBox();
            }
        });

        // Logs out through the SDK, then closes the dialog and the host activity without reporting
        // any login.
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameSDK.logout();
                dismiss();
                mActivity.finish();
            }
        });

        // Selects the sub-account tab. It swaps the two tab backgrounds and text colors and shows
        // llAccount instead of llUser.
        tvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvAccount.setBackground(AResource.shapeBgFloatSwitchOrangeLeft(mActivity));
                tvUser.setBackground(AResource.shapeBgFloatSwitchWhiteRight(mActivity));
                tvAccount.setTextColor(Color.WHITE);
                tvUser.setTextColor(COLOR_SWITCH_RED);
                llAccount.setVisibility(View.VISIBLE);
                llUser.setVisibility(View.GONE);
            }
        });

        // Mirror of the handler above. The colors are swapped the other way and llUser is shown.
        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvAccount.setBackground(AResource.shapeBgFloatSwitchWhiteLeft(mActivity));
                tvUser.setBackground(AResource.shapeBgFloatSwitchOrangeRight(mActivity));
                tvAccount.setTextColor(COLOR_SWITCH_RED);
                tvUser.setTextColor(Color.WHITE);
                llAccount.setVisibility(View.GONE);
                llUser.setVisibility(View.VISIBLE);
            }
        });

        imgAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        tvAccountAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add dialog is 320dp wide. Submitting it starts one add request; extra
                // submits while a request is pending are ignored by adding.
                AccountAddDialog dialog = new AccountAddDialog(mActivity, dip2px(mActivity, 320f),
                        ViewGroup.LayoutParams.WRAP_CONTENT, new AccountAddDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit() {
                        accountAdd();
                    }
                });
                dialog.show();
            }
        });

        // Enters with the main account. It reports login code 11 without changing the stored user
        // info, then closes the dialog and the activity.
        tvUserEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameSDK.getLoginListener().loginSuccess(11);
                dismiss();
                mActivity.finish();
            }
        });

        // Same body as the sub-account tab handler, so the link and the tab leave the switch in
        // the same state. A change to one should be copied to the other.
        tvSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAccount.setBackground(AResource.shapeBgFloatSwitchOrangeLeft(mActivity));
                tvUser.setBackground(AResource.shapeBgFloatSwitchWhiteRight(mActivity));
                tvAccount.setTextColor(Color.WHITE);
                tvUser.setTextColor(COLOR_SWITCH_RED);
                llAccount.setVisibility(View.VISIBLE);
                llUser.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks for the sub-account list using the stored user_token and the configured app id. The
     * reply comes back as method Login/floatAccountInfo. It runs once on build and again after
     * each successful add.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", gameSDK.getUserData("user_token"));
        params.put("app_id", "" + gameSDK.getConfigInfo().getAppID());
        HttpUtil.floatAccountInfo(mActivity, params, this);
    }

    private void accountAdd() {
        // Only one add request at a time. The flag is cleared in both callbacks for
        // Login/floatAccountAdd, which allows another attempt afterwards.
        if (!adding) {
            adding = true;
            Map<String, String> params = new HashMap<>();
            params.put("api_token", gameSDK.getUserData("user_token"));
            params.put("app_id", "" + gameSDK.getConfigInfo().getAppID());
            HttpUtil.floatAccountAdd(mActivity, params, this);
        }
    }

    /**
     * Sends a login request for the chosen sub-account id, authenticated with the main account's
     * stored token.
     */
    private void accountEnter(int suid) {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", gameSDK.getUserData("user_token"));
        params.put("suid", suid + "");
        HttpUtil.floatAccountLogin(mActivity, params, this);
    }

    /**
     * Three cases. With no package known, nothing happens. If the package is installed, its launch
     * intent is started, or nothing happens if it has none. Otherwise boxURL, if present, is
     * opened with a VIEW intent, for example in a browser.
     */
    private void goToBox() {
        if (!TextUtils.isEmpty(boxPackage)) {
            if (Utils.checkPackageNameIsInstalled(mActivity, boxPackage)) {
                Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(boxPackage);
                if (intent != null) {
                    mActivity.startActivity(intent);
                }
            } else {
                if (!TextUtils.isEmpty(boxURL)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(boxURL));
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * The help dialog is 60dp narrower than the root view. The root must have been laid out, or
     * its width reads 0.
     */
    private void showHelp() {
        AccountHelpDialog dialog = new AccountHelpDialog(mActivity, mainContent.getWidth() - dip2px(mActivity, 60f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Adds the fragment under its own toString as tag, which differs per instance.
     * commitAllowingStateLoss avoids an exception if the activity state was already saved, but the
     * add may then be lost.
     */
    public void showDialog(FragmentManager fm) {
        fm.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    @Override
    public void onSuccess(String method, int code, String message, String data) {
        // The list reply is handed to mHandler as the raw data string. Parsing and view updates
        // happen in handleMessage. Replies for other method names are ignored here.
        if (method.equals("Login/floatAccountInfo")) {
            Message msg = mHandler.obtainMessage();
            msg.what = ACCOUNT_INFO_SUCCESS;
            msg.obj = data;
            mHandler.sendMessage(msg);
        } else if (method.equals("Login/floatAccountAdd")) {
            // Clears the guard and fetches the list again, so the new sub-account appears through
            // the normal list path.
            adding = false;
            initData();
        }
    }

    @Override
    public void onError(String method, int code, String message) {
        // A failed list request posts the error code. The current list and texts stay as they
        // were.
        if (method.equals("Login/floatAccountInfo")) {
            Message msg = mHandler.obtainMessage();
            msg.what = ACCOUNT_INFO_ERROR;
            mHandler.sendMessage(msg);
        } else if (method.equals("Login/floatAccountAdd")) {
            // The guard must be cleared here too, or any later submit would be dropped.
            adding = false;
            Message msg = mHandler.obtainMessage();
            msg.what = ACCOUNT_INFO_ERROR;
            mHandler.sendMessage(msg);
        }
    }
}
