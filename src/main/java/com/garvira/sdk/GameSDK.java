/*
 * Holds the SDK's process-wide state for a game: the ConfigInfo set by init, the signed-in user,
 * and the listeners passed to login, pay and exitGame, which other SDK classes read back through
 * the getters to report results. Sign-in posts the account through HttpUtil, wipes the earlier
 * session keys, stores the new token and name in a private SharedPreferences file, caches the
 * parsed UserInfo and starts GameSDKActivity. The floating ball is shown, hidden and destroyed
 * through FloatView, and floatViewDestroyed records that exit tore it down. init must run before
 * login or any HttpUtil call, since both read configInfo.
 */
package com.garvira.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.garvira.sdk.bean.ConfigInfo;
import com.garvira.sdk.bean.UserInfo;
import com.garvira.sdk.center.SensorLocator;
import com.garvira.sdk.common.SPModel;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.ExitGameListener;
import com.garvira.sdk.interfaces.LoginListener;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.interfaces.PayListener;
import com.garvira.sdk.utils.ToastUtil;
import com.garvira.sdk.view.FloatView;
import com.garvira.sdk.view.dialog.ExitDialog;
import com.garvira.sdk.view.dialog.PayWayDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * What a game calls: init, sign-in and sign-out, the floating ball, payment and the exit prompt.
 * One instance for the process.
 */
public class GameSDK {

    /**
     * Name of the SharedPreferences file for session values; SPModel keeps the ball's settings in
     * a separate file.
     */
    private static final String SP_NAME = "game_sdk_user";
    /**
     * Every key clearSession removes; a new session key stored through setUserData must be listed
     * here too, or it survives logout and the next login.
     */
    private static final String[] SESSION_KEYS = {"user_token", "user_name", "account_suid",
            "account_snickname", "account_sdk_token"};

    /**
     * Created by the first getInstance call; later calls return it and ignore their context.
     */
    private static GameSDK instance;

    /**
     * The application context, so the singleton never holds an Activity beyond its life.
     */
    private Context mContext;
    private ConfigInfo configInfo;
    private UserInfo userInfo;
    /**
     * Kept only in memory: it is 0 until setLastSMSTime is called and resets when the process
     * restarts.
     */
    private long lastSMSTime;
    /**
     * Set by exit after destroying the ball; hideFloatingView then does nothing, and the next
     * showFloatingView builds a new FloatView and clears the flag.
     */
    private boolean floatViewDestroyed;
    /**
     * Replaced on every login call, successful or not; logout and the sub-account choice report to
     * whichever listener was passed last.
     */
    private LoginListener loginListener;
    private PayListener payListener;
    private ExitGameListener exitGameListener;

    private GameSDK(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GameSDK getInstance(Context context) {
        if (instance == null) {
            instance = new GameSDK(context);
        }
        return instance;
    }

    public void init(ConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * Android returns the same cached object for the same name, so opening it on each call is
     * cheap.
     */
    private SharedPreferences sp() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getUserData(String key) {
        // Null when the key was never set or was removed by clearSession.
        return sp().getString(key, null);
    }

    public void setUserData(String key, String value) {
        // apply saves to disk in the background, but a read right after already sees the new value
        // in memory.
        sp().edit().putString(key, value).apply();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public long getLastSMSTime() {
        return lastSMSTime;
    }

    public void setLastSMSTime(long lastSMSTime) {
        this.lastSMSTime = lastSMSTime;
    }

    /**
     * Signs in with the platform account; on success the SDK's own activity shows the sub-account
     * choice, which reports loginSuccess to the listener.
     */
    public void login(final Activity activity, String account, String password, LoginListener listener) {
        loginListener = listener;
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // configInfo must already be set by init, or this line throws before any request is sent.
        params.put("app_id", "" + configInfo.getAppID());
        HttpUtil.login(activity, params, new OnHttpListener() {
            @Override
            public void onSuccess(String method, int code, String message, String data) {
                // data arrives as JSON text, because HttpUtil turns an object reply into text, so
                // it is parsed back here.
                JSONObject user = JSONObject.parseObject(data);
                // Cleared before writing, so sub-account values from an earlier user do not carry
                // into this sign-in.
                clearSession();
                setUserData("user_token", user.getString("token"));
                setUserData("user_name", user.getString("name"));
                // The same reply object fills the cached UserInfo, which stays until logout sets
                // it to null.
                userInfo = user.toJavaObject(UserInfo.class);
                activity.startActivity(new Intent(activity, GameSDKActivity.class));
            }

            @Override
            public void onError(String method, int code, String message) {
                // Network and parsing failures also arrive here, carrying HttpUtil's fixed
                // message.
                ToastUtil.showShortToast(activity, message);
            }
        });
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * Clears the session and the cached user, then tells the game.
     */
    public void logout() {
        clearSession();
        userInfo = null;
        if (loginListener != null) {
            // Only a listener left by an earlier login call hears this; before any login nothing
            // is called.
            loginListener.logoutSuccess();
        }
    }

    /**
     * Drops the session values of the earlier sign-in, sub-account included.
     */
    private void clearSession() {
        // One editor for all removals, so they are applied together.
        SharedPreferences.Editor editor = sp().edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void showFloatingView(Activity activity) {
        if (!SPModel.isFloatShow(activity)) {
            // Hidden by the player: turning the phone face down brings it back.
            SensorLocator.getInstance().setContext(activity).onCreate();
        }
        // FloatView.getInstance returns the view it holds; if exit destroyed it, newInstance
        // replaces it and the flag is cleared, so only the first show after exit rebuilds.
        FloatView floatView = FloatView.getInstance(activity);
        if (floatViewDestroyed) {
            floatView = floatView.newInstance(activity);
            floatViewDestroyed = false;
        }
        floatView.show();
    }

    public void hideFloatingView(Activity activity) {
        // Skipped after exit, since the destroyed view has nothing to hide.
        if (!floatViewDestroyed) {
            FloatView.getInstance(activity).hide();
        }
    }

    public void pay(Activity activity, float amount, String productName, String serverID, String roleID,
                    String cpOrderID, String callbackInfo, PayListener listener) {
        // Stored for the payment views to fetch through getPayListener; each pay call replaces the
        // previous one.
        payListener = listener;
        PayWayDialog dialog = new PayWayDialog(activity);
        dialog.setParam(amount, productName, serverID, roleID, cpOrderID, callbackInfo, null);
        dialog.showDialog(activity.getFragmentManager());
    }

    public PayListener getPayListener() {
        return payListener;
    }

    public void exitGame(Activity activity, ExitGameListener listener) {
        // Stored for the exit prompt to fetch through getExitGameListener.
        exitGameListener = listener;
        new ExitDialog().show(activity);
    }

    /**
     * Called by the exit prompt's confirm: removes the floating ball.
     */
    public void exit(Activity activity) {
        // The guard keeps a second exit from destroying the ball twice.
        if (!floatViewDestroyed) {
            FloatView.getInstance(activity).destroy();
            floatViewDestroyed = true;
        }
    }

    public ExitGameListener getExitGameListener() {
        return exitGameListener;
    }
}
