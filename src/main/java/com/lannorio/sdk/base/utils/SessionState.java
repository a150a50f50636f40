/*
 * Holds the SDK's process-wide session as public static fields. These cover the current, previous
 * and temporary users, the registered game callbacks, preferences, control and payment info, and
 * tracking timestamps. Other classes read and write the fields directly: SDKUtils.trackStep uses
 * startTime and lastTrackTime, and the attribution tracker reads currentUser. clear() resets the
 * user, payment and tracking state.
 */
package com.lannorio.sdk.base.utils;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.OASISPlatformInterfaceForPayment;
import com.lannorio.sdk.OASISPlatfromMenu;
import com.lannorio.sdk.base.report.EventReporter;
import com.lannorio.sdk.base.entity.ControlInfo;
import com.lannorio.sdk.base.entity.PayInfoList;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.pay.googleplay.utils.GooglePlayBillingHelper;
import com.lannorio.sdk.pay.samsung.SamsungOrderStore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 会话状态
 */
public class SessionState {

    /**
     * 当前登录user实例
     */
    public static UserInfo currentUser;
    /**
     * 上一次登录的user
     */
    public static UserInfo lastUser;
    /**
     * 临时user
     */
    public static UserInfo tempUser;

    /**
     * 游戏界面的屏幕方向 (ActivityInfo.SCREEN_ORIENTATION_*)
     */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public static String sessionToken = "";

    public static OASISPlatformInterface platformInterface;

    public static OASISPlatformInterfaceForPayment paymentInterface;

    public static OASISPlatfromMenu menuInterface;

    /**
     * AtomicBoolean gives atomic reads, writes and compare-and-set when several threads touch the
     * initialized flag.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);

    public static SharedPreferences prefs;

    public static SharedPreferences.Editor prefsEditor;

    public static String gameMode = "online";

    public static ControlInfo controlInfo = new ControlInfo();

    public static boolean enabled = true;

    public static String channelCode = "";

    public static Map<String, String> extraParams = new HashMap<String, String>();

    public static Map<String, PayInfoList> payInfoMap;

    public static boolean paying = false;

    public static WebView webView = null;

    /**
     * Millisecond timestamps used by SDKUtils.trackStep; clear() resets both to 0.
     */
    public static long startTime = 0;

    public static long lastTrackTime = 0;

    public static TwitterSession twitterSession = null;

    /**
     * 清空会话状态
     */
    public static void clear() {
        // serverID is blanked on the UserInfo object itself before the reference is dropped, so
        // other holders of that object see the cleared value. clear() leaves platformInterface,
        // paymentInterface, prefs, sessionToken and initialized untouched.
        if(currentUser != null) {
            currentUser.serverID = "";
        }
        menuInterface = null;
        currentUser = null;
        tempUser = null;
        lastUser = null;
        controlInfo = new ControlInfo();
        payInfoMap = null;
        EventReporter.reset();
        // The billing helpers' timers are cancelled only when they exist.
        if (GooglePlayBillingHelper.timer != null) {
            GooglePlayBillingHelper.timer.cancel();
        }
        if (SamsungOrderStore.timer != null) {
            SamsungOrderStore.timer.cancel();
        }
        paying = false;
        LogFileCleaner.deleteLogFile();
        startTime = 0L;
        lastTrackTime = 0L;
        webView = null;
        // The stored currentuserinfos entry is blanked only when both prefs and its editor are
        // present.
        if (prefs != null && prefsEditor != null) {
            CommonUtils.setPreference("currentuserinfos", "");
        }
    }
}
