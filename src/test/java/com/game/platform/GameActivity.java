/*
 * A minimal host activity that requests sensor landscape, calls initPlatform in onCreate and
 * forwards every later lifecycle callback to PlatformLvzhou. Start, restart and resume are
 * forwarded after the framework's own call; pause, stop and destroy are forwarded before it.
 */
package com.game.platform;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The Cocos2d-x game's activity as far as the SDK sees it: landscape, initPlatform in onCreate
 * and the lifecycle hooks forwarded.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        PlatformLvzhou.initPlatform(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformLvzhou.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformLvzhou.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformLvzhou.onResume();
    }

    @Override
    protected void onPause() {
        PlatformLvzhou.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        PlatformLvzhou.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PlatformLvzhou.onDestroy();
        super.onDestroy();
    }
}
