package com.lannorio.sdk.activity;

import android.os.Bundle;

/**
 * Web page of the SDK (extra "type", 1 = personal info); its caller finishes login on any result.
 */
public class OasisSdkWebActivity extends OasisSdkBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type extra is not read here; every type shows the account-info title.
        showPlainScreen(getString(R.string.oasisgames_sdk_account_info));
    }
}
