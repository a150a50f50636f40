package com.lannorio.sdk.activity;

/**
 * Google Play billing (extras "payInfo", "oasOrderid"). Like the other channels the store cannot
 * be had here, so the payment answers unpaid.
 */
public class GooglePlayBillingActivity extends OasisSdkPayCommonActivity {
}
