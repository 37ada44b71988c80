/*
 * Lists messages as 80dp rows, each showing a title above its date with a right arrow, followed by
 * a thin divider line. getView builds the whole row first and binds the FloatMessageInfoBean's
 * title and date last; convertView is never reused. Row taps go to an optional OnItemClickListener
 * registered through setOnItemClickListener. Because onClick reads the field at tap time, the
 * listener can be set or replaced at any point. The Activity it takes is used only as the Context
 * for the views it creates.
 */
package com.garvira.sdk.view.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.bean.FloatMessageInfoBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.Utils;

import java.util.List;

public class FragmentMessageAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<FloatMessageInfoBean> mData;
    /**
     * Null until registered. Taps are ignored while it is null.
     */
    private OnItemClickListener listener;

    public FragmentMessageAdapter(Activity context, List<FloatMessageInfoBean> data) {
        this.mActivity = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LinearLayout contentView = new LinearLayout(mActivity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // The outer vertical layout stacks the 80dp content area above the divider, so each row is
        // 80dp plus the divider's height.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final RelativeLayout rlItemMain = new RelativeLayout(mActivity);
        rlItemMain.setGravity(Gravity.CENTER_VERTICAL);
        // Padding inside the 80dp area is 10dp left and right and 5dp top and bottom.
        rlItemMain.setPadding(Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 5),
                Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 5));
        contentView.addView(rlItemMain, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(mActivity, 80)));

        //标题和时间
        LinearLayout llItem = new LinearLayout(mActivity);
        llItem.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams liLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        liLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        liLP.addRule(RelativeLayout.CENTER_VERTICAL);
        // The title/time column fills the width except for a 25dp right margin, which keeps the
        // text clear of the 15dp arrow at the right edge.
        liLP.rightMargin = Utils.dip2px(mActivity, 25);
        rlItemMain.addView(llItem, liLP);
        //标题
        TextView tvTitle = new TextView(mActivity);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvTitle.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        llItem.addView(tvTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //时间
        TextView tvTime = new TextView(mActivity);
        tvTime.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvTime.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LinearLayout.LayoutParams ttLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts a 15dp gap between the title and the date.
        ttLP.topMargin = Utils.dip2px(mActivity, 15);
        llItem.addView(tvTime, ttLP);

        ImageView imgItemEnter = new ImageView(mActivity);
        imgItemEnter.setImageBitmap(AResource.getBitmapByName("game_sdk_right_arrow"));
        RelativeLayout.LayoutParams iieLP = new RelativeLayout.LayoutParams(
                Utils.dip2px(mActivity, 15), Utils.dip2px(mActivity, 15));
        iieLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iieLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlItemMain.addView(imgItemEnter, iieLP);

        //分割线
        View vLine = new View(mActivity);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        // The divider is requested at 0.5dp and converted by dip2px to pixels for the screen.
        contentView.addView(vLine, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5F)));

        // Data is bound only after the layout is built, reading mData.get(position) this one time
        // per call.
        final FloatMessageInfoBean data = mData.get(position);
        tvTitle.setText(data.getTitle());
        tvTime.setText(data.getDate());

        // The click covers the whole row, including the divider, and the row view itself is passed
        // back as item.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(contentView, position);
                }
            }
        });

        return contentView;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View item, int position);
    }
}
