/*
 * Builds the rows of an account list, one per FloatAccountInfoBean, and sends taps on each row's
 * two labels back to the owning screen through OnClickListener. getView creates a fresh view tree
 * on every call and never reuses convertView. Each row is a 70dp horizontal layout holding a white
 * rounded card: the edit label and the nickname sit on the left, and the enter-game label is
 * pinned to the right. The list is held by reference, so changes to it appear after the owner
 * calls notifyDataSetChanged.
 */
package com.garvira.sdk.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.bean.FloatAccountInfoBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.Utils;

import java.util.List;

public class FragmentAccountAdapter extends BaseAdapter {

    private Context mContext;
    private List<FloatAccountInfoBean> mData;
    /**
     * Receives both tap events. It is called without a null check, so it must be non-null by the
     * time a row is tapped.
     */
    private OnClickListener mListener;

    public FragmentAccountAdapter(Context context, List<FloatAccountInfoBean> data, OnClickListener listener) {
        this.mContext = context;
        this.mData = data;
        this.mListener = listener;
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
        // The id is the position itself, so ids do not follow an item when the list is reordered
        // or items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The bean is used only for the nickname. The click callbacks report just the position.
        final FloatAccountInfoBean data = mData.get(position);

        LinearLayout llContent = new LinearLayout(mContext);
        llContent.setGravity(Gravity.CENTER_VERTICAL);
        llContent.setOrientation(LinearLayout.HORIZONTAL);
        // The row height is fixed at 70dp. The card below takes 5dp top and bottom margins, which
        // leaves a 60dp card.
        llContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(mContext, 70)));

        RelativeLayout rlMain = new RelativeLayout(mContext);
        rlMain.setBackground(AResource.shapeBgRound(mContext, Constants.COLOR_COMMON_WHITES));
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llLP.topMargin = llLP.bottomMargin = Utils.dip2px(mContext, 5);
        llContent.addView(rlMain, llLP);

        LinearLayout llEdit = new LinearLayout(mContext);
        llEdit.setOrientation(LinearLayout.HORIZONTAL);
        // The 50dp edit/name strip is centred vertically inside the 60dp card and inset 10dp from
        // its left edge.
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(mContext, 50));
        rlLP.leftMargin = Utils.dip2px(mContext, 10);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlMain.addView(llEdit, rlLP);

        TextView tvEdit = new TextView(mContext);
        tvEdit.setGravity(Gravity.CENTER_VERTICAL);
        tvEdit.setTextColor(Constants.COLOR_COMMON_RED);
        tvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvEdit.setText("【修改】");
        // The final position parameter is captured here, so the callback reports the index this
        // view was built for.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.editNickname(position);
            }
        });
        llEdit.addView(tvEdit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //名字
        TextView tvName = new TextView(mContext);
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        tvName.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvName.setText(data.getSnickname());
        llEdit.addView(tvName, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //进入游戏
        TextView tvEnter = new TextView(mContext);
        tvEnter.setGravity(Gravity.CENTER_VERTICAL);
        tvEnter.setTextColor(Constants.COLOR_COMMON_BLUE);
        tvEnter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvEnter.setText("进入游戏  >>");
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.enterGame(position);
            }
        });
        // Aligned to the card's right edge with a 10dp margin. It takes the card's full height, so
        // the whole right side is tappable while gravity centres the text.
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP1.rightMargin = Utils.dip2px(mContext, 10);
        rlLP1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlMain.addView(tvEnter, rlLP1);

        return llContent;
    }

    /**
     * Implemented by the list's owner. Both methods receive the tapped row's position, which
     * indexes the list given to the constructor.
     */
    public interface OnClickListener {
        public void editNickname(int position);
        public void enterGame(int position);
    }
}
