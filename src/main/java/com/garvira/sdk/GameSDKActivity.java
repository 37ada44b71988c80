package com.garvira.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.garvira.sdk.view.dialog.AccountDialog;

/**
 * The SDK's own page, started after sign-in: it shows the sub-account choice, which finishes it.
 */
public class GameSDKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            new AccountDialog(this).showDialog(getFragmentManager());
        }
    }
}
