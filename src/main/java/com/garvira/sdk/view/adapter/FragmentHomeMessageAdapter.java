/*
 * Shows news entries as compact 40dp rows, each with a small coloured type badge on the left, the
 * title, and a right arrow. The badge colour and label both come from the entry's news type: blue
 * with the guide label for "0", and red with the event label for any other value. Taps anywhere on
 * the row go to an optional OnItemClickListener set after construction; while none is set, taps do
 * nothing. Views are rebuilt on every call.
 */
package com.garvira.sdk.view.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class FragmentHomeMessageAdapter extends BaseAdapter {

    private Context mContext;
    private List<FloatMessageInfoBean> mData;
    /**
     * Stays null until setOnItemClickListener is called, and onClick checks for that.
     */
    private OnItemClickListener listener;

    public FragmentHomeMessageAdapter(Context context, List<FloatMessageInfoBean> data) {
        this.mContext = context;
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
        FloatMessageInfoBean data = mData.get(position);

        final RelativeLayout contentView = new RelativeLayout(mContext);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(mContext, 40)));

        int color;
        // equals is called on the result of getNewsType(), so every entry needs a non-null type or
        // this line throws NullPointerException.
        if (data.getNewsType().equals("0")) { //type  0：攻略  其他：活动
            color = Constants.COLOR_COMMON_BLUE;
        } else {
            color = Constants.COLOR_COMMON_RED;
        }

        // This uses the same test as the colour choice, so the badge label and colour always
        // agree.
        String typeName = data.getNewsType().equals("0") ? "攻略" : "活动";
        //type背景圆角，背景色和描边色：color
        TextView tvType  = new TextView(mContext);
        tvType.setBackground(AResource.shapeBgRectangle(mContext, color, 2, 0, color));
        tvType.setGravity(Gravity.CENTER);
        tvType.setText(typeName);
        tvType.setTextColor(Color.WHITE);
        tvType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // The badge is 26dp by 16dp at the left edge. The title's 32dp left margin leaves a 6dp
        // gap after it.
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(
                Utils.dip2px(mContext, 26), Utils.dip2px(mContext, 16));
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        contentView.addView(tvType, rlLP);

        //标题
        TextView tvTitle = new TextView(mContext);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvTitle.setText(data.getTitle());
        tvTitle.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The title spans the row between the badge and the arrow; its 17dp right margin keeps it
        // clear of the 15dp arrow at the right edge.
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 26));
        rlLP1.leftMargin = Utils.dip2px(mContext, 32);
        rlLP1.rightMargin = Utils.dip2px(mContext, 17);
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        contentView.addView(tvTitle, rlLP1);

        //右箭头
        ImageView imgItemEnter = new ImageView(mContext);
        imgItemEnter.setImageBitmap(AResource.getBitmapByName("game_sdk_right_arrow"));
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(
                Utils.dip2px(mContext, 15), Utils.dip2px(mContext, 15));
        rlLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP2.addRule(RelativeLayout.CENTER_VERTICAL);
        contentView.addView(imgItemEnter, rlLP2);

        // The listener field is read when the row is tapped, not when the view is built, so a
        // listener set after the rows are shown still receives taps.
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

    /**
     * item is the tapped row view itself, and position is its index in the data list.
     */
    public interface OnItemClickListener{
        void onItemClick(View item, int position);
    }
}
