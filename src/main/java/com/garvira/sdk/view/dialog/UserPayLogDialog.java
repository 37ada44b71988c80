/*
 * Shows the user's payment records as a paged list inside a dialog fragment whose window is placed
 * at a given x offset with a given width and height. onCreateView builds the views in code,
 * connects the adapter and back button, and requests page 1. Scrolling to the end calls
 * onLoadMore, which advances page and requests again. HTTP callbacks post code 200 or 300 to
 * mHandler, which changes the shared payLogList and page on the handler's thread and then
 * refreshes the adapter. The dialog needs the four-argument constructor and is shown through
 * showDialog.
 */
package com.garvira.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.garvira.sdk.bean.FloatPayLogInfoBean;
import com.garvira.sdk.bean.FloatPayLogPageBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.adapter.FragmentPayLogAdapter;
import com.garvira.sdk.view.widgets.FloatRecyclerView;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易日志
 */
@SuppressLint("ValidFragment")
public class UserPayLogDialog extends DialogFragment implements OnHttpListener, FloatRecyclerView.LoadingListener {

    /**
     * Set only by the four-argument constructor; it stays null after a framework rebuild, which
     * onCreate checks.
     */
    private Context mContext;
    private GameSDK gameSDK;
    private LinearLayout mContentView;
    private RelativeLayout titleBack;
    private FloatRecyclerView payLogView;
    private FragmentPayLogAdapter payLogAdapter;
    /**
     * initUI passes this same list object to the adapter, so the handler edits it in place and
     * then notifies the adapter rather than handing over a new list.
     */
    private List<FloatPayLogInfoBean> payLogList = new ArrayList<>();

    /**
     * Window position and size in pixels, applied in onResume; x is measured from the left edge
     * because the window gravity is TOP | LEFT.
     */
    private int x, width, height;
    /**
     * 1-based page number sent as page_curr. It advances before each load-more request and steps
     * back when that request fails, so the next load-more asks for the same page again.
     */
    private int page = 1;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the dialog;
     * callbacks post here so the list, adapter and page change only on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 300 marks a failed request. It stops the load-more indicator and steps a failed
            // load-more back to its page; the list is left as it was.
            if (msg.what == 300) {

                payLogView.loadMoreComplete();
                if (page > 1) {
                    page--;
                }

            } else if (msg.what == 200) {

                // Stops the load-more indicator on every successful reply, the first page load
                // included.
                payLogView.loadMoreComplete();

                String data = msg.obj.toString();
                // pageTotal arrives as a string and is parsed as an int below; getInfo holds the
                // rows of this page.
                FloatPayLogPageBean pageBean = JSONObject.parseObject(data, FloatPayLogPageBean.class);

                if (page == 1) {
                    payLogList.clear();
                }

                // A page past the last one adds no rows. With pageTotal "3", a load-more for page
                // 4 calls noMoreData and appends nothing; page 1 always appends, even with
                // pageTotal "0", because the page > 1 test fails.
                if (page > Integer.parseInt(pageBean.getPageTotal()) && page > 1) {
                    payLogView.noMoreData();
                } else {
                    payLogList.addAll(pageBean.getInfo());
                    payLogAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    // Used only by the framework when it rebuilds the activity.
    public UserPayLogDialog() {
    }

    /**
     * Only this constructor gives the dialog its context, SDK handle and window geometry.
     */
    public UserPayLogDialog(Context context, int x, int width, int height) {
        mContext = context;
        gameSDK = GameSDK.getInstance(mContext);

        this.x = x;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework without its constructor values: it closes.
        if (mContext == null) {
            dismissAllowingStateLoss();
        }

        // The fullscreen no-title theme removes the default dialog frame; onResume then sizes and
        // places the window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view tree in code: a 60 dp title bar, a 0.5 dp divider, then the record list,
        // stacked vertically.
        mContentView = new LinearLayout(mContext);
        mContentView.setBackground(AResource.shapeBgRoundWhite(mContext));
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout rlTopPan = new RelativeLayout(mContext);
        mContentView.addView(rlTopPan, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 60.0F)));

        titleBack = new RelativeLayout(mContext);
        // A 60 dp square tap area at the left of the bar holds a 20 dp back icon, so the target is
        // larger than the icon.
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 60.0F), Utils.dip2px(mContext, 60.0F));
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTopPan.addView(titleBack, rlLP);

        ImageView imgBack = new ImageView(mContext);
        imgBack.setImageBitmap(AResource.getBitmapByName("game_sdk_back"));
        imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(
                Utils.dip2px(mContext, 20.0F),
                Utils.dip2px(mContext, 20.0F)
        );
        rlLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLP1.leftMargin = Utils.dip2px(mContext, 10.0F);
        titleBack.addView(imgBack, rlLP1);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("消费记录");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        // The title fills the whole bar so it stays centred; it lies above titleBack but has no
        // click listener, so taps on the left still reach the back area.
        rlTopPan.addView(tvTitle, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        mContentView.addView(vLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 0.5F)));

        payLogView = new FloatRecyclerView(mContext);
        payLogView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        payLogView.setDivider(null);
        mContentView.addView(payLogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // initUI sets the adapter and loading listener before initData sends the page-1 request
        // whose reply fills them.
        initUI();

        initData();

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Not cancelable, so the system back key does not close it; only the back icon dismisses
        // it.
        getDialog().setCancelable(false);

        Window window = getDialog().getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND with dimAmount 0 leaves the area behind undimmed; the transparent
        // background lets the rounded white content shape show its corners.
        lp.dimAmount = 0.0f;
        lp.width = width;
        lp.height = height;
        lp.x = x;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onSuccess(String method, int code, String message, String data) {

        // Only data is passed on; method, code and message are ignored.
        Message msg = mHandler.obtainMessage();
        msg.what = 200;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(String method, int code, String message) {

        Message msg = mHandler.obtainMessage();
        msg.what = 300;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onLoadMore() {

        // Advanced before the request so initData asks for the next page: page 2 becomes 3, and a
        // failed reply sets it back to 2.
        page++;

        initData();
    }

    private void initUI() {

        payLogAdapter = new FragmentPayLogAdapter(mContext, payLogList);
        payLogView.setLoadingListener(this);
        payLogView.setAdapter(payLogAdapter);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
    }

    private void initData() {

        Map<String, String> params = new HashMap<>();
        params.put("api_token", gameSDK.getUserData("user_token"));
        // Sends the current page, which onLoadMore has already advanced.
        params.put("page_curr", String.valueOf(page));

        HttpUtil.floatUserCenterPayLog(mContext, params, UserPayLogDialog.this);
    }

    /**
     * Adds the fragment tagged with its toString; commitAllowingStateLoss lets this run after the
     * activity has saved its state, though such an add can be lost on restore.
     */
    public void showDialog(FragmentManager fm) {
        fm.beginTransaction()
                .add(this, this.toString())
                .commitAllowingStateLoss();
    }
}
