/*
 * Renders a plain list of strings as bullet rows: each row is a 6dp red dot followed by the string
 * in a 14sp text view. A new row is built on every getView call, and convertView is not reused.
 * The adapter has no click handling of its own.
 */
package com.garvira.sdk.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.Utils;

import java.util.List;

public class FragmentHomeAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mData;

    public FragmentHomeAdapter(Context context, List<String> data) {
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
        // The position doubles as the id, matching getItem's index into mData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        // Each row has 10dp horizontal and 5dp vertical padding. Its height wraps the text, so a
        // multi-line string makes the row taller.
        contentView.setPadding(Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 5),
                Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 5));
        contentView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //红点
        ImageView imgPoint = new ImageView(mContext);
        imgPoint.setImageDrawable(AResource.shapeRedPoint(mContext));
        imgPoint.setScaleType(ImageView.ScaleType.FIT_XY);
        // FIT_XY stretches the red-point drawable to exactly 6dp by 6dp.
        contentView.addView(imgPoint, new LinearLayout.LayoutParams(Utils.dip2px(mContext, 6),
                Utils.dip2px(mContext, 6)));

        //内容
        TextView tvContent = new TextView(mContext);
        tvContent.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 10dp gap between the dot and the text.
        llLP.leftMargin = Utils.dip2px(mContext, 10);
        contentView.addView(tvContent, llLP);
        tvContent.setText(mData.get(position));

        return contentView;
    }
}
