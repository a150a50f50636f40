package com.lannorio.sdk.activity;

import android.os.Bundle;

/**
 * Feedback for a banned account or device (extras "error", "type").
 */
public class OasisSdkFeedbackActivity extends OasisSdkBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The error extra follows the title after one space; if missing, it prints "null".
        showPlainScreen(getString(R.string.oasisgames_sdk_head_title_customer) + " " + getIntent().getStringExtra("error"));
    }
}
