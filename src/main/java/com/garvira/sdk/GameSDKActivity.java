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
        // The choice is attached to this page's fragment manager, so it lives and dies with this
        // page.
        super.onCreate(savedInstanceState);
        // Also when the framework rebuilds this page: the choice it rebuilds closes itself.
        new AccountDialog(this).showDialog(getFragmentManager());
    }
}
