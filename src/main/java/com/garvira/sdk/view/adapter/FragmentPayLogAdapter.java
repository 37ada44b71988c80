/*
 * Shows payment history as striped rows of three text columns: time, game and amount. Each getView
 * call builds a fresh horizontal row, splits its width by layout weight and fills the columns from
 * the entry at that position.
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

import com.garvira.sdk.bean.FloatPayLogInfoBean;
import com.garvira.sdk.utils.Utils;

import java.util.List;

public class FragmentPayLogAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Rows are read directly from this list reference; getCount and getView both index into it.
     */
    private List<FloatPayLogInfoBean> mData;

    public FragmentPayLogAdapter(Context context, List<FloatPayLogInfoBean> list) {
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
     * convertView is ignored, so a new row is built on every call and its background must be
     * chosen afresh each time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setPadding(Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 5), Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 5));
        // Every row has a fixed 42dp height, including the 5dp top and bottom padding.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 42)));

        TextView tvTime = new TextView(mContext);
        tvTime.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        tvTime.setTextColor(Color.BLACK);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // A width of 0 lets the weights divide the row: 1.5 : 1 : 1 gives the time column 1.5/3.5,
        // about 43% of the padded width, and the game and amount columns about 29% each.
        contentView.addView(tvTime, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f));

        TextView tvGame = new TextView(mContext);
        tvGame.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tvGame.setTextColor(Color.BLACK);
        tvGame.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.addView(tvGame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        TextView tvAmount = new TextView(mContext);
        tvAmount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tvAmount.setTextColor(Color.BLACK);
        tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.addView(tvAmount, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        // Positions 1, 3, 5 and so on are odd and get the tinted ARGB background; 0, 2, 4 get
        // white, so adjacent rows alternate.
        boolean isOdd = position % 2 == 1;

        FloatPayLogInfoBean data = mData.get(position);
        if (isOdd) {
            contentView.setBackgroundColor(Color.parseColor("#99F5F5F5"));
        } else {
            contentView.setBackgroundColor(Color.WHITE);
        }
        tvTime.setText(data.getTime());
        tvGame.setText(data.getGame());
        // The amount is shown exactly as the bean's getAmount returns it, with no formatting.
        tvAmount.setText(data.getAmount());
        return contentView;
    }
}
