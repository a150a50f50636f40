/*
 * A base activity that, right after the parent's onCreate, locks the screen orientation to match
 * the game's stored SessionState.screenOrientation, so SDK screens follow the game's landscape or
 * portrait mode.
 */
package com.lannorio.sdk.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.lannorio.sdk.base.utils.SessionState;

public class OasisSdkBaseActivity extends OasisSdkBasesActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The four landscape cases fall through to one branch, and any value not listed, including
        // sensor or unspecified, takes the default.
        switch (SessionState.screenOrientation){
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                // A landscape game orientation locks the SDK screen to sensor landscape. Every
                // other orientation is locked to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }
}
