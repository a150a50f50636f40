package com.lannorio.sdk.activity;

import android.os.Bundle;

/**
 * Where the user resets the password after a bind.
 */
public class OasisSdkLoginResetActivity extends OasisSdkBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the account-info title in the plain toolbar layout.
        showPlainScreen(getString(R.string.oasisgames_sdk_account_info));
    }
}
