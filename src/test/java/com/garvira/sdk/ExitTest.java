/*
 * Drives the exit prompt through the SDK's exitGame entry point and checks what the exit listener
 * is told and whether the floating ball stays attached. The first test runs cancel and then
 * confirm on one activity. The second rebuilds the activity while the prompt is open, and finally
 * clears GameSDK's static instance so that a rebuilt prompt finds no listener and closes.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garvira.sdk.view.FloatView;

import org.junit.Test;

import java.lang.reflect.Field;

/** Job 16: the exit prompt. */
public class ExitTest extends SdkTestCase {

    @Test
    public void cancelKeepsTheBallAndConfirmRemovesIt() {
        sdk.showFloatingView(game);
        idle();
        FloatView ball = FloatView.getInstance(game);
        assertTrue(ball.isAttachedToWindow());

        // Cancel must close the prompt, report exitCancel and leave the ball attached; told keeps
        // every callback in order, so the later check sees both entries.
        sdk.exitGame(game, exitListener);
        View prompt = fragmentView(game);
        assertNotNull(find(prompt, "是否退出游戏？"));
        click(prompt, "取消");
        assertNull(fragmentView(game));
        assertEquals("[exitCancel]", told.toString());
        assertTrue(ball.isAttachedToWindow());

        sdk.exitGame(game, exitListener);
        // Confirm is the only path that detaches the ball, which is why the attached check flips
        // to false only after this click.
        click(fragmentView(game), "确定");
        assertNull(fragmentView(game));
        assertEquals("[exitCancel, exit]", told.toString());
        assertFalse(ball.isAttachedToWindow());
        // The removed ball, still cached, can be asked to show without failing.
        ball.show();
        assertFalse(ball.isAttachedToWindow());
    }

    @Test
    public void aRebuiltPromptStillWorks() throws Exception {
        sdk.exitGame(game, exitListener);
        // Recreating while the prompt is up checks that the rebuilt prompt still reaches the same
        // listener, so its buttons report exactly as before.
        gameController.recreate();
        click(fragmentView(gameController.get()), "取消");
        assertNull(fragmentView(gameController.get()));
        sdk.exitGame(gameController.get(), exitListener);
        gameController.recreate();
        click(fragmentView(gameController.get()), "确定");
        assertNull(fragmentView(gameController.get()));
        assertEquals("[exitCancel, exit]", told.toString());

        // After the game's process restarts, no listener waits: the prompt closes.
        sdk.exitGame(gameController.get(), exitListener);
        // Setting the private static instance field to null through reflection leaves no SDK
        // object holding the listener, so the prompt rebuilt by recreate must close instead of
        // waiting.
        Field instance = GameSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        gameController.recreate();
        assertNull(fragmentView(gameController.get()));
    }
}
