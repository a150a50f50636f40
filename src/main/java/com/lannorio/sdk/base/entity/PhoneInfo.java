package com.lannorio.sdk.base.entity;

/**
 * Device and game settings: the trackinfo settings read by SdkInitializer.init, the language and
 * country in use and the device's id for the SDK server.
 */
public class PhoneInfo {
    private static PhoneInfo instance;

    /**
     * These stay null until SdkInitializer.init reads the trackinfo settings.
     */
    public String signKey;
    public String distribution_channel;
    public String gameCode;
    public String publicKey;
    public String payKey;
    public String sdk_Environment;
    public String sdk_GameMode;
    public String gcmSenderId;
    public String googleKey;
    public String fb_app_id;
    public String fbLinkUrl;
    public String adjustAppId;
    public String adjust_tracker_token;
    public String ktplay_app_key;
    public String ktplay_app_secret;
    public String line_app_channelId;
    public String twitter_key;
    public String twitter_secret;
    /**
     * Numeric, unlike the other ids; 0 until set.
     */
    public int vk_app_id;
    public String chartboostAppId;
    public String chartboost_appsignature;
    public String ga_trackingId;
    public boolean ga_autoActivityTracking;
    public boolean ga_reportUncaughtExceptions;
    public String admob_conversion_id;
    public String admob_conversion_label;
    public String admob_conversion_value;
    public String inmobi_appid;
    public String gameArea;
    public String iso2Country;
    public String ipToCountry;
    public String lang_area;
    /**
     * "en" until OASISPlatform.init stores the game's language.
     */
    public String language_using = "en";
    /**
     * Network types start empty rather than null.
     */
    public String netWorkType = "";
    public String netWorkSubType = "";
    public String adid;
    /** The device's id for the SDK server; ServiceManager fills it on first use. */
    public String deviceId;
    /** False once the user has opted out of tracking. */
    public boolean trackAble = true;
    private String mdataAppID;

    /**
     * Synchronized so threads racing on the first call share one instance.
     */
    public static synchronized PhoneInfo instance() {
        if (instance == null) {
            instance = new PhoneInfo();
        }
        return instance;
    }

    public boolean isTrackAble() {
        return trackAble;
    }

    public void setMdataAppID(String mdataAppID) {
        this.mdataAppID = mdataAppID;
    }
}
