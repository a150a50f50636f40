package com.lannorio.sdk.activity;

import android.os.Bundle;

/**
 * Binds a third-party account (extra "platform"). The sign-in services cannot be had, so the screen only shows the platform; leaving it answers RESULT_CANCELED.
 */
public class OasisSdkBindActivity extends OasisSdkBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform extra becomes the title; nothing here sets a result.
        showPlainScreen(getIntent().getStringExtra("platform"));
    }
}
