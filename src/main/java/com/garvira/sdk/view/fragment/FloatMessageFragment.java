/*
 * Builds the floating message panel in code rather than from XML: a white vertical column with a
 * centred title, a hairline divider and a list whose footer shows an empty-state picture and text.
 * onCreateView assembles the views, binds the adapter to msgInfoList and then requests the message
 * list over HTTP, with this fragment as the listener. Both HTTP callbacks pass their payload to
 * mHandler. The handler either parses the JSON array into beans and refreshes the adapter, reveals
 * the footer when the array is empty, or shows an error toast. Tapping a row opens a dialog for
 * that message's URL, placed over the panel's horizontal screen position and sized to its width.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.bean.FloatMessageInfoBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.ToastUtil;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.adapter.FragmentMessageAdapter;
import com.garvira.sdk.view.dialog.UserMessageDialog;
import com.garvira.sdk.view.widgets.FloatListView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint check is suppressed because the Activity is passed through a non-default constructor
 * instead of through fragment arguments.
 */
@SuppressLint("ValidFragment")
public class FloatMessageFragment extends Fragment implements OnHttpListener {

    private Activity mActivity;
    private GameSDK gameSDK;
    private LinearLayout mContentView;
    /**
     * initUI hands this same instance to the adapter, so the handler must change it in place with
     * clear and add, not reassign it, and then call notifyDataSetChanged.
     */
    private List<FloatMessageInfoBean> msgInfoList = new ArrayList<>();

    private ListView lvMessage;
    private TextView lvMessageFoot;
    private FragmentMessageAdapter msgAdapter;

    // Used only by the framework when it rebuilds the activity.
    public FloatMessageFragment() {
    }

    /**
     * The stored activity is the context for every view, the dialog and the HTTP call. gameSDK
     * supplies the user token and app ID that initData sends.
     */
    public FloatMessageFragment(Activity activity) {
        mActivity = activity;
        gameSDK = GameSDK.getInstance(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContentView = new LinearLayout(mActivity);
        mContentView.setBackgroundColor(Color.WHITE);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tvTitle = new TextView(mActivity);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("消息");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mContentView.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(mActivity,50f)));

        View vLine = new View(mActivity);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        mContentView.addView(vLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(mActivity, .5f)));

        //用户消息列表
        lvMessage = new FloatListView(mActivity);
        lvMessage.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        lvMessage.setDivider(null);
        mContentView.addView(lvMessage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The footer drawable gets explicit bounds of 100 by 105 dp because setCompoundDrawables
        // draws a drawable only at bounds already set on it.
        Drawable footDrawable = AResource.getDrawableByName("game_sdk_no_data");
        footDrawable.setBounds(0,0, Utils.dip2px(mActivity,100),Utils.dip2px(mActivity,105));

        lvMessageFoot = new TextView(mActivity);
        lvMessageFoot.getPaint().setFakeBoldText(true);
        lvMessageFoot.setGravity(Gravity.CENTER);
        lvMessageFoot.setCompoundDrawables(null, footDrawable, null, null);
        lvMessageFoot.setCompoundDrawablePadding(Utils.dip2px(mActivity,5f));
        lvMessageFoot.setText("没有更多消息哦~");
        lvMessageFoot.setTextColor(Constants.COLOR_COMMON_TEXT);
        lvMessageFoot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The footer starts hidden; the handler reveals it only when the server returns an empty
        // array.
        lvMessageFoot.setVisibility(View.GONE);
        lvMessageFoot.setPadding(0, Utils.dip2px(mActivity,15f),0,0);
        // The footer is added before initUI calls setAdapter, because on platform versions before
        // 4.4 adding a footer after setAdapter throws.
        lvMessage.addFooterView(lvMessageFoot);

        // initUI must run before initData so that msgAdapter exists by the time a response reaches
        // the handler.
        initUI();
        initData();

        return mContentView;
    }

    private void initUI() {

        msgAdapter = new FragmentMessageAdapter(mActivity, msgInfoList);
        msgAdapter.setOnItemClickListener(new FragmentMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // position indexes msgInfoList directly, which is the list the adapter was built
                // on.
                FloatMessageInfoBean msg = msgInfoList.get(position);
                int[] location = new int[2];
                // location receives the panel's screen x and y. Only x is passed, so the dialog
                // lines up horizontally with the panel, takes its width and uses full height.
                mContentView.getLocationOnScreen(location);

                UserMessageDialog msgDialog = new UserMessageDialog(mActivity, msg.getUrl(),
                        location[0], mContentView.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
                msgDialog.showDialog(mActivity.getFragmentManager());
            }
        });
        lvMessage.setAdapter(msgAdapter);
    }

    private void initData() {

        Map<String,String> params = new HashMap<>();
        params.put("api_token", gameSDK.getUserData("user_token"));
        // The app ID is concatenated into text because the request parameters are a map of
        // strings.
        params.put("app_id", gameSDK.getConfigInfo().getAppID()+"");
        HttpUtil.floatMessageInfo(mActivity, params, this);
    }

    /**
     * A Handler built with the no-argument constructor is bound to the Looper of the thread that
     * creates the fragment. View updates in handleMessage therefore run there, whichever thread
     * delivers the HTTP callback.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case 200://列表数据
                    String data = msg.obj.toString();
                    JSONArray list = JSONArray.parseArray(data);
                    // A non-empty reply replaces the whole list. For example, three entries hide
                    // the footer, clear the list, add three beans and refresh the adapter. An
                    // empty array shows the footer but leaves any earlier entries in place.
                    if(list.size() > 0){
                        lvMessageFoot.setVisibility(View.GONE);
                        msgInfoList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            // Each array element is turned back into JSON text and parsed again
                            // into a FloatMessageInfoBean.
                            String info = list.get(i).toString();
                            FloatMessageInfoBean infoBean = JSONObject.parseObject(info, FloatMessageInfoBean.class);
                            msgInfoList.add(infoBean);
                        }
                        msgAdapter.notifyDataSetChanged();
                    }else{
                        lvMessageFoot.setVisibility(View.VISIBLE);
                    }
                    break;

                case 300:
                    ToastUtil.showShortToast(mActivity, msg.obj.toString());
                    break;

            }
        }
    };

    @Override
    public void onSuccess(String method, int code, String message, String data) {

        // obtainMessage takes a pooled Message already targeted at mHandler, and the raw string is
        // parsed only on the handler side. method and code are not examined, so every success is
        // treated as message-list data.
        Message msg = mHandler.obtainMessage();
        msg.what = 200;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(String method, int code, String message) {

        // Errors are tagged 300; the handler shows the error and leaves the list and footer
        // unchanged.
        Message msg = mHandler.obtainMessage();
        msg.what = 300;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

}
