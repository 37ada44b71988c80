package com.garvira.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvira.sdk.bean.ConfigInfo;
import com.garvira.sdk.interfaces.ExitGameListener;
import com.garvira.sdk.interfaces.LoginListener;
import com.garvira.sdk.interfaces.PayListener;
import com.garvira.sdk.view.FloatView;
import com.garvira.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SDK as a game does: the stand-in platform server on loopback, a game activity, and
 * GameSDK initialised with the server's address. Records what the SDK tells the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /**
     * Started anew for each test and stopped in stopServer().
     */
    protected PlatformServer server;
    /** The stand-in's state, seeded from stubs/data.json; change it while holding the server. */
    protected JSONObject seed;
    /** The game's activity, under a controller so a test can leave it and return. */
    protected ActivityController<Activity> gameController;
    protected Activity game;
    protected GameSDK sdk;
    /** What the SDK told the game, in order. */
    protected final List<String> told = new ArrayList<>();

    protected final LoginListener loginListener = new LoginListener() {
        @Override
        public void loginSuccess(int code) {
            told.add("loginSuccess " + code);
        }

        @Override
        public void logoutSuccess() {
            told.add("logout");
        }
    };

    protected final PayListener payListener = new PayListener() {
        @Override
        public void paySuccess(int code, String message, String cpOrderID) {
            told.add("paySuccess " + code + " " + message + " " + cpOrderID);
        }

        @Override
        public void payGoBack() {
            told.add("payGoBack");
        }
    };

    protected final ExitGameListener exitListener = new ExitGameListener() {
        @Override
        public void onSuccess() {
            told.add("exit");
        }

        @Override
        public void onCancel() {
            told.add("exitCancel");
        }
    };

    @Before
    public void startSdk() throws Exception {
        // Robolectric keeps static fields between tests: each test is a fresh process here.
        for (String name : new String[]{"com.garvira.sdk.GameSDK", "com.garvira.sdk.view.FloatView",
                "com.garvira.sdk.view.TipToast", "com.garvira.sdk.center.SensorLocator"}) {
            // Each listed class must declare a static field named instance. Otherwise
            // getDeclaredField throws and every test fails in setup.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            // Clears the static singleton, so getInstance below builds a new one for this test.
            field.set(null, null);
        }
        // seed is the same object the server answers from, so a test can change the server's
        // answers through it.
        seed = PlatformServer.readSeed("stubs/data.json");
        server = new PlatformServer(seed);
        // The server starts first because init needs its address.
        String address = server.start();
        // setup() takes the activity to resumed, which returnFromPayApp's pause().resume() relies
        // on.
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
        sdk = GameSDK.getInstance(game);
        ConfigInfo config = new ConfigInfo();
        config.setAppID(1001);
        config.setCoopID(1);
        config.setServerUrl(address);
        sdk.init(config);
    }

    @After
    public void stopServer() {
        // Stops each test's server before the next test starts its own.
        server.stop();
    }

    protected interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds, while the HTTP thread answers. */
    protected void waitFor(Condition condition) {
        // A wall-clock deadline of 10 s. The looper is idled on each round because queued
        // main-thread work only runs when it is idled. The 10 ms sleep leaves time for the HTTP
        // thread to answer.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so a condition that is already true still lets pending work
            // run once.
            if (condition.met()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as the seed's user and returns the SDK's own activity, showing AccountDialog. */
    protected GameSDKActivity login(String password) {
        sdk.login(game, "demo", password, loginListener);
        // A one-element array lets the lambda keep the Intent. getNextStartedActivity removes it
        // from the queue, so it can only be read once.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        // The started activity is built by hand from the SDK's Intent.
        GameSDKActivity activity = Robolectric.buildActivity(GameSDKActivity.class, started[0]).setup().get();
        // The account list arrives from the server, so this waits until a sub-account's row is
        // shown.
        waitFor(() -> find(fragmentView(activity), "小号1") != null);
        return activity;
    }

    /** Signs in and enters the game with the main account. */
    protected void enterGame() {
        GameSDKActivity activity = login("123456");
        click(fragmentView(activity), "（不建议）直接登录游戏 >>");
        idle();
        // Cleared so tests see only what the SDK reports after entering.
        told.clear();
    }

    /** The floating ball's image, which takes the taps and drags. */
    protected View ballImage() {
        // Relies on the ball's layout: the first child of the ball's first child.
        return ((ViewGroup) FloatView.getInstance(game).getChildAt(0)).getChildAt(0);
    }

    /** Signs in, shows the floating ball and taps it: the float panel. */
    protected View openPanel() {
        enterGame();
        sdk.showFloatingView(game);
        ballImage().performClick();
        idle();
        // The panel is the newest dialog fragment in the game activity.
        return fragmentView(game);
    }

    /** The view of the newest plain dialog (AlertDialog). */
    protected static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The system WebView inside a page (the X5 WebView wraps it). */
    protected static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        // The instanceof test in the loop condition lets a view that is not a group fall through
        // to null without a cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Tells a page's client that a load failed: the page itself, or one of its images. */
    protected static void failLoad(WebView web, boolean mainFrame) {
        // Boolean methods answer false, except isForMainFrame when mainFrame is set. All other
        // methods return null, so a method returning another primitive type would throw when
        // called.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(SdkTestCase.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getReturnType() == boolean.class
                        ? mainFrame && method.getName().equals("isForMainFrame") : null);
        shadowOf(web).getWebViewClient().onReceivedError(web, request, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the newest dialog fragment shown in this activity. */
    protected View fragmentView(Activity activity) {
        // Idles first so pending fragment transactions are committed before the list is read.
        idle();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        // Newest fragments come last, so the walk goes backwards. Fragments without a view are
        // skipped, and the result is null when no dialog fragment shows.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment && fragments.get(i).getView() != null) {
                return fragments.get(i).getView();
            }
        }
        return null;
    }

    /** The first view (depth first) whose text is exactly this. */
    protected static TextView find(View root, String text) {
        // The whole text must match, so a label that is part of longer text is not found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every view (depth first) whose text is exactly this. */
    protected static List<TextView> findAll(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    protected void click(View root, String text) {
        TextView view = find(root, text);
        // Fails with the missing text rather than with a NullPointerException.
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    /** The text of the last toast, TipToast's own view included. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // TipToast uses its own TextView, whose text is trimmed. Plain text toasts are read from
        // the shadow.
        if (toast.getView() instanceof TextView) {
            return ((TextView) toast.getView()).getText().toString().trim();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
