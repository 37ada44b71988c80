/*
 * Covers signing in through the SDK's own activity, where the account page offers the main account
 * and its sub-accounts, and signing out from the SDK or from that page. Each case checks up to
 * three things: what the game's login listener heard (recorded in told), the saved session values
 * read back with getUserData, and whether the SDK activity finishes. In these cases sign-in
 * reports code 11 whichever account is chosen.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 17: sign-in with the sub-account choice, and sign-out. */
public class SignInTest extends SdkTestCase {

    @Test
    public void enteringWithASubAccountSwitchesTheSession() {
        GameSDKActivity activity = login("123456");
        View page = fragmentView(activity);
        assertNotNull(find(page, "demo"));
        assertNotNull(find(page, "新注册账号可领取6元首充红包，可在游戏盒子的任意游戏中使用。"));
        // There are two enter buttons, one per sub-account row; index 1 is used below and yields
        // suid 2.
        assertEquals(2, findAll(page, "进入游戏  >>").size());

        findAll(page, "进入游戏  >>").get(1).performClick();
        idle();
        assertEquals("[loginSuccess 11]", told.toString());
        // Choosing a sub-account swaps the session to it: its id is saved, and the user info takes
        // its token and uid.
        assertEquals("2", sdk.getUserData("account_suid"));
        assertEquals("sub-token-2", sdk.getUserInfo().getSdkToken());
        assertEquals(2, sdk.getUserInfo().getUid());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRebuiltSdkPageStillOffersTheAccounts() {
        sdk.login(game, "demo", "123456", loginListener);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        ActivityController<GameSDKActivity> controller = Robolectric.buildActivity(GameSDKActivity.class, started[0]).setup();
        waitFor(() -> find(fragmentView(controller.get()), "小号1") != null);
        // The wait after recreate checks that the rebuilt activity lists the sub-accounts again
        // before one is picked.
        controller.recreate();
        waitFor(() -> find(fragmentView(controller.get()), "小号1") != null);
        findAll(fragmentView(controller.get()), "进入游戏  >>").get(0).performClick();
        idle();
        assertEquals("[loginSuccess 11]", told.toString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void mainAccountButtonKeepsTheMainAccount() {
        // An earlier run of the game left its sub-account in the saved session.
        sdk.setUserData("account_suid", "2");
        sdk.setUserData("account_snickname", "小号2");
        sdk.setUserData("account_sdk_token", "sub-token-2");
        GameSDKActivity activity = login("123456");
        View page = fragmentView(activity);
        click(page, "主号登录");
        assertEquals(View.VISIBLE, find(page, "（不建议）直接登录游戏 >>").getVisibility());
        click(page, "（不建议）直接登录游戏 >>");
        assertEquals("[loginSuccess 11]", told.toString());
        // Entering as the main account removes the leftover sub-account values set above, and the
        // uid is the main account's 10001.
        assertNull(sdk.getUserData("account_suid"));
        assertNull(sdk.getUserData("account_snickname"));
        assertNull(sdk.getUserData("account_sdk_token"));
        assertEquals(10001, sdk.getUserInfo().getUid());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndOpensNothing() {
        sdk.login(game, "demo", "654321", loginListener);
        // The toast text comes from the server's reply; nothing else changes: no activity is
        // started, no token is saved, and the listener is not called.
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(sdk.getUserData("user_token"));
        assertTrue(told.isEmpty());
    }

    @Test
    public void signOutClearsTheSessionAndTheGameCanSignInAgain() {
        GameSDKActivity activity = login("123456");
        findAll(fragmentView(activity), "进入游戏  >>").get(0).performClick();
        idle();
        told.clear();

        sdk.logout();
        // logout reports to the listener and clears the token, the sub-account id and the user
        // info.
        assertEquals("[logout]", told.toString());
        assertNull(sdk.getUserData("user_token"));
        assertNull(sdk.getUserData("account_suid"));
        assertNull(sdk.getUserInfo());

        // Again, signing out this time from AccountDialog's own switch button.
        activity = login("123456");
        assertEquals("token-demo", sdk.getUserData("user_token"));
        click(fragmentView(activity), "切换账号");
        // The switch button signs out as logout does, adding a second entry, and it also closes
        // the SDK activity.
        assertEquals("[logout, logout]", told.toString());
        assertNull(sdk.getUserData("user_token"));
        assertTrue(activity.isFinishing());
    }
}
