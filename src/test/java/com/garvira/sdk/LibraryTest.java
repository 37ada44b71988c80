/*
 * Checks library pieces on their own, without the SDK's entry points: TipToast's text and gravity
 * rules, ProgressDialogUtil's single dialog, the saved-account and news adapters, the dialog
 * widgets' settings, FloatScrollView's intercept rule, FloatRecyclerView's load-more state, and
 * the float panel shown directly on an activity. Most tests build their views by hand against the
 * game activity and drive them with direct calls and clicks instead of real touch input.
 */
package com.garvira.sdk;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvira.sdk.bean.FloatMessageInfoBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.ProgressDialogUtil;
import com.garvira.sdk.view.FloatView;
import com.garvira.sdk.view.TipToast;
import com.garvira.sdk.view.adapter.FragmentHomeMessageAdapter;
import com.garvira.sdk.view.adapter.LoginSpinnerAdapter;
import com.garvira.sdk.view.widgets.DialogEditText;
import com.garvira.sdk.view.widgets.DialogLayoutInput;
import com.garvira.sdk.view.widgets.DialogTabRadio;
import com.garvira.sdk.view.widgets.DialogTitleText;
import com.garvira.sdk.view.widgets.FloatRecyclerView;
import com.garvira.sdk.view.widgets.FloatScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 18-23 and 24: the library pieces a caller uses directly (TipToast, ProgressDialogUtil, the
 * saved-account and news adapters, the dialog widgets) and the float panel shown on its own.
 */
public class LibraryTest extends SdkTestCase {

    @Test
    public void tipToastShowsTextCentredOrAtTopAndHidesJavaErrors() {
        TipToast toast = TipToast.getToast(game);
        toast.show("已复制");
        assertEquals("已复制", lastToast());
        // A plain show call centres the toast.
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        toast.show(android.R.string.ok);
        assertEquals(game.getString(android.R.string.ok), lastToast());
        // An empty text and a string naming a Java exception are both shown as SERVER ERROR, so
        // neither reaches the player as it is.
        toast.show("");
        assertEquals("SERVER ERROR", lastToast());
        toast.showAtTop("java.net.SocketTimeoutException");
        assertEquals("SERVER ERROR", lastToast());
        // showAtTop also accepts a resource id, shows that string, and places the toast with TOP
        // gravity.
        toast.showAtTop(android.R.string.cancel);
        assertEquals(game.getString(android.R.string.cancel), lastToast());
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void progressDialogShowsUpdatesAndStops() {
        // An empty message falls back to 加载中..., which is the title found below.
        ProgressDialogUtil.startLoad(game, "");
        idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // The title view is kept so the update can be checked as a change to the same view.
        TextView title = find(first.getWindow().getDecorView(), "加载中...");
        assertNotNull(title);
        ProgressDialogUtil.UpdateMsg("下载中 50%");
        idle();
        assertEquals("下载中 50%", title.getText().toString());

        // A second start replaces the dialog: the first goes, the new one stays.
        ProgressDialogUtil.startLoad(game, "支付中");
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        // Only one progress dialog is live at a time: starting again dismisses the first one.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertNotNull(find(second.getWindow().getDecorView(), "支付中"));

        ProgressDialogUtil.stopLoad();
        idle();
        assertFalse(second.isShowing());
        // With no dialog showing, an update has nothing to change.
        ProgressDialogUtil.UpdateMsg("下载中 80%");
        idle();
    }

    @Test
    public void savedAccountRowsReportTheirPositions() {
        // A row shows only the text before the bar as its name, as demo on the first row shows,
        // and the final 使用其他账号 entry is a plain option.
        LoginSpinnerAdapter adapter = new LoginSpinnerAdapter(game,
                Arrays.asList("demo|123456", "guest|abc", "使用其他账号"));
        List<String> taps = new ArrayList<>();
        adapter.setItemClickListener((v, pos) -> taps.add("item " + pos));
        adapter.setDeleteListener((v, pos) -> taps.add("delete " + pos));
        FrameLayout parent = new FrameLayout(game);
        // Child 0 of a row is the name and child 1 the delete icon; both listeners receive
        // position 0 for this row.
        ViewGroup first = (ViewGroup) adapter.getView(0, null, parent);
        TextView name = (TextView) first.getChildAt(0);
        assertEquals("demo", name.getText().toString());
        assertEquals(View.VISIBLE, first.getChildAt(1).getVisibility());
        name.performClick();
        first.getChildAt(1).performClick();

        // The same row reused for the last entry: centred, no delete icon, reports position 2.
        ViewGroup last = (ViewGroup) adapter.getView(2, first, parent);
        assertEquals("使用其他账号", name.getText().toString());
        assertEquals(Gravity.CENTER, name.getGravity());
        assertEquals(View.GONE, last.getChildAt(1).getVisibility());
        name.performClick();
        assertEquals("[item 0, delete 0, item 2]", taps.toString());
    }

    @Test
    public void newsRowsAreTaggedByType() {
        // A news type of 0 is tagged 攻略 in blue and a type of 1 is tagged 活动 in red.
        FragmentHomeMessageAdapter adapter = new FragmentHomeMessageAdapter(game,
                Arrays.asList(news("0", "新手攻略"), news("1", "开服活动")));
        FrameLayout parent = new FrameLayout(game);
        ViewGroup guide = (ViewGroup) adapter.getView(0, null, parent);
        ViewGroup event = (ViewGroup) adapter.getView(1, null, parent);
        assertNotNull(find(guide, "新手攻略"));
        assertEquals(Constants.COLOR_COMMON_BLUE, tagColor(find(guide, "攻略")));
        assertEquals(Constants.COLOR_COMMON_RED, tagColor(find(event, "活动")));
        // A click made before any listener is set must not fail and is not recorded; only the
        // later click counts, which gives [1].
        event.performClick();
        List<Integer> taps = new ArrayList<>();
        adapter.setOnItemClickListener((item, position) -> taps.add(position));
        event.performClick();
        assertEquals("[1]", taps.toString());
    }

    private static FloatMessageInfoBean news(String type, String title) {
        FloatMessageInfoBean bean = new FloatMessageInfoBean();
        bean.setNewsType(type);
        bean.setTitle(title);
        return bean;
    }

    private static int tagColor(TextView tag) {
        // The tag's background is a GradientDrawable, and its fill colour is read as the colour
        // list's default.
        return ((GradientDrawable) tag.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void dialogWidgetsKeepTheirPromises() {
        // Tabs: unique ids for the group, and the icon follows the checked state.
        RadioGroup tabs = new RadioGroup(game);
        StateListDrawable homeIcon = AResource.tabBottom1();
        DialogTabRadio home = new DialogTabRadio(game, "首页", homeIcon, true);
        DialogTabRadio pack = new DialogTabRadio(game, "礼包", AResource.tabBottom3(), false);
        tabs.addView(home);
        tabs.addView(pack);
        // A RadioGroup tells its buttons apart by id, so each tab needs a distinct one.
        assertNotEquals(home.getId(), pack.getId());
        assertTrue(home.isChecked());
        // Index 1 of getCompoundDrawables is the top drawable; getCurrent gives the entry chosen
        // for the present state, compared with the checked-state entry of the same
        // StateListDrawable.
        assertSame(icon(homeIcon, android.R.attr.state_checked), home.getCompoundDrawables()[1].getCurrent());
        pack.performClick();
        assertEquals(pack.getId(), tabs.getCheckedRadioButtonId());
        assertFalse(home.isChecked());
        assertSame(icon(homeIcon, 0), home.getCompoundDrawables()[1].getCurrent());

        // No full-screen keyboard in landscape; inputs sit in a row; titles are centred.
        assertTrue((new DialogEditText(game).getImeOptions() & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0);
        assertEquals(LinearLayout.HORIZONTAL, new DialogLayoutInput(game).getOrientation());
        assertEquals(Gravity.CENTER, new DialogTitleText(game).getGravity());

        // The scroll view takes a vertical drag but leaves a mainly horizontal one to its children.
        FloatScrollView scroll = new FloatScrollView(game);
        View content = new View(game);
        // Content 2000 pixels tall in a 200-pixel viewport gives the view room to scroll, so
        // interception depends only on direction.
        content.setMinimumHeight(2000);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 200);
        // Worked: a move of (80, 40) is mainly horizontal and is left to the children; (10, 60) is
        // mainly vertical and is intercepted.
        assertFalse(drag(scroll, 80, 40));
        assertTrue(drag(scroll, 10, 60));
    }

    private static Drawable icon(StateListDrawable drawable, int state) {
        // A state of 0 stands for the empty state set, which selects the default entry.
        int[] states = state == 0 ? new int[0] : new int[]{state};
        return drawable.getStateDrawable(drawable.findStateDrawableIndex(states));
    }

    /** Whether the scroll view intercepts a drag by (dx, dy) from (50, 50). */
    private static boolean drag(FloatScrollView scroll, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // The result of the down event is ignored; it only sets the start point at (50, 50) for
        // the move that follows.
        scroll.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        return scroll.onInterceptTouchEvent(
                MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
    }

    @Test
    public void recyclerViewLoadsMoreOnlyWhenIdleAtTheBottom() {
        FloatRecyclerView list = new FloatRecyclerView(game);
        list.setAdapter(new ArrayAdapter<>(game, android.R.layout.simple_list_item_1, new String[]{"1", "2"}));
        // getAdapter returns an adapter whose row after the two items is the footer TextView.
        TextView footer = (TextView) list.getAdapter().getView(2, null, list);
        int[] loads = new int[1];
        list.setLoadingListener(() -> loads[0]++);
        // onScroll takes first visible, visible count and total: 0 + 4 of 20 is not the bottom, so
        // going idle loads nothing.
        list.onScroll(list, 0, 4, 20);
        list.onScrollStateChanged(list, SCROLL_STATE_IDLE);
        assertEquals(0, loads[0]);
        // 16 + 4 = 20 reaches the total, but a fling does not load; only the idle state that
        // follows does, and it shows the loading footer.
        list.onScroll(list, 16, 4, 20);
        list.onScrollStateChanged(list, SCROLL_STATE_FLING);
        assertEquals(0, loads[0]);
        list.onScrollStateChanged(list, SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("正在加载...", footer.getText().toString());
        list.onScrollStateChanged(list, SCROLL_STATE_IDLE);
        assertEquals("no second load while one runs", 1, loads[0]);
        list.loadMoreComplete();
        assertEquals(View.GONE, footer.getVisibility());

        // More rows came: back at the top, stopping there asks for nothing.
        list.onScroll(list, 0, 4, 30);
        list.onScrollStateChanged(list, SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);

        // 26 + 4 = 30 is the bottom, but noMoreData first switches the footer to its end text and
        // blocks any further load.
        list.onScroll(list, 26, 4, 30);
        list.noMoreData();
        list.onScrollStateChanged(list, SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("没有更多内容~~", footer.getText().toString());
    }

    @Test
    public void floatPanelOnItsOwnFinishesItsActivityWhenClosed() {
        enterGame();
        // Showing the panel straight on the game's fragment manager ties it to that activity, and
        // closing it with 收起 finishes the activity.
        FloatView.getInstance(game).showMainDialog(game, game.getFragmentManager());
        View panel = fragmentView(game);
        waitFor(() -> find(panel, "猪猪币：100.00") != null);
        assertFalse(game.isFinishing());
        click(panel, "收起");
        assertTrue(game.isFinishing());

        // Again from a second activity: the panel's dialogs open there.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // The FloatView built for game shows the panel on second, and opening 个人中心 there puts its
        // page in second's fragment manager, where 未认证 is found.
        FloatView.getInstance(game).showMainDialog(second, second.getFragmentManager());
        View again = fragmentView(second);
        waitFor(() -> find(again, "猪猪币：100.00") != null);
        click(again, "个人中心");
        assertNotNull(find(fragmentView(second), "未认证"));
    }
}
