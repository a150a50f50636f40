/*
 * Holds process-wide SDK state in static fields (environment, test mode, whether a switch-account
 * login is open) and gathers the helpers the rest of the SDK calls: typed preferences kept in
 * SessionState, resource lookup by name through SdkInitializer's context, toasts and dialogs,
 * email and password checks, Adjust and event-log tracking, and reflective calls into VK. The
 * preference helpers need SessionState.prefs and prefsEditor to be set before use. The resource
 * helpers likewise need SdkInitializer's context first. The login helpers clear SessionState's
 * lastUser, tempUser and payment fields when a login or switch ends, and notifyPayResult passes a
 * payment outcome to whichever game interface is registered.
 */
package com.lannorio.sdk.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.report.EventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared helpers of the SDK: preferences, resources by name, messages, logging, tracking and the
 * payment result hand-off to the game.
 */
public class CommonUtils {
    private static final String TAG = "OasisSdk";
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * isSandbox compares this case-insensitively with "sandbox", so any other value, including
     * initDefaults' "online", makes isSandbox false.
     */
    private static String environment;
    private static boolean testMode;
    private static boolean loginInProgress;

    public static void initDefaults() {
        environment = "online";
        testMode = false;
        loginInProgress = false;
    }

    /**
     * Starts Adjust with the trackinfo token, AdjustAttributionTracker listening, and VK when it
     * is linked.
     */
    public static void initWithApplication(Application application) {
        String token = "";
        try {
            // getResourceId returns 0 for an unknown name and getString(0) throws, so a missing
            // string is only logged and the token stays empty.
            token = application.getString(getResourceId("string", "adjust_app_token"));
        } catch (Exception e) {
            logWarn(TAG, "adjust_app_token missing");
        }
        // SdkInitializer.init reads the environment later, so it is read here from trackinfo too.
        String sdkEnvironment = "";
        try {
            sdkEnvironment = application.getString(getResourceId("string", "oasis_sdk_Environment"));
        } catch (Exception e) {
            logWarn(TAG, "oasis_sdk_Environment missing");
        }
        // Only an environment string equal to "sandbox", in any case, picks Adjust's sandbox; a
        // missing or different value uses production.
        AdjustConfig config = new AdjustConfig(application, token, "sandbox".equalsIgnoreCase(sdkEnvironment)
                ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(new AdjustAttributionTracker());
        Adjust.onCreate(config);
        SDKUtils.initVK(application);
    }

    public static void setEnvironment(String sdkEnvironment) {
        environment = sdkEnvironment;
    }

    public static boolean isSandbox() {
        return "sandbox".equalsIgnoreCase(environment);
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Reads a preference typed by its default: Integer, Boolean or String.
     */
    public static Object getPreference(String key, Object defaultValue) {
        // The default's runtime type picks the getter, so it must match how the value was stored:
        // getPreference("k", 0) reads an int, getPreference("k", "") reads a String.
        if (defaultValue instanceof Integer) {
            return SessionState.prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return SessionState.prefs.getBoolean(key, (Boolean) defaultValue);
        }
        return SessionState.prefs.getString(key, (String) defaultValue);
    }

    public static void setPreference(String key, Object value) {
        if (value instanceof Integer) {
            SessionState.prefsEditor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            SessionState.prefsEditor.putBoolean(key, (Boolean) value);
        } else {
            // A null value goes to putString as null, which SharedPreferences treats as removing
            // the key.
            SessionState.prefsEditor.putString(key, value == null ? null : value.toString());
        }
        // commit writes synchronously, so the value is stored when this returns.
        SessionState.prefsEditor.commit();
    }

    public static void saveOrderCache(String orderId, String params) {
        // Each order gets its own key, "order_cache_" plus the id, so orders do not overwrite each
        // other's params; clearOrderCache removes that same key.
        setPreference("order_cache_" + orderId, params);
    }

    public static void clearOrderCache(String orderId) {
        SessionState.prefsEditor.remove("order_cache_" + orderId).commit();
    }

    public static int getResourceId(String type, String name) {
        return getResourceId(SdkInitializer.getContext().getPackageName(), type, name);
    }

    public static int getResourceId(String packageName, String type, String name) {
        // Returns 0 when packageName has no resource of that name and type.
        return SdkInitializer.getContext().getResources().getIdentifier(name, type, packageName);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package data; only whether the lookup throws
            // NameNotFoundException matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isEmail(String text) {
        // Null and empty text are rejected before the pattern is tried.
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    /**
     * Passwords may not contain "&" or "#".
     */
    public static boolean isValidPassword(String password) {
        return !password.contains("&") && !password.contains("#");
    }

    public static boolean isChannelTrackEnabled() {
        return PhoneInfo.instance().isTrackAble();
    }

    /**
     * True while the login screen opened by switchUser is open: that screen reloads the game itself.
     */
    public static boolean isLoginInProgress() {
        return loginInProgress;
    }

    public static void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
    }

    public static void onLoginFinished() {
        loginInProgress = false;
        // Clearing lastUser also makes shouldSkipReload false until lastUser is set again.
        SessionState.lastUser = null;
    }

    public static void clearLoginCache() {
        SessionState.tempUser = null;
    }

    /**
     * A switch back to the account that was already logged in needs no reload of the game.
     */
    public static boolean shouldSkipReload() {
        // Both users must exist and share a uid; TextUtils.equals also counts two null uids as
        // equal.
        return SessionState.lastUser != null && SessionState.currentUser != null
                && TextUtils.equals(SessionState.lastUser.uid, SessionState.currentUser.uid);
    }

    /**
     * Ends the switch-account state and any payment of the previous user before the new user's
     * game is reloaded.
     */
    public static void resetSession() {
        // Clearing paying and payInfoMap drops the previous user's pending payment, so the new
        // session starts without one.
        SessionState.lastUser = null;
        SessionState.tempUser = null;
        SessionState.payInfoMap = null;
        SessionState.paying = false;
        loginInProgress = false;
    }

    /**
     * Hands a payment's result to the game's payment interface, or the platform interface when
     * only that one is registered.
     */
    public static void notifyPayResult(PayInfoDetail payInfo, int resultCode, String message) {
        String payWay = payInfo == null ? "" : payInfo.pay_way;
        // paying is cleared even when no interface is registered, so a new payment can start.
        SessionState.paying = false;
        if (SessionState.paymentInterface != null) {
            SessionState.paymentInterface.paymentCallback(payWay, resultCode, message);
        } else if (SessionState.platformInterface != null) {
            SessionState.platformInterface.paymentCallback(payWay, resultCode, message);
        } else {
            // With neither interface registered, the result is not reported either.
            return;
        }
        // Runs only after one of the interfaces has received the result.
        SDKUtils.reportPaymentCallback(payWay, resultCode, message);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessageByName(Context context, String stringName) {
        showMessage(context, context.getString(getResourceId("string", stringName)));
    }

    public static void showDialog(Activity activity, String message, String positiveText,
                                  DialogInterface.OnClickListener positiveListener, String negativeText,
                                  DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    /**
     * type 1 sends the event to Adjust, type 2 stores it in the SDK's event log (mdata_events).
     */
    public static void trackEvent(Context context, int type, String eventName, Map<String, String> params,
                                  List<String> eventData) {
        // Any type other than 1 takes the event-log branch, not only 2.
        if (type == 1) {
            AdjustEvent event = new AdjustEvent(eventName);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each map entry becomes an Adjust callback parameter under the same key.
                    event.addCallbackParameter(entry.getKey(), entry.getValue());
                }
            }
            Adjust.trackEvent(event);
        } else {
            List<String> values = new ArrayList<>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each entry becomes a JSON member string: key uid with value 42 gives
                    // "uid":"42", which EventReporter joins with commas into its params object.
                    values.add("\"" + entry.getKey() + "\":\"" + entry.getValue() + "\"");
                }
            }
            EventReporter.trackEvent(eventName, values, eventData);
        }
    }

    public static void trackRevenue(Context context, String eventName, double value, String currency,
                                    Map<String, String> params) {
        AdjustEvent event = new AdjustEvent(eventName);
        event.setRevenue(value, currency);
        Adjust.trackEvent(event);
    }

    public static void initVKSdk(Application application) {
        try {
            // The class is found by name at run time, so the SDK runs without VK linked; a missing
            // class or method is logged and ignored.
            Class.forName("com.vk.sdk.VKSdk").getMethod("initialize", Context.class).invoke(null, application);
        } catch (Exception e) {
            logError(TAG, "VK init failed: " + e);
        }
    }

    /**
     * Calls the VK SDK's static method named values[0] with the activity.
     */
    public static void callVKSdk(Activity activity, String... values) {
        try {
            // values[0] names a public static VK method that takes one Activity:
            // callVKSdk(activity, name) invokes VKSdk.name(activity), and any lookup or call
            // failure is only logged.
            Class.forName("com.vk.sdk.VKSdk").getMethod(values[0], Activity.class).invoke(null, activity);
        } catch (Exception e) {
            logError(TAG, "VK call failed: " + e);
        }
    }

    /**
     * log and logInfo both write at info level.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
