package com.lannorio.sdk.activity;

import android.os.Bundle;

/**
 * Log of one customer-service question (extras "qid", "questiontype" new/old, "questionstatus").
 */
public class OasisSdkCustomerServiceQuestionLogActivity extends OasisSdkBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "qid" extra prints as "null" after the customer-service title.
        showPlainScreen(getString(R.string.oasisgames_sdk_head_title_customer) + " #" + getIntent().getStringExtra("qid"));
    }
}
