/*
 * Builds in code, with no layout XML, a floating-window panel that lists game servers, with a
 * two-part switch between servers already opened and servers about to open. Each switch tap
 * restyles both halves and calls getServerData, which sends the user token, app id and a type flag
 * through HttpUtil with this fragment as the listener. The two HTTP callbacks only wrap their
 * result in a Message for mHandler. On what 200 the handler refills the list shared with the
 * adapter from a JSON array; on 300 it shows a toast. The views, the SDK instance and the adapter
 * all need the activity stored by the Activity constructor.
 */
package com.garvira.sdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.bean.FloatServerInfoBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.ToastUtil;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.adapter.FragmentServerAdapter;
import com.garvira.sdk.view.widgets.FloatListView;
import com.garvira.sdk.view.widgets.FloatScrollView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悬浮窗-开服 Fragment
 */
@SuppressLint("ValidFragment")
public class FloatServerFragment extends Fragment implements OnHttpListener {

    /**
     * Context for every view and every dip2px call. Only the Activity constructor sets it, so the
     * no-argument constructor leaves this, gameSDK and serverAdapter null.
     */
    private Activity mActivity;
    /**
     * Supplies the stored user token and the configured app id for every server-list request.
     */
    private GameSDK gameSDK;

    private LinearLayout mContentView;
    /**
     * The two halves of the switch. The selected tab is shown only by background and text colour
     * (orange with white text), and each click listener swaps both halves.
     */
    private TextView tvServerOld, tvServerNew;
    /**
     * Parent of the list; it is scrolled back to the top after a non-empty response.
     */
    private FloatScrollView mainScrollView;
    private ListView lvServer;
    /**
     * Footer with the no-data image and text. It is visible only after a successful response with
     * an empty array, and hidden again by the next non-empty one.
     */
    private TextView lvServerFoot;

    /**
     * Built in the constructor around serverInfoList itself, so the handler changes that list in
     * place and then notifies the adapter. Assigning a new list object would leave the adapter
     * showing the old one.
     */
    private FragmentServerAdapter serverAdapter;
    private List<FloatServerInfoBean> serverInfoList = new ArrayList<>();

    // Used only by the framework when it rebuilds the activity.
    public FloatServerFragment() {
    }

    /**
     * Use this constructor. It captures the activity, fetches the SDK instance and creates the
     * adapter before any view exists.
     */
    public FloatServerFragment(Activity activity) {
        this.mActivity = activity;
        this.gameSDK = GameSDK.getInstance(mActivity);
        this.serverAdapter = new FragmentServerAdapter(this.mActivity, this.serverInfoList);
    }

    /**
     * Stacks the title, a divider, the switch, the notice bar, a second divider and the scrolling
     * list top to bottom, then wires the clicks and loads the opened-servers tab. That tab matches
     * the initial styling, where the left half is orange. The inflater and container arguments are
     * not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //主布局
        mContentView = new LinearLayout(this.mActivity);
        mContentView.setBackgroundColor(Color.WHITE);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //标题
        TextView tvTitle = new TextView(mActivity);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("开服");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mContentView.addView(tvTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 50)));
        //分隔线
        View vLine = new View(mActivity);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        mContentView.addView(vLine, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5f)));
        //开服切换
        LinearLayout llSwitch = new LinearLayout(mActivity);
        llSwitch.setBackground(AResource.shapeBgFloatSwitch(mActivity));
        llSwitch.setClickable(true);
        llSwitch.setGravity(Gravity.CENTER);
        llSwitch.setOrientation(LinearLayout.HORIZONTAL);
        // With weightSum 2, zero widths and weight 1 on each child, each half gets exactly half of
        // the 182dp switch width, about 91dp.
        llSwitch.setWeightSum(2);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(
                Utils.dip2px(mActivity, 182), ViewGroup.LayoutParams.WRAP_CONTENT);
        llLP.gravity = Gravity.CENTER;
        llLP.topMargin = Utils.dip2px(mActivity, 20);
        mContentView.addView(llSwitch, llLP);
        //已开服
        tvServerOld = new TextView(mActivity);
        tvServerOld.setBackground(AResource.shapeBgFloatSwitchOrangeLeft(mActivity));
        // Only a starting value: setOnClickListener in initEvent makes the view clickable again.
        tvServerOld.setClickable(false);
        tvServerOld.setGravity(Gravity.CENTER);
        tvServerOld.setPadding(
                Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 5),
                0, Utils.dip2px(mActivity, 5));
        tvServerOld.setText("已经开服");
        tvServerOld.setTextColor(Color.WHITE);
        tvServerOld.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvServerOld.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        llSwitch.addView(tvServerOld, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        //即将开服
        tvServerNew = new TextView(mActivity);
        tvServerNew.setBackground(AResource.shapeBgFloatSwitchWhiteRight(mActivity));
        tvServerNew.setClickable(false);
        tvServerNew.setGravity(Gravity.CENTER);
        tvServerNew.setPadding(
                0, Utils.dip2px(mActivity, 5),
                Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 5));
        tvServerNew.setText("即将开服");
        tvServerNew.setTextColor(Constants.COLOR_SWITCH_RED);
        tvServerNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvServerNew.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        llSwitch.addView(tvServerNew, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        //公告
        LinearLayout llNotice = new LinearLayout(mActivity);
        // ARGB colour: the alpha byte 0x99 is 153 of 255, about 60% opacity, over a light grey.
        llNotice.setBackgroundColor(Color.parseColor("#99F5F5F5"));
        llNotice.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 24));
        llLP1.topMargin = Utils.dip2px(mActivity, 20);
        mContentView.addView(llNotice, llLP1);
        //公告-小喇叭
        ImageView imgNotice = new ImageView(mActivity);
        imgNotice.setImageBitmap(AResource.getBitmapByName("game_sdk_notice"));
        imgNotice.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(
                Utils.dip2px(mActivity, 18), Utils.dip2px(mActivity, 18));
        llLP2.gravity = Gravity.CENTER_VERTICAL;
        llLP2.leftMargin = Utils.dip2px(mActivity, 15);
        llNotice.addView(imgNotice, llLP2);
        //公告-文字
        TextView tvNotice = new TextView(mActivity);
        tvNotice.setMaxLines(1);
        tvNotice.setText("开服信息仅供参考，实际开服以游戏内为准！");
        tvNotice.setTextColor(Color.parseColor("#8A8A8A"));
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LinearLayout.LayoutParams llLP3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llLP3.gravity = Gravity.CENTER_VERTICAL;
        llLP3.leftMargin = Utils.dip2px(mActivity, 5);
        llNotice.addView(tvNotice, llLP3);
        //分隔线
        View vLine1 = new View(mActivity);
        vLine1.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        LinearLayout.LayoutParams vlLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5f));
        vlLP.topMargin = Utils.dip2px(mActivity, 20);
        mContentView.addView(vLine1, vlLP);
        //开服列表
        mainScrollView = new FloatScrollView(mActivity);
        // Stretches the list to at least the scroll view's height when its rows are shorter than
        // the screen.
        mainScrollView.setFillViewport(true);
        mainScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mainScrollView.setVerticalScrollBarEnabled(false);
        mContentView.addView(mainScrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lvServer = new FloatListView(mActivity);
        lvServer.setAdapter(serverAdapter);
        lvServer.setDivider(null);
        lvServer.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lvServer.setSelector(AResource.listViewSelector());
        mainScrollView.addView(lvServer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //列表提示
        Drawable footDrawable = AResource.getDrawableByName("game_sdk_no_data");
        // Needed because setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws using
        // the drawable's existing bounds. Here these are 100 by 105 dp.
        footDrawable.setBounds(0, 0, Utils.dip2px(mActivity, 100), Utils.dip2px(mActivity, 105));
        lvServerFoot = new TextView(mActivity);
        lvServerFoot.getPaint().setFakeBoldText(true);
        lvServerFoot.setCompoundDrawables(null, footDrawable, null, null);
        lvServerFoot.setCompoundDrawablePadding(Utils.dip2px(mActivity, 5));
        lvServerFoot.setGravity(Gravity.CENTER);
        lvServerFoot.setSelected(false);
        lvServerFoot.setText("没有更多内容...");
        lvServerFoot.setTextColor(Constants.COLOR_COMMON_TEXT);
        lvServerFoot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lvServerFoot.setVisibility(View.GONE);
        lvServerFoot.setPadding(0, Utils.dip2px(mActivity, 15), 0, 0);
        // The footer is a list row that cannot be selected and stays attached; empty and non-empty
        // states only change its visibility.
        lvServer.addFooterView(lvServerFoot, null, false);
        //监听
        initEvent();
        //获取开服信息-已开服
        getServerData(false);
        return mContentView;
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // 已经开服
        tvServerOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvServerOld.setBackground(AResource.shapeBgFloatSwitchOrangeLeft(mActivity));
                tvServerNew.setBackground(AResource.shapeBgFloatSwitchWhiteRight(mActivity));
                tvServerOld.setTextColor(Color.WHITE);
                tvServerNew.setTextColor(Constants.COLOR_SWITCH_RED);
                //加载数据
                getServerData(false);
            }
        });
        // 即将开服
        tvServerNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvServerOld.setBackground(AResource.shapeBgFloatSwitchWhiteLeft(mActivity));
                tvServerNew.setBackground(AResource.shapeBgFloatSwitchOrangeRight(mActivity));
                tvServerOld.setTextColor(Constants.COLOR_SWITCH_RED);
                tvServerNew.setTextColor(Color.WHITE);
                //加载数据
                getServerData(true);
            }
        });
    }

    /**
     * 获取开服信息
     *
     * @param upcoming false:已经开服,true:即将开服
     */
    private void getServerData(boolean upcoming) {
        // For example, upcoming = true gives type "1" and false gives "0". The app id is turned
        // into text by concatenation.
        Map<String, String> params = new HashMap<>();
        params.put("api_token", gameSDK.getUserData("user_token"));
        params.put("app_id", gameSDK.getConfigInfo().getAppID() + "");
        params.put("type", upcoming ? "1" : "0");
        // Passes this fragment as the listener, so the reply comes back through onSuccess or
        // onError.
        HttpUtil.floatServerInfo(mActivity, params, this);
    }

    @Override
    public void onSuccess(String interfaceUrl, int code, String msg, String data) {
        Message msg1 = this.mHandler.obtainMessage();
        msg1.what = 200;
        msg1.obj = data;
        this.mHandler.sendMessage(msg1);
    }

    @Override
    public void onError(String interfaceUrl, int code, String msg) {
        Message msg1 = this.mHandler.obtainMessage();
        msg1.what = 300;
        msg1.obj = msg;
        this.mHandler.sendMessage(msg1);
    }

    /**
     * 公用数据处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // Clearing first makes each response replace the rows rather than add to them.
                    // This also applies when switching tabs.
                    serverInfoList.clear();
                    String data = msg.obj.toString();
                    // Expects data to be JSON array text. Each element is turned back into text
                    // and bound to FloatServerInfoBean, so "[{…},{…}]" yields two beans in array
                    // order.
                    JSONArray list = JSONArray.parseArray(data);
                    if (list.size() > 0) {
                        lvServerFoot.setVisibility(View.GONE);
                        for (int i = 0; i < list.size(); i++) {
                            String info = list.get(i).toString();
                            FloatServerInfoBean infoBean = JSONObject.parseObject(info, FloatServerInfoBean.class);
                            serverInfoList.add(infoBean);
                        }
                        serverAdapter.notifyDataSetChanged();
                        // Returns to the first row, so a newly loaded tab does not keep the
                        // previous scroll offset.
                        mainScrollView.scrollTo(0, 0);
                    } else {
                        lvServerFoot.setVisibility(View.VISIBLE);
                        // The notify is still needed: the earlier clear removed the old rows, and
                        // without it the adapter would still show them.
                        serverAdapter.notifyDataSetChanged();
                    }
                    break;
                case 300:
                    // The error is shown, and the list and footer keep their previous state.
                    ToastUtil.showShortToast(mActivity, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
}
