/*
 * A ListView that asks a listener for more rows when scrolling stops near the end of the list.
 * onScroll keeps canLoadMore current, and onScrollStateChanged acts on it once scrolling goes
 * idle. The owner calls loadMoreComplete after appending rows, or noMoreData once there is nothing
 * left to fetch. The footer TextView shows the loading or end-of-list message.
 */
package com.garvira.sdk.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.sdk.common.Constants;

public class FloatRecyclerView extends ListView implements AbsListView.OnScrollListener {
    private float mLastY = -1;
    private Context mContext;
    private TextView mFootView;
    /**
     * This flag blocks repeated load requests until loadMoreComplete clears it.
     */
    private boolean isLoading;
    private boolean isNoMore = false;
    private LoadingListener mLoadingListener;
    private boolean canLoadMore = false;

    public FloatRecyclerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        mFootView = new TextView(mContext);
        mFootView.getPaint().setFakeBoldText(true);
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setText("正在加载...");
        mFootView.setTextColor(Constants.COLOR_COMMON_TEXT);
        mFootView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        mFootView.setVisibility(GONE);
        setCacheColorHint(Color.TRANSPARENT);
        addFooterView(mFootView);
        setOnScrollListener(this);
    }

    public void loadMoreComplete() {
        isLoading = false;
        mFootView.setVisibility(View.GONE);
    }

    public void noMoreData() {
        isNoMore = true;
        mFootView.setVisibility(View.VISIBLE);
        mFootView.setText("没有更多内容~~");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //停止滑动且已到底部时，加载更多
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading && !isNoMore && canLoadMore) {
            // The flag and footer are set before the callback, so later idle events are ignored
            // until loadMoreComplete runs. setLoadingListener must have been called before this
            // point.
            isLoading = true;
            mFootView.setVisibility(View.VISIBLE);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer view. For example, first 5, visible 4 and total 10
        // give lastItem 10 >= 10, so the flag is true even though the footer at index 9 is not yet
        // on screen.
        int lastItem = firstVisibleItem + visibleItemCount + 1;
        canLoadMore = lastItem >= totalItemCount; //滑到底部后，canLoadMore为true
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    public interface LoadingListener {
        public void onLoadMore();
    }
}
