/*
 * Exercises the float panel's home tab and the user centre against the server's seeded data: what
 * they show, signing out from either, the real-name and phone-binding dialogs, and paging in the
 * pay log. Views are reached by their visible text or hint through find, field and tapRow, so
 * changing a label or the layout depth these helpers climb breaks the lookups. The SMS cooldown
 * outlives the dialog that started it.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.sdk.view.widgets.FloatRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Jobs 5-9: the float panel's home tab, the user centre, the real-name check, phone binding and
 * the pay log; with the rules: wrong SMS code, the 60-second cooldown, the pay log's last page.
 */
public class UserCenterTest extends SdkTestCase {

    /** Taps the row (or panel) that holds this label. */
    /** The float panel once the home tab's data is in. */
    private View openHome() {
        View panel = openPanel();
        waitFor(() -> find(panel, "猪猪币：100.00") != null);
        return panel;
    }

    /**
     * The label's parent takes the click; a label that is not on screen ends in a
     * NullPointerException rather than an assertion failure.
     */
    private void tapRow(View root, String label) {
        ((View) find(root, label).getParent()).performClick();
        idle();
    }

    /**
     * A depth-first search like find, but matching an EditText by its hint; String.valueOf turns a
     * missing hint into "null", which matches none of the hints used here.
     */
    private static EditText field(View root, String hint) {
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = field(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeTabShowsServerDataAndSwitchSignsOut() {
        View panel = openHome();
        assertNotNull(find(panel, "单日充值满500元返15%"));
        for (String cell : new String[]{"VIP等级", "RMB", "VIP1", "100元", "VIP3", "1000元"}) {
            assertNotNull(cell, find(panel, cell));
        }
        assertEquals(View.VISIBLE, ((View) find(panel, "进入乐游手游盒子").getParent()).getVisibility());

        tapRow(panel, "QQ群：123456789");
        Intent qq = shadowOf(game).getNextStartedActivity();
        assertEquals("mqq://card/show_pslcard?src_type=internal&version=1&card_type=group&uin=123456789",
                qq.getDataString());
        // With checkActivities on, starting an intent that nothing can handle throws, so the
        // second tap reaches the SDK's not-installed toast.
        shadowOf(game.getApplication()).checkActivities(true);
        tapRow(panel, "QQ群：123456789");
        assertEquals("您未安装手机版QQ或安装的版本不支持！", lastToast());

        click(panel, "切换账号");
        assertEquals("[logout]", told.toString());
        assertNull(sdk.getUserData("user_token"));
        assertNull(sdk.getUserInfo());
        assertNull(fragmentView(game));
    }

    @Test
    public void userCenterShowsUserAndClosingRefreshesHome() {
        View panel = openHome();
        // The header image opens the centre, as the "个人中心" button does.
        ((ViewGroup) find(panel, "demo").getParent().getParent()).getChildAt(0).performClick();
        View center = fragmentView(game);
        assertNotNull(find(center, "demo"));
        assertNotNull(find(center, "猪猪币：100.00"));
        assertNotNull(find(center, "未认证"));
        assertNotNull(find(center, "未绑定"));
        // Changing the money directly on the user info, with no server call, shows that closing
        // the centre redraws the home tab from that object.
        sdk.getUserInfo().setMoney("250.00");
        // Back: the first child of the title bar.
        ((ViewGroup) find(center, "个人中心").getParent()).getChildAt(0).performClick();
        idle();
        assertNotNull(find(panel, "猪猪币：250.00"));

        click(panel, "个人中心");
        click(fragmentView(game), "切换账号");
        assertEquals("[logout]", told.toString());
        assertNull(sdk.getUserData("user_token"));
        assertNull(fragmentView(game));
    }

    @Test
    public void switchHiddenWhenServerClosesLogout() {
        // closeLogout=1 is set before openHome, so the first home request already carries it.
        synchronized (server) {
            seed.getJSONObject("home").put("closeLogout", 1);
        }
        View panel = openHome();
        assertEquals(View.GONE, find(panel, "切换账号").getVisibility());
        click(panel, "个人中心");
        assertEquals(View.GONE, find(fragmentView(game), "切换账号").getVisibility());
    }

    @Test
    public void realNameCheck() {
        click(openHome(), "个人中心");
        View center = fragmentView(game);
        tapRow(center, "实名认证");
        Dialog auth = ShadowDialog.getLatestDialog();
        field(dialogView(), "请输入您的真实姓名").setText("张三");
        // Fourteen digits fail the 18-digit rule: the dialog stays open and the real-name flag
        // stays 0.
        field(dialogView(), "请输入您的身份证号").setText("11010119900307");
        click(dialogView(), "确定");
        waitFor(() -> "请输入正确的姓名和18位身份证号".equals(lastToast()));
        assertTrue(auth.isShowing());
        assertEquals(0, sdk.getUserInfo().getIsCheckReal());

        // An 18-digit number is accepted; the dialog closes and the centre shows the verified
        // label.
        field(dialogView(), "请输入您的身份证号").setText("110101199003074518");
        click(dialogView(), "确定");
        waitFor(() -> !auth.isShowing());
        assertEquals(1, sdk.getUserInfo().getIsCheckReal());
        assertNotNull(find(center, "已认证"));
    }

    @Test
    public void phoneBinding() {
        click(openHome(), "个人中心");
        View center = fragmentView(game);
        tapRow(center, "绑定手机");
        Dialog phone = ShadowDialog.getLatestDialog();
        View view = dialogView();
        field(view, "请输入手机号码").setText("13800138000");
        click(view, "获取验证码");
        // The send button's text becomes a countdown from 60 seconds; one second later it reads 59
        // and the button is disabled.
        waitFor(() -> find(view, "(60秒)") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(find(view, "(59秒)").isEnabled());

        // The server keeps the code it sent for each number, so the test types the real one.
        field(view, "短信验证码").setText(server.smsCode("13800138000"));
        click(view, "确定");
        waitFor(() -> !phone.isShowing());
        assertEquals("13800138000", sdk.getUserInfo().getTell());
        assertEquals(1, sdk.getUserInfo().getIsCheckTell());
        assertNotNull(find(center, "13800138000"));
    }

    @Test
    public void phoneBindingRefusesBadNumbersWrongCodesAndEarlyResends() {
        click(openHome(), "个人中心");
        View center = fragmentView(game);
        tapRow(center, "绑定手机");
        View view = dialogView();
        click(view, "获取验证码");
        assertEquals("请输入手机号码！", lastToast());
        field(view, "请输入手机号码").setText("2380013800");
        click(view, "获取验证码");
        assertEquals("请输入正确的手机号码！", lastToast());
        // Both refusals happen before any request, so no send time is recorded.
        assertEquals(0, sdk.getLastSMSTime());

        field(view, "请输入手机号码").setText("13800138000");
        click(view, "获取验证码");
        waitFor(() -> server.smsCode("13800138000") != null && find(view, "(60秒)") != null);
        String code = server.smsCode("13800138000");
        // This is any code other than the one sent: 111111 if the sent code happens to be 000000,
        // otherwise 000000.
        field(view, "短信验证码").setText(code.equals("000000") ? "111111" : "000000");
        click(view, "确定");
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertEquals(0, sdk.getUserInfo().getIsCheckTell());
        click(view, "取消");

        // A second dialog within 60 s sends nothing and counts down again.
        tapRow(center, "绑定手机");
        View again = dialogView();
        field(again, "请输入手机号码").setText("13800138000");
        click(again, "获取验证码");
        assertEquals("请在60秒后重新发送", lastToast());
        assertFalse(find(again, "(60秒)").isEnabled());
        assertEquals(code, server.smsCode("13800138000"));
    }

    @Test
    public void rebuildingTheGameClosesTheUserCentreDialogs() {
        View panel = openHome();
        click(panel, "充值猪猪币");
        click(panel, "个人中心");
        tapRow(fragmentView(game), "消费记录");
        // The message list is fetched from the server, so the wait covers that request before the
        // item is opened.
        click(panel, "消息");
        waitFor(() -> find(panel, "双十二充值返利活动") != null);
        ((View) find(panel, "双十二充值返利活动").getParent().getParent().getParent()).performClick();
        idle();
        // After the activity is rebuilt, none of the stacked dialogs (recharge, centre, pay log,
        // message) comes back as a shown dialog fragment.
        gameController.recreate();
        assertNull(fragmentView(gameController.get()));
    }

    @Test
    public void payLogLoadsPagesToTheEnd() {
        click(openHome(), "个人中心");
        tapRow(fragmentView(game), "消费记录");
        View page = fragmentView(game);
        // The list is the page's third child; its count includes footer views, hence the
        // subtraction.
        FloatRecyclerView list = (FloatRecyclerView) ((ViewGroup) page).getChildAt(2);
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 10);

        // A load-more that fails is asked for again by the next one.
        String address = sdk.getConfigInfo().getServerUrl();
        // An address expected to refuse connections makes the next load-more fail.
        sdk.getConfigInfo().setServerUrl("http://127.0.0.1:1/");
        // Reports items from position 3 visible, 8 at a time, out of the full count, which reaches
        // the end of the list; the idle scroll state after it triggers a load.
        list.onScroll(list, 3, 8, list.getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> find(page, "正在加载...").getVisibility() == View.GONE);
        sdk.getConfigInfo().setServerUrl(address);

        // With the address restored, an idle scroll alone retries the failed page: two more
        // records give 12, and there is no end marker yet.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 12);
        assertNull(find(page, "没有更多内容~~"));

        // Scrolling to the end again asks for the next page, which is empty: the end footer
        // appears and the count stays at 12.
        list.onScroll(list, 5, 8, list.getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> find(page, "没有更多内容~~") != null);
        TextView footer = find(page, "没有更多内容~~");
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(12, list.getCount() - list.getFooterViewsCount());
    }
}
