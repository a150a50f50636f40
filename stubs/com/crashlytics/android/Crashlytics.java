// Stand-in for the Crashlytics crash reporter: logs the exception (android.util.Log.e) and sends
// nothing. logException is static, so both Crashlytics.logException(e) and
// Crashlytics.getInstance().logException(e) reach it.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
