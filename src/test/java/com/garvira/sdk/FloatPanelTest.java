/*
 * Exercises the floating ball and the float panel it opens: showing and hiding, snapping a drag to
 * an edge and saving that position, switching tabs, the hide prompt with its never-ask-again box,
 * and bringing the ball back by turning the phone face down. Touches go straight to the ball's
 * image view through touch and dragTo. faceDown feeds accelerometer readings through Robolectric's
 * sensor shadow, and each sensor test adds an accelerometer before the ball is shown.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garvira.sdk.common.SPModel;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.FloatView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 3 and 4: the floating ball and the float panel. */
public class FloatPanelTest extends SdkTestCase {

    private FloatView ball() {
        return FloatView.getInstance(game);
    }

    /**
     * Builds a single-pointer event whose down time and event time are both the current uptime,
     * dispatches it to the ball's image, then recycles it because MotionEvent.obtain takes events
     * from a shared pool.
     */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ballImage().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Every drag starts at (10, 10) and releases at the target, so the target x alone decides
     * which edge the assertions expect.
     */
    private void dragTo(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void ballShowsHidesAndOpensThePanel() {
        // Opening the panel sets the ball to GONE; the collapse button 收起 brings it back and
        // removes the panel fragment.
        View panel = openPanel();
        assertEquals(View.GONE, ball().getVisibility());
        assertNotNull(panel);
        click(panel, "收起");
        assertEquals(View.VISIBLE, ball().getVisibility());
        assertTrue(fragmentView(game) == null);

        sdk.hideFloatingView(game);
        assertEquals(View.GONE, ball().getVisibility());
        sdk.showFloatingView(game);
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    public void dragSnapsToTheNearerEdgeIsSavedAndCollapses() {
        sdk.showFloatingView(game);
        int width = game.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball().getLayoutParams();

        // Three quarters of the width lies right of centre, so x snaps to width; width / 2 - 20
        // lies left of centre, so x snaps to 0. In both cases the saved pair is {x, y}, matching
        // the layout params.
        dragTo(width * 3 / 4, 200);
        assertEquals(width, params.x);
        assertArrayEquals(new int[]{width, params.y}, SPModel.getFloatViewPosition(game));

        dragTo(width / 2 - 20, 300);
        assertEquals(0, params.x);
        assertArrayEquals(new int[]{0, params.y}, SPModel.getFloatViewPosition(game));
        // A drag is not a tap: no panel.
        assertNull(fragmentView(game));

        // Three seconds after the release it collapses to half its width at the edge.
        int collapsed = Utils.dip2px(game, 21);
        // The collapsed width is 21 dp converted to pixels; waitFor polls until the delayed
        // collapse has run.
        waitFor(() -> ballImage().getLayoutParams().width == collapsed);
    }

    @Test
    public void tabsSwitchTheirPages() {
        View panel = openPanel();
        // The balance text appears only once the home page data has loaded, so the tab loop waits
        // for it before clicking.
        waitFor(() -> find(panel, "猪猪币：100.00") != null);
        // Each pair is a tab label and a text found only on that tab's page; ending on 首页 also
        // proves the home page comes back.
        String[][] tabs = {{"开服", "已经开服"}, {"礼包", "暂时没有礼包哦~"}, {"消息", "没有更多消息哦~"}, {"客服", "客服中心"}, {"首页", "个人中心"}};
        View previous = pageOf(panel, "个人中心");
        for (String[] tab : tabs) {
            click(panel, tab[0]);
            View page = pageOf(panel, tab[1]);
            assertTrue(tab[0], page.isShown());
            assertFalse(tab[0], previous.isShown());
            previous = page;
        }
    }

    @Test
    public void rebuildingTheGameClosesThePanel() {
        click(openPanel(), "客服");
        gameController.recreate();
        assertNull(fragmentView(gameController.get()));
    }

    /** The tab page (a child of the panel's page container) that holds this text. */
    private View pageOf(View panel, String text) {
        View view = find(panel, text);
        assertNotNull(text, view);
        // Climbs parents until the next one is a FrameLayout, so the found view must sit under
        // such a container, as the panel's page container is.
        while (!(view.getParent() instanceof android.widget.FrameLayout)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void hidingAsksFirstThenHidesForGoodAndTurningThePhoneShowsItAgain() {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager starts with no sensors; adding an accelerometer makes
        // getDefaultSensor in faceDown return one to send events from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        View panel = openPanel();
        // The button label holds a line break, so the text matched here must include it.
        click(panel, "隐藏\n悬浮球");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The tick box is the row holding the text.
        ((View) find(ask.getWindow().getDecorView(), "不再显示").getParent()).performClick();
        // With 不再显示 ticked, confirming closes the prompt and the panel, hides the ball, and saves
        // both isFloatShow false and isAutoHide true.
        click(ask.getWindow().getDecorView(), "隐藏");
        assertFalse(ask.isShowing());
        assertNull(fragmentView(game));
        assertEquals(View.GONE, ball().getVisibility());
        assertFalse(SPModel.isFloatShow(game));
        assertTrue(SPModel.isAutoHide(game));

        // Face down shows the hidden ball, face up leaves it visible, and face down again hides
        // it, so only the face-down reading toggles.
        faceDown(sensors, true);
        assertEquals(View.VISIBLE, ball().getVisibility());
        faceDown(sensors, false);
        assertEquals(View.VISIBLE, ball().getVisibility());
        faceDown(sensors, true);
        assertEquals(View.GONE, ball().getVisibility());
    }

    @Test
    public void closingTheHidePromptWithBackStopsItsFlip() throws InterruptedException {
        click(openPanel(), "隐藏\n悬浮球");
        Dialog ask = ShadowDialog.getLatestDialog();
        // The flip image is the second child of the row that holds the hint text.
        ImageView flip = (ImageView) ((ViewGroup) find(ask.getWindow().getDecorView(), "翻一翻隐藏/显示小图标").getParent()).getChildAt(1);
        Drawable first = flip.getDrawable();
        // Waiting for one drawable swap proves the flip animation is running before Back is
        // pressed.
        waitFor(() -> flip.getDrawable() != first);
        ask.onBackPressed();
        idle();
        assertFalse(ask.isShowing());
        Drawable last = flip.getDrawable();
        // After 1.6 seconds of real time and an idle, any still-scheduled flip would have swapped
        // the drawable, so assertSame shows that Back stopped it.
        Thread.sleep(1600);
        idle();
        assertSame(last, flip.getDrawable());
    }

    @Test
    public void aBallHiddenInAnEarlierRunComesBackWhenThePhoneTurns() {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Saving isFloatShow as false before the ball exists is what an earlier run's hide leaves
        // behind, so showFloatingView keeps the ball GONE.
        SPModel.setFloatShow(game, false);
        sdk.showFloatingView(game);
        assertEquals(View.GONE, ball().getVisibility());
        faceDown(sensors, true);
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    private void faceDown(SensorManager sensors, boolean down) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The z value is -9.8 for face down and +9.8 for face up; the timestamp comes from
        // elapsedRealtimeNanos, the clock sensor events use.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(SystemClock.elapsedRealtimeNanos())
                .setValues(new float[]{0, 0, down ? -9.8f : 9.8f}).build());
        idle();
    }

    @Test
    public void withNeverAskAgainTickedHidingDoesNotAsk() {
        // With autoHide already saved, the hide button acts at once: the latest dialog is still
        // the one from before the click, so no prompt opened.
        SPModel.setAutoHide(game, true);
        View panel = openPanel();
        Dialog before = ShadowDialog.getLatestDialog();
        click(panel, "隐藏\n悬浮球");
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertNull(fragmentView(game));
        assertEquals(View.GONE, ball().getVisibility());
        assertFalse(SPModel.isFloatShow(game));
    }
}
