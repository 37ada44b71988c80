/*
 * Renders each gift-pack entry as a row built entirely in code: an icon-and-title line, two
 * alternative detail panels and a button on the right. getView builds the whole view tree first,
 * then reads the entry at that position and picks one panel by its status string. Status "0" shows
 * the description, a remaining-percentage bar and the claim count, with the button reading 领取. Any
 * other status shows the pack code and content, with the button reading 复制. Button taps are
 * passed, with the row position, to the listener given at construction.
 */
package com.garvira.sdk.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.bean.FloatPackInfoBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.common.MResource;
import com.garvira.sdk.utils.Utils;

import java.util.List;

/**
 * 礼包
 */
public class FragmentPackAdapter extends BaseAdapter {
    /**
     * Used to create every view and to convert each dp size to pixels through Utils.dip2px.
     */
    private Context mContext;
    /**
     * Rows come straight from this list reference, so its size and order define what is shown.
     */
    private List<FloatPackInfoBean> mData;
    /**
     * Receives the row position when a row's button is tapped; onClick calls it without a null
     * check, so it must be non-null by then.
     */
    private OnItemClickListener mListener;

    public FragmentPackAdapter(Context context, List<FloatPackInfoBean> list, OnItemClickListener listener) {
        mContext = context;
        mData = list;
        mListener = listener;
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
        // The row id is just the position, so ids follow list order rather than identifying
        // entries.
        return position;
    }

    /**
     * Builds a brand-new view tree on every call and never reads convertView, so no state carries
     * between calls and each row is derived only from the entry at position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        RelativeLayout rlItemMain = new RelativeLayout(mContext);
        // The main area has a fixed 135dp height, shared by the text column and the button laid
        // over its right side.
        LinearLayout.LayoutParams llItemMainLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 135));
        contentView.addView(rlItemMain, llItemMainLP);//1

        LinearLayout llItemContent = new LinearLayout(mContext);
        llItemContent.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlItemContentLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlItemContentLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlItemContentLP.leftMargin = Utils.dip2px(mContext, 15);
        // The 75dp right margin keeps the text clear of the button: 50dp button width plus its
        // 15dp right margin is 65dp, leaving a 10dp gap.
        rlItemContentLP.rightMargin = Utils.dip2px(mContext, 75);
        rlItemMain.addView(llItemContent, rlItemContentLP);

        LinearLayout llTitle = new LinearLayout(mContext);
        llTitle.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llTitleLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llTitleLP.topMargin = Utils.dip2px(mContext, 5);
        llItemContent.addView(llTitle, llTitleLP);//1.1

        ImageView imgPackIcon = new ImageView(mContext);
        imgPackIcon.setImageBitmap(AResource.getBitmapByName("game_sdk_pack"));
        imgPackIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams imgPackIconLP = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 20), Utils.dip2px(mContext, 20));
        imgPackIconLP.gravity = Gravity.CENTER;
        llTitle.addView(imgPackIcon, imgPackIconLP);//1.1.1

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText("新手礼包");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        LinearLayout.LayoutParams tvTitleLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvTitleLP.leftMargin = Utils.dip2px(mContext, 10);
        llTitle.addView(tvTitle, tvTitleLP);

        LinearLayout llPackDesc = new LinearLayout(mContext);
        llPackDesc.setOrientation(LinearLayout.VERTICAL);
        // Both detail panels start hidden; the status check below makes exactly one of them
        // visible.
        llPackDesc.setVisibility(View.GONE);
        LinearLayout.LayoutParams llPackDescLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llPackDescLP.topMargin = Utils.dip2px(mContext, 10);
        llItemContent.addView(llPackDesc, llPackDescLP);//1.2

        TextView tvPackDescContent = new TextView(mContext);
        tvPackDescContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvPackDescContent.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvPackDescContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams tvPackDescContentLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llPackDesc.addView(tvPackDescContent, tvPackDescContentLP);//1.2.1

        RelativeLayout rlPackDescProgress = new RelativeLayout(mContext);
        LinearLayout.LayoutParams rlPackDescProgressLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 15));
        rlPackDescProgressLP.topMargin = Utils.dip2px(mContext, 5);
        llPackDesc.addView(rlPackDescProgress, rlPackDescProgressLP);//1.2.2

        TextView tvProgressTxt = new TextView(mContext);
        tvProgressTxt.setMaxLines(1);
        tvProgressTxt.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        tvProgressTxt.setTextColor(Constants.COLOR_COMMON_RED);
        tvProgressTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // A 70dp column pinned to the right of the progress row; the bar's 75dp right margin keeps
        // the bar from running under this text.
        RelativeLayout.LayoutParams tvProgressTxtLP = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 70), RelativeLayout.LayoutParams.MATCH_PARENT);
        tvProgressTxtLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvProgressTxtLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlPackDescProgress.addView(tvProgressTxt, tvProgressTxtLP);

        ProgressBar pbPackProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        // Starts as a full bar; the computed percentage replaces it only for status "0", the one
        // case where this panel is visible.
        pbPackProgressBar.setProgress(100);
        pbPackProgressBar.setProgressDrawable(AResource.shapeBgFloatProgress(mContext));
        RelativeLayout.LayoutParams pbPackProgressBarLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 3));
        pbPackProgressBarLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pbPackProgressBarLP.addRule(RelativeLayout.CENTER_VERTICAL);
        pbPackProgressBarLP.rightMargin = Utils.dip2px(mContext, 75);
        rlPackDescProgress.addView(pbPackProgressBar, pbPackProgressBarLP);

        TextView tvPackDescCount = new TextView(mContext);
        tvPackDescCount.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvPackDescCount.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvPackDescCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LinearLayout.LayoutParams tvPackDescCountLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llPackDesc.addView(tvPackDescCount, tvPackDescCountLP);//1.2.3

        LinearLayout llPackGeted = new LinearLayout(mContext);
        llPackGeted.setOrientation(LinearLayout.VERTICAL);
        // Hidden by default like the description panel; shown only for statuses other than "0".
        llPackGeted.setVisibility(View.GONE);
        LinearLayout.LayoutParams llPackGetedLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llPackGetedLP.topMargin = Utils.dip2px(mContext, 10);
        llItemContent.addView(llPackGeted, llPackGetedLP);//1.3

        TextView tvPackGetedCode = new TextView(mContext);
        tvPackGetedCode.setMaxLines(1);
        tvPackGetedCode.setText("礼包码：");
        tvPackGetedCode.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvPackGetedCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LinearLayout.LayoutParams tvPackGetedCodeLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvPackGetedCodeLP.topMargin = Utils.dip2px(mContext, 15);
        llPackGeted.addView(tvPackGetedCode, tvPackGetedCodeLP);//1.3.1

        TextView tvPackGetedContent = new TextView(mContext);
        tvPackGetedContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvPackGetedContent.setTextColor(Constants.COLOR_COMMON_TEXT);
        tvPackGetedContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LinearLayout.LayoutParams tvPackGetedContentLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvPackGetedContentLP.topMargin = Utils.dip2px(mContext, 20);
        llPackGeted.addView(tvPackGetedContent, tvPackGetedContentLP);//1.3.2

        TextView tvPackBtn = new TextView(mContext);
        tvPackBtn.setBackground(AResource.shapeBgFloatRed(mContext));
        tvPackBtn.setGravity(Gravity.CENTER);
        tvPackBtn.setPadding(Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 5), Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 5));
        tvPackBtn.setTextColor(Constants.COLOR_COMMON_RED);
        tvPackBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The button is a fixed 50dp by 25dp, centred vertically in the 135dp main area.
        RelativeLayout.LayoutParams tvPackBtnLP = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 50), Utils.dip2px(mContext, 25));
        tvPackBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvPackBtnLP.addRule(RelativeLayout.CENTER_VERTICAL);
        tvPackBtnLP.rightMargin = Utils.dip2px(mContext, 15);
        rlItemMain.addView(tvPackBtn, tvPackBtnLP);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        // A 0.5dp divider below the fixed-height main area separates consecutive rows.
        contentView.addView(vLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 0.5f)));//2


        FloatPackInfoBean data = mData.get(position);
        tvTitle.setText(data.getPackName());
        // Only the exact string "0" takes the claimable branch; every other value, including
        // unexpected ones, falls into the code branch. equals is called on getStatus(), so the
        // status must be non-null.
        if (data.getStatus().equals("0")) {
            int totalNum = Integer.parseInt(data.getTotalNum());//总数
            int userNum = Integer.parseInt(data.getUsedNum());//领取数
            // Remaining share as a truncated integer percent: total 200 and used 50 give (200 -
            // 50) * 100 / 200 = 75, and total 3 with used 1 gives 200 / 3 = 66. Both counts must
            // parse as integers and the total must be non-zero, or this block throws.
            int progress = (totalNum - userNum) * 100 / totalNum;
            llPackDesc.setVisibility(View.VISIBLE);
            llPackGeted.setVisibility(View.GONE);
            tvPackDescContent.setText(data.getPackContent());
            pbPackProgressBar.setProgress(progress);
            tvProgressTxt.setText("剩余：" + progress + "%");
            // Shows the raw claimed count from getUsedNum, not a percentage.
            tvPackDescCount.setText("已有" + userNum + "人领取");
            tvPackBtn.setText("领取");
        } else {
            llPackDesc.setVisibility(View.GONE);
            llPackGeted.setVisibility(View.VISIBLE);
            // Wraps the code in an HTML font tag whose color attribute is whatever
            // MResource.getIdByColor returns; Html.fromHtml turns that markup into styled text.
            tvPackGetedCode.setText(Html.fromHtml("礼包码：<font color='" + MResource.getIdByColor(mContext, "game_sdk_red") + "'>" + data.getPackCode() + "</font>"));
            tvPackGetedContent.setText(data.getPackContent());
            tvPackBtn.setText("复制");
        }
        // position is final so this anonymous listener can capture it. Both button texts report
        // the same position, so the listener must tell claim from copy using the entry's status.
        tvPackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(position);
            }
        });
        return contentView;
    }

    /**
     * Callback for button taps, given the tapped row's index in the backing list.
     */
    public interface OnItemClickListener {
        void onClick(int pos);
    }
}
