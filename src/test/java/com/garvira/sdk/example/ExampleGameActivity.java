/*
 * Plays the game's side of the SDK contract in one activity: a layout with pay and exit buttons,
 * SDK start-up with the server address from the intent, and an immediate sign-in as the demo user.
 * The login listener ties the floating ball to the session, showing it on sign-in and hiding it on
 * sign-out. The pay and exit buttons call into the SDK on each tap.
 */
package com.garvira.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.bean.ConfigInfo;
import com.garvira.sdk.interfaces.ExitGameListener;
import com.garvira.sdk.interfaces.LoginListener;
import com.garvira.sdk.interfaces.PayListener;

/**
 * The example game's part, and no more: it starts the SDK with the platform server's address,
 * signs in, shows the floating ball once signed in, and has pay and exit buttons.
 */
public class ExampleGameActivity extends Activity {

    public static final String EXTRA_SERVER = "server";

    private GameSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button pay = new Button(this);
        pay.setText("支付6元");
        layout.addView(pay);
        Button exit = new Button(this);
        exit.setText("退出游戏");
        layout.addView(exit);
        setContentView(layout);

        sdk = GameSDK.getInstance(this);
        ConfigInfo config = new ConfigInfo();
        config.setAppID(1001);
        config.setCoopID(1);
        // The address comes from ExampleGame, which passes in the base case's server URL.
        config.setServerUrl(getIntent().getStringExtra(EXTRA_SERVER));
        sdk.init(config);
        sdk.login(this, "demo", "123456", new LoginListener() {
            @Override
            public void loginSuccess(int code) {
                sdk.showFloatingView(ExampleGameActivity.this);
            }

            @Override
            public void logoutSuccess() {
                sdk.hideFloatingView(ExampleGameActivity.this);
            }
        });

        // Each tap pays 6 with a game order id built from the current time, so repeated taps send
        // distinct ids unless two fall in the same millisecond; both pay results are ignored.
        pay.setOnClickListener(v -> sdk.pay(this, 6f, "60元宝", "1", "role-1",
                "order-" + System.currentTimeMillis(), "example", new PayListener() {
                    @Override
                    public void paySuccess(int code, String message, String cpOrderID) {
                    }

                    @Override
                    public void payGoBack() {
                    }
                }));
        exit.setOnClickListener(v -> sdk.exitGame(this, new ExitGameListener() {
            @Override
            public void onSuccess() {
                // Only a confirmed exit closes the activity; cancelling leaves the game running.
                finish();
            }

            @Override
            public void onCancel() {
            }
        }));
    }
}
