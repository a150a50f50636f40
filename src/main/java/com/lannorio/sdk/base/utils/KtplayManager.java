package com.lannorio.sdk.base.utils;

/**
 * Reaches the optional KTPlay SDK by reflection; callers check SDKUtils.isKTPlayAvailable first.
 */
public class KtplayManager {
    public static void logout() {
        call("logout");
    }

    public static void loginKtplay() {
        call("login");
    }

    private static void call(String method) {
        try {
            // The method must be public, static and take no arguments. Without KTPlay the call
            // only logs an error.
            Class.forName("com.ktplay.open.KTPlay").getMethod(method).invoke(null);
        } catch (Exception e) {
            CommonUtils.logError("KtplayManager", "KTPlay " + method + " failed: " + e);
        }
    }
}
