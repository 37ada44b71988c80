/*
 * Robolectric tests for sub-account upkeep on the account page. Each test signs in with login,
 * finds views by their visible text, taps them, and lets the main looper run through idle or
 * waitFor until the server's replies have been handled. Account data lives in the shared seed,
 * which the tests edit or read under the server lock, both to set up a full list and to check what
 * the server kept. Refusals are checked by their toast and by the list and dialogs staying as they
 * were.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Job 2: sub-account upkeep in AccountDialog (add, rename, help, box links), and its rules: a
 * nickname over 8 characters and the 11th sub-account are refused.
 */
public class AccountUpkeepTest extends SdkTestCase {

    @Test
    public void addRenameAndHelp() {
        // The seeded user starts with two sub-accounts, so one add brings the number of 【修改】
        // buttons, one per row, to three.
        View page = fragmentView(login("123456"));
        click(page, "【新增小号】");
        assertNotNull(find(dialogView(), "是否确定建新小号？"));
        click(dialogView(), "确定");
        waitFor(() -> find(page, "小号3") != null);
        assertEquals(3, findAll(page, "【修改】").size());

        // The first edit button belongs to 小号1. Its dialog opens with the current nickname in the
        // field that is then overwritten.
        findAll(page, "【修改】").get(0).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        find(dialogView(), "小号1").setText("主力号");
        click(dialogView(), "确定");
        // The dialog closes only after the server's reply. The idle() after it lets the list
        // redraw before the checks.
        waitFor(() -> !edit.isShowing());
        idle();
        assertNotNull(find(page, "主力号"));
        // The old name must be gone, which shows the row was renamed in place rather than a new
        // one added.
        assertNull(find(page, "小号1"));

        // Help icon: the image next to "【新增小号】".
        ((ViewGroup) find(page, "【新增小号】").getParent()).getChildAt(1).performClick();
        idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialogView(), "关于小号"));
        click(dialogView(), "我知道了");
        assertFalse(help.isShowing());
    }

    @Test
    public void refusedNicknameAndEleventhSubAccount() throws InterruptedException {
        // The seed is changed under the server lock. The loop runs i from 3 to 10, adding eight
        // sub-accounts, which makes ten with the two seeded.
        synchronized (server) {
            for (int i = 3; i <= 10; i++) {
                subs().add(JSONObject.parseObject("{\"suid\":" + i + ",\"snickname\":\"小号" + i
                        + "\",\"sdkToken\":\"sub-token-" + i + "\"}"));
            }
        }
        View page = fragmentView(login("123456"));
        waitFor(() -> findAll(page, "【修改】").size() == 10);
        click(page, "【新增小号】");
        // A refused add changes nothing that waitFor could watch, so this call waits for the
        // request threads themselves before the counts are checked.
        clickAndSettle(dialogView(), "确定");
        assertEquals(10, subs().size());
        assertEquals(10, findAll(page, "【修改】").size());
        // A refused add must not leave the add button dead.
        synchronized (server) {
            // remove(9) drops the tenth entry and leaves nine, so the next add must succeed and
            // bring the count back to ten.
            subs().remove(9);
        }
        click(page, "【新增小号】");
        click(dialogView(), "确定");
        waitFor(() -> subs().size() == 10);

        findAll(page, "【修改】").get(1).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Nine characters, one over the limit of eight.
        find(dialogView(), "小号2").setText("一二三四五六七八九");
        click(dialogView(), "确定");
        waitFor(() -> "小号昵称不能超过8个字符".equals(lastToast()));
        // A refused rename keeps the dialog open and leaves the old name in the list.
        assertTrue(edit.isShowing());
        assertNotNull(find(page, "小号2"));
    }

    private JSONArray subs() {
        synchronized (server) {
            // This is the subAccounts array of the first seeded user, read under the same lock as
            // the edits above.
            return seed.getJSONArray("users").getJSONObject(0).getJSONArray("subAccounts");
        }
    }

    /** Taps, then waits until the HTTP threads started from here have ended and their replies ran. */
    private void clickAndSettle(View root, String text) throws InterruptedException {
        // Threads alive before the tap. Any thread seen afterwards is treated as started by the
        // tap.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        click(root, text);
        boolean joined = true;
        while (joined) {
            joined = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // before.add is true only for a thread not seen yet, so each new non-daemon thread
                // is joined once. The loop repeats after idle() because replies handled there may
                // start more threads. It ends only after a pass that finds no new thread.
                if (before.add(thread) && !thread.isDaemon()) {
                    // Waits at most ten seconds per thread.
                    thread.join(10000);
                    joined = true;
                }
            }
            idle();
        }
    }

    @Test
    public void boxLinksOpenTheAppOrTheUrl() {
        GameSDKActivity activity = login("123456");
        View page = fragmentView(activity);
        // The label is not clickable itself: a tap on it lands on the top bar around it.
        ((View) find(page, "官网").getParent()).performClick();
        // The box app is not installed yet, so the tap falls back to a VIEW intent for the
        // download page.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://box.garvira.example/download", view.getDataString());

        PackageInfo box = new PackageInfo();
        box.packageName = "com.garvira.box";
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Registers the box package with a launcher activity, so the package manager can produce a
        // launch intent for it.
        pm.installPackage(box);
        ComponentName main = new ComponentName("com.garvira.box", "com.garvira.box.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        click(page, "【领取首充】");
        Intent launch = shadowOf(activity).getNextStartedActivity();
        // Once the package is installed, the tap starts the app's launcher activity instead of
        // opening the link.
        assertEquals(main, launch.getComponent());
    }
}
