/*
 * Renders a two-column table of VIP levels and amounts from a list of strings. Row 0 is a header:
 * its string is ignored, and fixed headings are shown on a border-coloured background. Every later
 * entry is split in two: the level is the text before the first space, and the amount is the text
 * after it with the last three characters dropped, shown with a 元 suffix. Grid lines come from the
 * outer row's border colour showing through 1dp margins, plus a 1dp divider between the columns.
 */
package com.garvira.sdk.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.Utils;

import java.util.List;

public class FragmentHomeVIPAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mData;

    public FragmentHomeVIPAdapter(Context context, List<String> data) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        // This border colour shows through the inner row's 1dp left, right and bottom margins,
        // which draws the cell borders.
        contentView.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lp);

        LinearLayout sec = new LinearLayout(mContext);
        sec.setGravity(Gravity.CENTER_VERTICAL);
        sec.setOrientation(LinearLayout.HORIZONTAL);
        sec.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lpSec = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lpSec.setMargins(Utils.dip2px(mContext, 1), 0, Utils.dip2px(mContext, 1),
                Utils.dip2px(mContext, 1));
        sec.setLayoutParams(lpSec);
        contentView.addView(sec);

        TextView tvContent = new TextView(mContext);
        tvContent.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(0, Utils.dip2px(mContext, 5), 0, Utils.dip2px(mContext, 5));
        // Zero width with weight 1. The same params object is reused for tvRMB, so the two columns
        // split the width equally.
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        sec.addView(tvContent, llLP);

        // This 1dp-wide view is the vertical divider between the two columns.
        TextView tvLine = new TextView(mContext);
        tvLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(
                Utils.dip2px(mContext, 1), ViewGroup.LayoutParams.MATCH_PARENT);
        sec.addView(tvLine, lpLine);

        TextView tvRMB = new TextView(mContext);
        tvRMB.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvRMB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvRMB.setGravity(Gravity.CENTER);
        tvRMB.setPadding(0, Utils.dip2px(mContext, 5), 0, Utils.dip2px(mContext, 5));
        sec.addView(tvRMB, llLP);

        String vip;
        String rmb;
        // Header row: mData.get(0) is never read, so the list's first element only reserves the
        // slot for the headings.
        if (position == 0) {
            vip = "VIP等级";
            rmb = "RMB";
            tvContent.setBackgroundColor(Constants.COLOR_BORDER_LINE);
            tvRMB.setBackgroundColor(Constants.COLOR_BORDER_LINE);
            tvContent.setTextColor(Color.BLACK);
            tvRMB.setTextColor(Color.BLACK);
        } else {
            // Example: "VIP3 500 RMB" gives vip "VIP3" (the first space is at index 4) and rmb
            // substring(4, 9) = " 500 ", trimmed to "500" plus 元. An entry with no space, or whose
            // length minus three is below the index of the first space, throws
            // StringIndexOutOfBoundsException.
            vip = mData.get(position).substring(0, mData.get(position).indexOf(" "));
            rmb = mData.get(position).substring(vip.length(), mData.get(position).length() - 3)
                    .trim() + "元";
            tvContent.setBackgroundColor(Color.WHITE);
            tvRMB.setBackgroundColor(Color.WHITE);
            tvContent.setTextColor(Constants.COLOR_COMMON_TEXT);
            tvRMB.setTextColor(Constants.COLOR_COMMON_TEXT);
        }
        tvContent.setText(vip);
        tvRMB.setText(rmb);

        return contentView;
    }
}
