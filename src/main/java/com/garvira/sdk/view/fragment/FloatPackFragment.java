/*
 * Builds the floating gift-pack panel in code: a title, a divider, and a list inside a scroll view
 * whose footer shows an empty-state picture and text. On creation it requests the pack list.
 * Tapping a pack either asks the server for that pack's code, when its status is "0", or copies
 * the code it already holds to the clipboard and shows a toast. HTTP successes are routed by
 * method name to mHandler as PACK_INFO_LIST or PACK_CODE_GET, and errors as 300. The handler
 * rebuilds packInfoList from a list reply, or swaps in the pack whose ID matches a code reply, and
 * then refreshes the adapter.
 */
package com.garvira.sdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.bean.FloatPackInfoBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.ToastUtil;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.adapter.FragmentPackAdapter;
import com.garvira.sdk.view.widgets.FloatListView;
import com.garvira.sdk.view.widgets.FloatScrollView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint is suppressed because the Activity arrives through a non-default constructor instead of
 * through fragment arguments.
 */
@SuppressLint("ValidFragment")
public class FloatPackFragment extends Fragment implements OnHttpListener {

    private Activity mActivity;
    private GameSDK gameSDK;
    private LinearLayout mContentView;
    /**
     * packAdapter holds this same instance, so both list replies and code replies change it in
     * place and then notify the adapter.
     */
    private List<FloatPackInfoBean> packInfoList = new ArrayList<>();

    private ListView lvPack;
    private TextView lvPackFoot;
    private FragmentPackAdapter packAdapter;

    // Used only by the framework when it rebuilds the activity.
    public FloatPackFragment() {
    }

    /**
     * The stored activity is the context for views, the clipboard service and HTTP calls. gameSDK
     * provides the user token and app ID.
     */
    public FloatPackFragment(Activity activity) {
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
        tvTitle.setText("礼包");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mContentView.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(mActivity,50f)));

        View vLine = new View(mActivity);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        mContentView.addView(vLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(mActivity, .5f)));

        // fillViewport makes the scroll view stretch its child to at least the visible height,
        // while the list inside it wraps its content.
        FloatScrollView svListMain = new FloatScrollView(mActivity);
        svListMain.setFillViewport(true);
        svListMain.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        svListMain.setVerticalScrollBarEnabled(false);
        mContentView.addView(svListMain, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //用户礼包列表
        lvPack = new FloatListView(mActivity);
        lvPack.setDivider(null);
        lvPack.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        lvPack.setSelector(AResource.listViewSelector());
        svListMain.addView(lvPack, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Drawable footDrawable = AResource.getDrawableByName("game_sdk_no_data");
        // Explicit bounds of 100 by 105 dp are required because setCompoundDrawables draws only at
        // bounds already set.
        footDrawable.setBounds(0,0, Utils.dip2px(mActivity,100),Utils.dip2px(mActivity,105));

        lvPackFoot = new TextView(mActivity);
        lvPackFoot.getPaint().setFakeBoldText(true);
        lvPackFoot.setGravity(Gravity.CENTER);
        lvPackFoot.setCompoundDrawables(null, footDrawable, null, null);
        lvPackFoot.setCompoundDrawablePadding(Utils.dip2px(mActivity,5f));
        lvPackFoot.setText("暂时没有礼包哦~");
        lvPackFoot.setTextColor(Constants.COLOR_COMMON_TEXT);
        lvPackFoot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The footer stays hidden until a list reply arrives with an empty array.
        lvPackFoot.setVisibility(View.GONE);
        lvPackFoot.setPadding(0, Utils.dip2px(mActivity,15f),0,0);
        // The footer is added before setAdapter in initUI, because on platform versions before 4.4
        // a later addFooterView throws.
        lvPack.addFooterView(lvPackFoot);

        // The adapter must exist before initData starts a request whose reply the handler passes
        // to it.
        initUI();
        initData();

        return mContentView;
    }

    private void initUI() {

        packAdapter = new FragmentPackAdapter(mActivity, packInfoList,
                new FragmentPackAdapter.OnItemClickListener() {
            @Override
            public void onClick(int i) {

                // i indexes packInfoList, the list the adapter was built with. getStatus must not
                // be null here, since equals is called on it.
                FloatPackInfoBean packInfoBean = packInfoList.get(i);
                if(packInfoBean.getStatus().equals("0")){

                    Map<String,String> params = new HashMap<>();
                    params.put("api_token", gameSDK.getUserData("user_token"));
                    params.put("pack_id", packInfoBean.getPackID());
                    // FloatPackFragment.this is needed because plain this would be the anonymous
                    // listener. The reply comes back through onSuccess with method
                    // "Login/floatPackCodeGet".
                    HttpUtil.floatPackCodeGet(mActivity, params, FloatPackFragment.this);

                }else{

                    ClipboardManager cm = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // "Label" is only the clip's description; the copied text is the pack's code.
                    cm.setPrimaryClip(ClipData.newPlainText("Label", packInfoBean.getPackCode()));
                    ToastUtil.showShortToast(mActivity,"礼包码已复制到粘贴板，可以进游戏内粘贴使用！");
                }
            }
        });
        lvPack.setAdapter(packAdapter);
    }

    private void initData() {

        Map<String,String> params = new HashMap<>();
        params.put("api_token", gameSDK.getUserData("user_token"));
        params.put("app_id", gameSDK.getConfigInfo().getAppID()+"");
        HttpUtil.floatPackInfo(mActivity, params, this);
    }

    /**
     * Created on the fragment's constructing thread, so list and adapter changes run on that
     * thread's Looper whatever thread the HTTP callbacks arrive on.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case 300:
                    ToastUtil.showShortToast(mActivity,msg.obj.toString());
                    break;

                case PACK_INFO_LIST://列表数据
                    String data = msg.obj.toString();
                    JSONArray list = JSONArray.parseArray(data);
                    // A non-empty array clears and refills the list. An empty one shows the footer
                    // and keeps any earlier entries.
                    if(list.size() > 0){

                        lvPackFoot.setVisibility(View.GONE);

                        packInfoList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            String info = list.get(i).toString();
                            FloatPackInfoBean infoBean = JSONObject.parseObject(info, FloatPackInfoBean.class);
                            packInfoList.add(infoBean);
                        }
                        packAdapter.notifyDataSetChanged();
                    }else{
                        lvPackFoot.setVisibility(View.VISIBLE);
                    }
                    break;

                case PACK_CODE_GET: //礼包码
                    String codeData = msg.obj.toString();
                    // A code reply is parsed as a single pack object, not as an array.
                    FloatPackInfoBean infoBean = JSONObject.parseObject(codeData, FloatPackInfoBean.class);

                    // A linear search by pack ID replaces the first match with the whole reply
                    // bean. For example, with IDs A, B and C and a reply for B, index 1 becomes
                    // the reply. With no match the list is unchanged, though the adapter is still
                    // notified.
                    for (int i = 0; i < packInfoList.size(); i++) {
                        FloatPackInfoBean pack = packInfoList.get(i);
                        if(pack.getPackID().equals(infoBean.getPackID())){
                           packInfoList.set(i, infoBean);
                           break;
                        }
                    }
                    packAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    /**
     * These message codes differ from the 300 used for errors, so the three cases in handleMessage
     * never collide.
     */
    private final static int PACK_INFO_LIST = 10001;
    private final static int PACK_CODE_GET = 10002;

    @Override
    public void onSuccess(String method, int code, String message, String data) {

        // Replies are routed on the request method name. A success for any other method is dropped
        // without posting a message.
        if(method.equals("Login/floatPackList")){

            Message msg = mHandler.obtainMessage();
            msg.what = PACK_INFO_LIST;
            msg.obj = data;
            mHandler.sendMessage(msg);

        }else if(method.equals("Login/floatPackCodeGet")){

            Message msg = mHandler.obtainMessage();
            msg.what = PACK_CODE_GET;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onError(String method, int code, String message) {

        // An error from either request only shows its message as a toast; the list and footer stay
        // as they are.
        Message msg = mHandler.obtainMessage();
        msg.what = 300;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

}
