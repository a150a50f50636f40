/*
 * Holds the SDK's process-wide state in static fields and fills the PhoneInfo singleton from the
 * host app's resources. initialize(Application) stores the application context and then, in order,
 * sets defaults, creates the Volley request queue and ApiClient, starts billing, opens shared
 * preferences, records the session start time, captures the device locale list and sets the
 * default HTTPS socket factory. init() is meant to run afterwards and reads a series of resources
 * by name, each in its own try block, copying non-empty values into PhoneInfo. init(),
 * getPackageName() and initPreferences() dereference the static context and the lazy getters pass
 * it on, so initialize or setContext must be called before any of them.
 */
package com.lannorio.sdk.base.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.pay.googleplay.utils.GooglePlayBillingHelper;

import javax.net.ssl.HttpsURLConnection;

public class SdkInitializer {

    /**
     * Application context stored by initialize, or whatever context setContext was given; null
     * until one of them runs.
     */
    private static Context context;
    /**
     * Created eagerly by initialize through getRequestQueue; every later call returns the same
     * queue.
     */
    private static RequestQueue requestQueue;
    /**
     * A second, independent queue built the same way as requestQueue, created only when
     * getBackupRequestQueue is first called.
     */
    private static RequestQueue backupRequestQueue;
    /**
     * Created eagerly by initialize with the context current at that moment; a later setContext
     * does not rebuild it.
     */
    private static ApiClient apiClient;
    /**
     * Device locale list on Android N and later, captured by initialize and replaced by
     * updateLocaleList; it stays null on older versions. LocaleContextWrapper reads it to keep
     * device locales as fallbacks.
     */
    private static LocaleList localeList;

    public static void initialize(Application application) {
        // Must be set first, because the queue, API client and preferences created below all take
        // this context.
        context = application.getApplicationContext();

        CommonUtils.initDefaults();

        // Both calls are made for their side effect, so the queue and client exist from now on
        // instead of being built on first use.
        getRequestQueue();
        getApiClient();

        CommonUtils.initWithApplication(application);

        GooglePlayBillingHelper.initialize(application);

        initPreferences();

        // Milliseconds since the epoch, taken after the setup steps above have finished.
        SessionState.startTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Read from the base context's configuration at startup; updateLocaleList can replace
            // it later.
            localeList = application.getBaseContext().getResources().getConfiguration().getLocales();
        }
        // Sets the default factory for every HttpsURLConnection created afterwards in this
        // process; a connection that sets its own factory is unaffected.
        HttpsURLConnection.setDefaultSSLSocketFactory(new com.android.a.a.c());
    }

    /**
     * Each block looks up a resource by type and name through CommonUtils.getResourceId, reads it
     * as a string and copies it into PhoneInfo only if it is non-empty. Any exception, such as a
     * missing resource, is caught inside that block and logged with a tag and a message pointing
     * at Trackinfo.xml, and the next block still runs; the PhoneInfo field keeps whatever value it
     * had before.
     */
    public static void init() {
        try {
            String signKey = context.getString(CommonUtils.getResourceId("string", "oasis_sdk_signkey"));
            if (!TextUtils.isEmpty(signKey)) {
                PhoneInfo.instance().signKey = signKey;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "SDK_init_sdk_signkey", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String distributionChannel =
                    context.getString(CommonUtils.getResourceId("string", "distribution_channel"));
            if (!TextUtils.isEmpty(distributionChannel)) {
                PhoneInfo.instance().distribution_channel = distributionChannel;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false,
                    "SDK_init_sdk_distribution_channel",
                    null,
                    "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String gameCode = context.getString(CommonUtils.getResourceId("string", "oasis_sdk_gamecode"));
            if (!TextUtils.isEmpty(gameCode)) {
                PhoneInfo.instance().gameCode = gameCode;

                // The value "mtester" is still stored; the check only adds a logged warning.
                if ("mtester".equals(gameCode)) {
                    CommonUtils.logWarn(
                            "SDK_init", "不能直接使用Demo中的Trackinfo.xml文件，如需文件请向运营索要");
                }
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "SDK_init_sdk_gamecode", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            // Reading through getResources().getString yields the same value as the
            // context.getString used by the other blocks.
            String publicKey = context.getResources().getString(CommonUtils.getResourceId("string", "oasis_sdk_publickey"));
            if (!TextUtils.isEmpty(publicKey)) {
                PhoneInfo.instance().publicKey = publicKey;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_publickey", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String payKey = context.getResources().getString(CommonUtils.getResourceId("string", "oasis_sdk_paykey"));
            if (!TextUtils.isEmpty(payKey)) {
                PhoneInfo.instance().payKey = payKey;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_paykey", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String sdk_Environment = context.getResources().getString(CommonUtils.getResourceId("string", "oasis_sdk_Environment"));
            if (!TextUtils.isEmpty(sdk_Environment)) {
                CommonUtils.setEnvironment(sdk_Environment);
                PhoneInfo.instance().sdk_Environment = sdk_Environment;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_Environment", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String sdk_GameMode = context.getResources().getString(CommonUtils.getResourceId("string", "oasis_sdk_GameMode"));
            if (!TextUtils.isEmpty(sdk_GameMode)) {
                // Only the exact value "offline" selects offline mode; any other non-empty value,
                // including "Offline", becomes "online", and an empty value leaves
                // SessionState.gameMode unchanged.
                if (!"offline".equals(sdk_GameMode)) {
                    SessionState.gameMode = "online";
                } else {
                    SessionState.gameMode = "offline";
                }
                PhoneInfo.instance().sdk_GameMode = SessionState.gameMode;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_GameMode", null, "Trackinfo.xml 配置不正确，请检查");
        }


        try {
            String mdataAppId = context.getString(CommonUtils.getResourceId("string", "mdata_appid"));
            if (!TextUtils.isEmpty(mdataAppId)) {
                PhoneInfo.instance().setMdataAppID(mdataAppId);
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_mdata_id", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String gcmSenderId = context.getString(CommonUtils.getResourceId("string", "gcm_senderid"));
            if (!TextUtils.isEmpty(gcmSenderId)) {
                PhoneInfo.instance().gcmSenderId = gcmSenderId;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "SDK_init_gcm_senderid", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String googleplay_app_id = context.getString(CommonUtils.getResourceId("string", "googleplay_app_id"));
            if (!TextUtils.isEmpty(googleplay_app_id)) {
                PhoneInfo.instance().googleKey = googleplay_app_id;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false,
                    "SDK_init_sdk_google_public_key",
                    null,
                    "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String facebook_app_id = context.getString(CommonUtils.getResourceId("string", "facebook_app_id"));
            if (!TextUtils.isEmpty(facebook_app_id)) {
                PhoneInfo.instance().fb_app_id = facebook_app_id;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_fb_id", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String fb_app_linkurl = context.getString(CommonUtils.getResourceId("string", "facebook_app_linkurl"));
            if (!TextUtils.isEmpty(fb_app_linkurl)) {
                PhoneInfo.instance().fbLinkUrl = fb_app_linkurl;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "SDK_init_sdk_fb_link", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String adjust_app_token = context.getString(CommonUtils.getResourceId("string", "adjust_app_token"));
            if (!TextUtils.isEmpty(adjust_app_token)) {
                PhoneInfo.instance().adjustAppId = adjust_app_token;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "SDK_init_sdk_adjust", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String adjust_tracker_token =
                    context.getString(CommonUtils.getResourceId("string", "adjust_tracker_token"));
            if (!TextUtils.isEmpty(adjust_tracker_token)) {
                PhoneInfo.instance().adjust_tracker_token = adjust_tracker_token;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "adjust_tracker_token", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String ktplay_app_key = context.getString(CommonUtils.getResourceId("string", "ktplay_app_key"));
            if (!TextUtils.isEmpty(ktplay_app_key)) {
                PhoneInfo.instance().ktplay_app_key = ktplay_app_key;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "SDK_init_sdk_ktplay_key", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String ktplay_app_secret =
                    context.getString(CommonUtils.getResourceId("string", "ktplay_app_secret"));
            if (!TextUtils.isEmpty(ktplay_app_secret)) {
                PhoneInfo.instance().ktplay_app_secret = ktplay_app_secret;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "SDK_init_sdk_ktplay_secret", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String line_app_channelId =
                    context.getString(CommonUtils.getResourceId("string", "line_app_channelId"));
            if (!TextUtils.isEmpty(line_app_channelId)) {
                PhoneInfo.instance().line_app_channelId = line_app_channelId;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "SDK_init_sdk_line_id", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String twitter_key =
                    context.getString(CommonUtils.getResourceId("string", "com.twitter.sdk.android.CONSUMER_KEY"));
            if (!TextUtils.isEmpty(twitter_key)) {
                PhoneInfo.instance().twitter_key = twitter_key;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false, "SDK_init_sdk_twitter_key", null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String twitter_secret =
                    context.getString(
                            CommonUtils.getResourceId("string", "com.twitter.sdk.android.CONSUMER_SECRET"));
            if (!TextUtils.isEmpty(twitter_secret)) {
                PhoneInfo.instance().twitter_secret = twitter_secret;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false,
                    "SDK_init_sdk_twitter_secret",
                    null,
                    "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            // Looked up as an integer resource but read as a string and parsed; a non-numeric
            // value makes Integer.parseInt throw NumberFormatException, which the catch logs,
            // leaving vk_app_id unchanged.
            String vk_app_id =
                    context.getString(
                            CommonUtils.getResourceId("integer", "com_vk_sdk_AppId"));
            if (!TextUtils.isEmpty(vk_app_id)) {
                PhoneInfo.instance().vk_app_id = Integer.parseInt(vk_app_id);
            }
        } catch (Exception e) {
            SDKUtils.logInfo(
                    false,
                    "SDK_init_sdk_vk_id",
                    null,
                    "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String chartboostAppId = context.getString(
                    CommonUtils.getResourceId("string", "chartboost_appid"));
            if (!TextUtils.isEmpty(chartboostAppId)) {
                PhoneInfo.instance().chartboostAppId = chartboostAppId;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_chartboost_appid",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String chartboost_appsignature = context.getString(
                    CommonUtils.getResourceId("string", "chartboost_appsignature"));
            if (!TextUtils.isEmpty(chartboost_appsignature)) {
                PhoneInfo.instance().chartboost_appsignature = chartboost_appsignature;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_chartboost_appsignature",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String ga_trackingId = context.getString(
                    CommonUtils.getResourceId("string", "ga_trackingId"));
            if (!TextUtils.isEmpty(ga_trackingId)) {
                PhoneInfo.instance().ga_trackingId = ga_trackingId;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_ga_trackingId",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so values such
            // as "yes" or "1" store false.
            String ga_autoActivityTracking = context.getString(
                    CommonUtils.getResourceId("bool", "ga_autoActivityTracking"));
            if (!TextUtils.isEmpty(ga_autoActivityTracking)) {
                PhoneInfo.instance().ga_autoActivityTracking = Boolean.parseBoolean(ga_autoActivityTracking);
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_ga_autoActivityTracking",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String ga_reportUncaughtExceptions = context.getString(
                    CommonUtils.getResourceId("bool", "ga_reportUncaughtExceptions"));
            if (!TextUtils.isEmpty(ga_reportUncaughtExceptions)) {
                PhoneInfo.instance().ga_reportUncaughtExceptions = Boolean.parseBoolean(ga_reportUncaughtExceptions);
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_ga_reportUncaughtExceptions",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String admob_conversion_id = context.getString(CommonUtils.getResourceId("string", "admob_conversion_id"));
            if (!TextUtils.isEmpty(admob_conversion_id)) {
                PhoneInfo.instance().admob_conversion_id = admob_conversion_id;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_admob_conversion_id",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String admob_conversion_label = context.getString(CommonUtils.getResourceId("string", "admob_conversion_label"));
            if (!TextUtils.isEmpty(admob_conversion_label)) {
                PhoneInfo.instance().admob_conversion_label = admob_conversion_label;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_admob_conversion_label",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String admob_conversion_value = context.getString(CommonUtils.getResourceId("string", "admob_conversion_value"));
            if (!TextUtils.isEmpty(admob_conversion_value)) {
                PhoneInfo.instance().admob_conversion_value = admob_conversion_value;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_admob_conversion_value",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String admob_conversion_value = context.getString(CommonUtils.getResourceId("string", "admob_conversion_value"));
            if (!TextUtils.isEmpty(admob_conversion_value)) {
                PhoneInfo.instance().admob_conversion_value = admob_conversion_value;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_admob_conversion_value",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }

        try {
            String inmobi_appid = context.getString(CommonUtils.getResourceId("string", "inmobi_appid"));
            if (!TextUtils.isEmpty(inmobi_appid)) {
                PhoneInfo.instance().inmobi_appid = inmobi_appid;
            }
        } catch (Exception e) {
            SDKUtils.logInfo(false, "SDK_init_sdk_inmobi_appid",
                    null, "Trackinfo.xml 配置不正确，请检查");
        }
    }

    /**
     * Returns null until initialize or setContext has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Replaces only the context; a queue or API client that already exists keeps the context it
     * was built with.
     */
    public static void setContext(Context context) {
        SdkInitializer.context = context;
    }

    /**
     * The demo package name only triggers a warning; the real package name is returned in every
     * case.
     */
    public static String getPackageName() {
        if ("com.lannorio.demo.test4".equals(context.getPackageName())) {
            CommonUtils.logWarn("SDK_init", "不能直接使用Demo中的包名，请向运营索要正确的包名");
        }

        return context.getPackageName();
    }

    /**
     * Builds the client once, from the current context and the client name and version in
     * SdkConstants, and then returns that same instance.
     */
    public static ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new ApiClient(context, SdkConstants.CLIENT_NAME, SdkConstants.CLIENT_VERSION);
        }

        return apiClient;
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Volley.newRequestQueue builds a queue with its default disk cache and network stack
            // and starts its dispatcher threads before returning.
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public static RequestQueue getBackupRequestQueue() {
        if (backupRequestQueue == null) {
            // Built the same way as requestQueue, so it is a second started queue with its own
            // dispatcher threads.
            backupRequestQueue = Volley.newRequestQueue(context);
        }
        return backupRequestQueue;
    }

    /**
     * A single shared editor is kept in SessionState, so callers share its
     * pending edits.
     */
    public static void initPreferences() {
        // Opens the private preferences file "oasis" through the application context, which
        // requires the static context to be set.
        SessionState.prefs = getContext().getApplicationContext().getSharedPreferences("oasis", Context.MODE_PRIVATE);
        // Calling this again replaces the shared editor, so edits still pending on the previous
        // editor are not applied through the new one.
        SessionState.prefsEditor = SessionState.prefs.edit();
    }

    public static LocaleList getLocaleList(){
        return localeList;
    }

    /**
     * On Android N and later this replaces the saved list, which the next
     * LocaleContextWrapper.forLanguage call then uses; on older versions it does nothing and
     * getLocaleList stays null.
     */
    public static void updateLocaleList(Configuration config){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeList = config.getLocales();
        }
    }
}
