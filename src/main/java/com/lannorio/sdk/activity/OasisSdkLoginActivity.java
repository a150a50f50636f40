package com.lannorio.sdk.activity;

import com.lannorio.sdk.base.utils.CommonUtils;

/**
 * The SDK's account login screen: the same account login as the sandbox screen.
 */
public class OasisSdkLoginActivity extends OasisSdkSandboxLoginActivity {
    @Override
    protected void onDestroy() {
        // Reports the login finished before the superclass teardown, whichever way the screen
        // closed.
        CommonUtils.onLoginFinished();
        super.onDestroy();
    }
}
