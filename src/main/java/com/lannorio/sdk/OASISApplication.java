package com.lannorio.sdk;

import android.app.Application;

import com.lannorio.sdk.base.utils.SdkInitializer;

/**
 * Application that starts the SDK: store, request queues, preferences and attribution.
 */
public class OASISApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so this comes before OASISPlatform.init.
        SdkInitializer.initialize(this);
    }
}
