package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The other payment channels (extra "payInfo"). The store cannot be had here, so the payment answers unpaid: RESULT_CANCELED with a
 * "message" for OasisSdkPayOrder.
 */
public class OasisSdkPayCommonActivity extends OasisSdkBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result must be set before finish, or the caller receives RESULT_CANCELED without the
        // message.
        setResult(RESULT_CANCELED, new Intent().putExtra("message", "store unavailable: unpaid"));
        finish();
    }
}
