/*
 * Runs the example game activity under Robolectric against the test server and follows its sign-in
 * into the SDK's account page, printing that page's visible texts. It then enters with the first
 * sub-account and prints the chosen nickname and whether the floating ball is visible. It reuses
 * the base class's server and SDK setup, passing the server address to the activity through its
 * intent extra.
 */
package com.garvira.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvira.sdk.GameSDKActivity;
import com.garvira.sdk.SdkTestCase;
import com.garvira.sdk.view.FloatView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the example game under Robolectric as Android would, against the stand-in platform
 * server on stubs/data.json, and prints what the SDK shows. Left out of the default test run:
 * mvn -B test -Dtest=ExampleGame
 */
public class ExampleGame extends SdkTestCase {

    @Test
    public void run() {
        Intent intent = new Intent().putExtra(ExampleGameActivity.EXTRA_SERVER, sdk.getConfigInfo().getServerUrl());
        ExampleGameActivity example = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        final Intent[] started = new Intent[1];
        // The example's own login starts the SDK activity; Robolectric records the intent but does
        // not launch it, so the test builds the activity from the captured intent.
        waitFor(() -> (started[0] = shadowOf(example).getNextStartedActivity()) != null);
        GameSDKActivity sdkPage = Robolectric.buildActivity(GameSDKActivity.class, started[0]).setup().get();
        waitFor(() -> find(fragmentView(sdkPage), "小号1") != null);
        System.out.println("== The SDK's sub-account page:");
        print(fragmentView(sdkPage));

        findAll(fragmentView(sdkPage), "进入游戏  >>").get(0).performClick();
        idle();
        FloatView ball = FloatView.getInstance(example);
        System.out.println("== Entered the game as sub-account " + sdk.getUserData("account_snickname")
                + "; floating ball " + (ball.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }

    private static void print(View view) {
        // Hidden views and their whole subtree are skipped, and empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
