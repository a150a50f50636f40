package com.lannorio.sdk.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.lannorio.sdk.base.utils.SessionState;

public class OasisSdkBaseActivity extends OasisSdkBasesActivity {
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        switch (SessionState.mode){
            case 0:
            case 6:
            case 8:
            case 11:
                // Modes 0, 6, 8 and 11 lock to sensor landscape. Every other mode is locked to
                // portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }
}
