/*
 * Lists server entries as striped rows of three equal columns: date, time and server name. Each
 * getView call builds a fresh horizontal row and fills it from the entry at that position. It
 * alternates row backgrounds by position parity.
 */
package com.garvira.sdk.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.sdk.bean.FloatServerInfoBean;
import com.garvira.sdk.utils.Utils;

import java.util.List;

/**
 * 服务器
 */
public class FragmentServerAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Rows are read directly from this list reference; its size is the row count.
     */
    private List<FloatServerInfoBean> mData;

    public FragmentServerAdapter(Context context, List<FloatServerInfoBean> list) {
        mContext = context;
        mData = list;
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

    /**
     * convertView is ignored, so each call builds and styles a complete new row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setPadding(Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 5), Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 5));
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 42)));

        TextView tvServerDate = new TextView(mContext);
        tvServerDate.setTextColor(Color.BLACK);
        tvServerDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Zero width with weight 1 on each of the three columns gives each one a third of the
        // padded row width.
        contentView.addView(tvServerDate, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView tvServerTime = new TextView(mContext);
        tvServerTime.setTextColor(Color.BLACK);
        tvServerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.addView(tvServerTime, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView tvServerName = new TextView(mContext);
        tvServerName.setTextColor(Color.BLACK);
        tvServerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.addView(tvServerName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // Odd positions (1, 3, ...) get the tinted ARGB background and even positions get white,
        // so rows alternate.
        boolean isOdd = position % 2 == 1;

        FloatServerInfoBean data = mData.get(position);
        if (isOdd) {
            contentView.setBackgroundColor(Color.parseColor("#99F5F5F5"));
        } else {
            contentView.setBackgroundColor(Color.WHITE);
        }
        tvServerDate.setText(data.getDate());
        tvServerTime.setText(data.getTime());
        // The server column shows getServer; columns appear in date, time, name order, matching
        // their addView order.
        tvServerName.setText(data.getServer());
        return contentView;
    }
}
