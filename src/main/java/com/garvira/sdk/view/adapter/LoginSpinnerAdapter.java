/*
 * Lists saved login entries for a drop-down, each row showing the text before the first '|' of its
 * string next to a delete icon. Rows are recycled through a ViewHolder stored as the view's tag,
 * so every bind resets gravity, text size and icon visibility. The last entry gets a centred style
 * with no icon. Name taps and icon taps go to two listeners set separately after construction.
 */
package com.garvira.sdk.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.Utils;

import java.util.List;

public class LoginSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Each string may hold several fields separated by '|'; only the first is displayed.
     */
    private List<String> mData;
    /**
     * Called with the row's view and position when its name is tapped; it must be set before any
     * tap, since onClick does not check for null.
     */
    private LoginSpinnerItemClickListener mItemClickListener;
    /**
     * Called when a row's delete icon is tapped; like the item listener, it must be set before
     * use.
     */
    private LoginSpinnerItemClickListener mDeleteListener;

    public LoginSpinnerAdapter(Context context, List<String> list) {
        mContext = context;
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses convertView when the list supplies one, so every property that differs between rows
     * is set after the create-or-reuse branch.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when there is no view to recycle; its two child views are kept
        // in a holder so later binds skip the lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new LinearLayout(mContext);
            convertView.setBackground(AResource.shapeBgRectangle(mContext, Color.WHITE, 0f, 1f, Constants.COLOR_COMMON_LGRAY));
            ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
            convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvUserName = new TextView(mContext);
            tvUserName.setEllipsize(TextUtils.TruncateAt.END);
            tvUserName.setGravity(Gravity.CENTER_VERTICAL);
            tvUserName.setMaxLines(1);
            tvUserName.setPadding(Utils.dip2px(mContext, 10), 0, 0, 0);
            tvUserName.setTextColor(Constants.COLOR_COMMON_TEXT);
            tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            ((LinearLayout) convertView).addView(tvUserName, new LinearLayout.LayoutParams(0, Utils.dip2px(mContext, 34), 1f));

            ImageView imgUserDel = new ImageView(mContext);
            imgUserDel.setPadding(Utils.dip2px(mContext, 10), 0, Utils.dip2px(mContext, 10), 0);
            imgUserDel.setScaleType(ImageView.ScaleType.FIT_XY);
            imgUserDel.setImageBitmap(AResource.getBitmapByName("game_sdk_close"));
            // The icon starts hidden; the position check below decides its visibility on each
            // bind.
            imgUserDel.setVisibility(View.GONE);
            LinearLayout.LayoutParams ivUserDelLP = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 30), Utils.dip2px(mContext, 15));
            ivUserDelLP.gravity = Gravity.CENTER_VERTICAL;
            ((LinearLayout) convertView).addView(imgUserDel, ivUserDelLP);


            holder.userName = tvUserName;
            holder.userDel = imgUserDel;
            // The holder is stored as the tag so a recycled row can be rebound through getTag.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last entry is styled differently: centred, smaller text and no delete icon. Both
        // branches set all three properties because a recycled view may carry the other style.
        if (position == mData.size() - 1) {
            holder.userName.setGravity(Gravity.CENTER);
            // setTextSize(float) uses sp, the same unit as the 18sp set at creation.
            holder.userName.setTextSize(16f);
            holder.userDel.setVisibility(View.GONE);
        } else {
            holder.userName.setGravity(Gravity.CENTER_VERTICAL);
            holder.userName.setTextSize(18f);
            holder.userDel.setVisibility(View.VISIBLE);
        }
        // split takes a regex, so the pipe is escaped: "alice|x" gives ["alice", "x"], and a
        // string without '|' comes back whole as data[0].
        String[] data = mData.get(position).split("\\|");
        holder.userName.setText(data[0]);
        // Listeners are replaced on every bind so a recycled row reports its current position, not
        // the one it was created for.
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onClick(view, position);
            }
        });
        holder.userDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteListener.onClick(v,position);
            }
        });

        return convertView;
    }

    /**
     * Must be called before the user taps a name; the adapter does not create a default listener.
     */
    public void setItemClickListener(LoginSpinnerItemClickListener onClickListener) {
        mItemClickListener = onClickListener;
    }

    /**
     * Sets the handler for delete-icon taps; the last row never shows the icon, so it never fires
     * for that position.
     */
    public void setDeleteListener(LoginSpinnerItemClickListener onClickListener) {
        mDeleteListener = onClickListener;
    }

    /**
     * Caches a row's name text and delete icon so recycled rows can be rebound without rebuilding.
     */
    private class ViewHolder {
        ImageView userDel;
        TextView userName;
    }

    /**
     * Shared callback type for both name taps and delete taps, passing the tapped view and its row
     * position.
     */
    public interface LoginSpinnerItemClickListener {
        void onClick(View v, int pos);
    }
}
