/*
 * Static helpers for the SDK: they store settings in PhoneInfo and CommonUtils preferences, probe
 * for optional third-party SDKs by class name, and send step and ping tracking events. They also
 * resolve country codes and write log lines. Every report* method builds a map of labelled values
 * and passes it to logInfo with upload off, which goes through logWithLevel. That method formats
 * the map, picks a tag by sandbox mode, writes to Android Log and, only in sandbox with upload on,
 * sends the entry through ServiceManager.
 */
package com.lannorio.sdk.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.entity.CountryUtils;
import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.report.EventReporter;
import com.lannorio.sdk.base.service.ServiceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtils {

    /**
     * 游戏大区信息
     *
     * @param gameExt 大区信息,取其中的 "area" 值
     */
    public static void setGameAreaFromMap(Map<String, String> gameExt) {
        // Only a non-empty "area" value replaces the stored game area. A null map, a missing key
        // or an empty value leaves the previous value in place.
        if (gameExt != null && gameExt.containsKey("area")) {
            String gameArea = gameExt.get("area");
            if (!TextUtils.isEmpty(gameArea)) {
                PhoneInfo.instance().gameArea = gameArea;
            }
        }
    }

    /**
     * token验证
     */
    public static void validateToken(String serverId, String token, final OasisCallback callback) {
        ServiceManager.getInstance().validateToken(serverId, token, callback);
    }

    /**
     * sdk步骤埋点
     */
    public static void trackStep(String event) {
        // Once the preference reads 1, which happens after sdk_track_step3, every later call
        // returns without tracking.
        if (((Integer) CommonUtils.getPreference("sdk_step_key", 0)) == 1) {
            return;
        }
        long now = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        // from_origin is ms since SessionState.startTime, and from_prev is ms since the previous
        // tracked step, forced to 0 for step1. E.g. startTime 1000, lastTrackTime 1500 and now
        // 2300 give from_origin 1300 and from_prev 800.
        params.put("from_origin", "" + (now - SessionState.startTime));
        if ("sdk_track_step1".equalsIgnoreCase(event)) {
            params.put("from_prev", "0");
        } else {
            params.put("from_prev", "" + (now - SessionState.lastTrackTime));
        }
        CommonUtils.trackEvent(null, 2, event, params, null);
        // Set after sending, so the next step measures its from_prev from this one.
        SessionState.lastTrackTime = now;
        // Step3 sets the flag checked at the top, ending the step sequence.
        if ("sdk_track_step3".equalsIgnoreCase(event)) {
            CommonUtils.setPreference("sdk_step_key", 1);
        }
    }

    public static void pingHost(final String host, final int count) {
        // 以参数数组执行，host 不会被拆成额外的命令参数
        final String[] command = {"ping", "-c", String.valueOf(count), host};
        // ping runs on a new thread because waitFor blocks until the process exits. Results are
        // only reported as an event, never returned to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<String>();
                try {
                    Process process = Runtime.getRuntime().exec(command);
                    int status = process.waitFor();
                    InputStream input = process.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(input));
                    StringBuffer buffer = new StringBuffer();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    reader.close();
                    process.destroy();
                    // Output is parsed only for exit status 0; any other status skips reporting.
                    if (status == 0) {
                        String output = buffer.toString();

                        // lossStart points at "received," and lossEnd sits two chars before the
                        // last "packet", which drops the '%' sign. E.g. "4 received, 25% packet
                        // loss" yields " 25", trimmed to "25".
                        int lossStart = output.lastIndexOf("received,");
                        int lossEnd = output.lastIndexOf("packet") - 2;

                        // timeStr is the text between the last '=' and the last "ms". E.g.
                        // "min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" gives "1.2/3.4/5.6/0.7" after
                        // trim, so index 0 is min, 1 avg and 2 max. A missing marker makes
                        // substring throw, which the catch absorbs.
                        String timeStr = output.substring(
                                output.lastIndexOf("=") + 1,
                                output.lastIndexOf("ms")
                        );
                        // Entries are pre-formatted "key":"value" fragments passed as a list to
                        // EventReporter.
                        list.add("\"net_type\":\""
                                + PhoneInfo.instance().netWorkType.toLowerCase(Locale.US)
                                + "\"");
                        list.add("\"net_subtype\":\""
                                + PhoneInfo.instance().netWorkSubType + "\"");
                        if (lossStart != -1 && lossEnd != -1) {
                            String loss = output.substring(lossStart + 9, lossEnd);
                            list.add("\"loss\":\""
                                    + loss.trim() + "\"");
                        }
                        String[] timeStrs = timeStr.trim().split("/");
                        if (timeStrs != null && timeStrs.length > 2) {
                            list.add("\"min\":\"" + timeStrs[0] + "\"");
                            list.add("\"max\":\"" + timeStrs[2] + "\"");
                            list.add("\"avg\":\"" + timeStrs[1] + "\"");
                        }
                        list.add("\"time\":\"" + count + "\"");
                        list.add("\"target\":\"" + host + "\"");
                        // Eight entries exist only when both the loss value and at least three
                        // timing fields were found. If either is missing, no event is sent.
                        if(list.size() ==8) {
                            EventReporter.trackEvent("sdk_ping", list, null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        ).start();
    }

    public static String getCountryCode() {
        String currentCountryCode;
        // Source order: iso2Country, then ipToCountry, then "US", each converted through
        // CountryUtils.getCode.
        if (!TextUtils.isEmpty(PhoneInfo.instance().iso2Country)) {
            currentCountryCode = CountryUtils.getCode(PhoneInfo.instance().iso2Country);
        } else if (!TextUtils.isEmpty(PhoneInfo.instance().ipToCountry)) {
            currentCountryCode = CountryUtils.getCode(PhoneInfo.instance().ipToCountry);
        } else {
            currentCountryCode = CountryUtils.getCode("US");
        }
        return currentCountryCode;
    }

    public static String removePlusPrefix(String phoneNum) {
        // null or empty input returns "". replace removes every '+', not only the leading one,
        // e.g. "+1+2" gives "12".
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = "";
        } else if (phoneNum.startsWith("+")) {
            phoneNum = phoneNum.replace("+", "");
        }
        return phoneNum;
    }

    public static boolean isShowLine(Activity activity) {
        // Reads the flag written by setShowPlatform("line", ...) and returns false if it was never
        // set.
        return (boolean) CommonUtils.getPreference("isShowLine", false);
    }

    public static boolean isShowVK(Activity activity) {
        return (boolean) CommonUtils.getPreference("isShowVK", false);
    }

    /**
     * Each availability probe loads a class by name. ClassNotFoundException means that optional
     * SDK is not on the classpath, which is logged and reported as false.
     */
    public static boolean isKTPlayAvailable() {
        boolean result = false;
        try {
            Class.forName("com.ktplay.open.KTPlay");
            result = true;
        } catch (ClassNotFoundException e) {
            CommonUtils.log("SDKUtils", "未接入KTPlay");
        }
        return result;
    }

    public static boolean isLineSdkAvailable() {
        boolean result;
        try {
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            result = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CommonUtils.log("SDKUtils", "可能原因：1、没有关联 line-sdk-*.aar\n" +
                    "2、trackinfo.xml中没有配置line_app_channelId参数\n" + e.toString());
            result = false;
        }
        return result;
    }

    public static boolean isVtcPayAvailable() {
        boolean result;
        try {
            Class.forName("com.vtcpay.lib.home.VTCPay");
            result = true;
        } catch (ClassNotFoundException e) {
            CommonUtils.log("SDKUtils", "请导入Vtcpay Module");
            result = false;
        }
        return result;
    }

    public static boolean isSamsungIapAvailable(){
        boolean result;
        try {
            Class.forName("com.samsung.android.sdk.iap.lib.helper.IapHelper");
            result = true;
        } catch (ClassNotFoundException e) {
            CommonUtils.log("SDKUtils", "未接入Samsung");
            result = false;
        }
        return result;
    }

    public static boolean isVKAvailable() {
        boolean result = false;
        try {
            Class.forName("com.vk.sdk.VKSdk");
            result = true;
        } catch (ClassNotFoundException e) {
            CommonUtils.log("SDKUtils", "未接入VK");
        }
        return result;
    }

    public static void initVK(Application application) {
        // initVK and callVK do nothing when the VK SDK class is absent, so callers need not check
        // first.
        if (isVKAvailable()) {
            CommonUtils.initVKSdk(application);
        }
    }

    public static void callVK(final Activity activity, final String... values) {
        if (isVKAvailable()) {
            CommonUtils.callVKSdk(activity, values);
        }
    }

    /**
     * 设置平台是否显示
     */
    public static void setShowPlatform(String platformName, boolean isShow) {
        // Only "vk" and "line" are recognised, and other names are ignored. A null platformName
        // throws NullPointerException in the string switch.
        switch (platformName) {
            case "vk":
                CommonUtils.setPreference("isShowVK", isShow);
                break;
            case "line":
                CommonUtils.setPreference("isShowLine", isShow);
                break;
        }
    }

    public static String getCountryOrLocale() {
        String country = null;
        // Lookup order: iso2Country, then the first system locale's country (LocaleList on API
        // 24+, the default Locale before that), then ipToCountry, then "US". Each result is
        // upper-cased with Locale.US.
        if (!TextUtils.isEmpty(PhoneInfo.instance().iso2Country)) {
            return PhoneInfo.instance().iso2Country.toUpperCase(Locale.US);
        }else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    country = LocaleList.getDefault().get(0).getCountry();
                } else {
                    country = Locale.getDefault().getCountry();
                }
                if (!TextUtils.isEmpty(country)) {
                    return country.toUpperCase(Locale.US);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(country)) {
                country = PhoneInfo.instance().ipToCountry;
            }
            return !TextUtils.isEmpty(country) ? country.toUpperCase(Locale.US) : "US";
        }
    }

    public static void reportQuitApplication(int code, String msg) {
        // The game is notified only when a platform interface has been registered, and the log
        // line is not uploaded.
        if (SessionState.platformInterface != null) {
            SessionState.platformInterface.quitApplication(code, msg);
            logInfo(false, "OasisPlatformInterface.quitApplication",
                    null, "SDK已回调OasisPlatformInterface.quitApplication");
        }
    }


    public static void logInfo(String action, Map<String, String> params, String description) {
        logInfo(true, action, params, description);
    }

    public static void logInfo(boolean upload, String action, Map<String, String> params, String description) {
        logWithLevel(Log.INFO, upload, action, params, description);
    }

    public static void logWithLevel(int level, boolean upload, String action, Map<String, String> params, String description) {
        // jsonParams stays null when params is null, and an upload then sends an empty string
        // instead.
        JSONObject jsonParams = null;
        String finalStr = "";
        if (params != null) {
            jsonParams = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    // Null keys or values become "" in both the JSON and the text, and finalStr
                    // gathers key=value; pairs, e.g. {a=1} gives "a=1;".
                    String key = entry.getKey() == null ? "" : entry.getKey();
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    jsonParams.put(key, value);
                    finalStr += key + '=' + value + ';';
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The text is "action, description" plus a parameter line only when some pair was added.
        // E.g. action X, description D and {a=1} give "X, D\n参数：a=1;".
        finalStr = action + ", " + (TextUtils.isEmpty(description) ? "" : description)
                + (TextUtils.isEmpty(finalStr) ? "" : "\n参数：" + finalStr);
        String tag;

        if (CommonUtils.isSandbox()) {
            tag = "Oasis-SandBox";
        } else {
            tag = "OasisSdk";
        }

        // Any level other than ERROR or WARN, including DEBUG, is written at INFO.
        if (level == Log.ERROR) {
            Log.e(tag, finalStr);
        } else if (level == Log.WARN) {
            Log.w(tag, finalStr);
        } else {//INFO
            Log.i(tag, finalStr);
        }
        if (upload && CommonUtils.isSandbox()) {
            ServiceManager.getInstance().uploadLog(action, jsonParams == null ? "" : jsonParams.toString());
        }
    }

    public static void reportReloadGame() {
        Map<String, String> params = new HashMap<>();
        // A logged-in currentUser is required; a null one throws NullPointerException here.
        params.put("登录UID", SessionState.currentUser.uid);
        // The token is a credential: only sandbox builds write it to the system log.
        params.put("登录Token", CommonUtils.isSandbox() ? SessionState.currentUser.token : "******");
        params.put("平台类型", SessionState.currentUser.platform);
        logInfo(false, "OasisPlatformInterface.reloadGame",
                params, "SDK已回调OasisPlatformInterface.reloadGame");
    }

    public static void reportPaymentCallback(String paychannel,int result,String message) {
        Map<String, String> params = new HashMap<>();
        params.put("支付渠道",paychannel);
        params.put("支付结果",result + "");
        params.put("错误消息",message);
        logInfo(false, "OasisPlatformInterface.paymentCallback",
                params, "SDK已回调OasisPlatformInterface.paymentCallback");
    }

    public static void reportFbRequestCallback(int action,int result,String toObjectID) {
        Map<String, String> params = new HashMap<>();
        params.put("请求动作",action + "");
        params.put("请求结果",result + "");
        params.put("FB返回ID",toObjectID);
        logInfo(false, "OasisPlatformInterface.fbRequestCallback",
                params, "SDK已回调OasisPlatformInterface.fbRequestCallback");
    }

    public static void reportFbFriendsCallback(int friendType,int result,FBPageInfo pageInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("好友类型",friendType + "");
        params.put("请求结果",result + "");
        // pageInfo must be non-null, and a null or empty data list is reported as 0 friends.
        params.put("好友数据", "共查询到" + (pageInfo.data == null || pageInfo.data.isEmpty() ?
                "0" : pageInfo.data.size()) + "个好友");
        logInfo(false, "OasisPlatformInterface.fbFriendsListCallback",
                params, "SDK已回调OasisPlatformInterface.fbFriendsListCallback");
    }

    public static void reportExtendValue(String paychannel,String productId,String iapTier,String productType) {
        Map<String, String> params = new HashMap<>();
        params.put("支付渠道",paychannel);
        params.put("支付平台商品编号",productId + "");
        params.put("商品档位",iapTier + "");
        // An empty productType is labelled a normal item, "prop" in any case a prop, and any other
        // value a monthly or weekly card.
        params.put("商品类型",TextUtils.isEmpty(productType) ? "普通商品" :
                (productType.equalsIgnoreCase("prop") ? "道具" : "月卡或周卡"));
        logInfo(false, "OasisPlatformInterface.getExtendValue",
                params, "SDK已回调OasisPlatformInterface.getExtendValue");
    }

    public static void reportConnectCallback(String type, int resultCode,
                                             String message) {
        Map<String, String> params = new HashMap<>();
        params.put("关联平台类型",type);
        params.put("结果码",resultCode + "");
        params.put("描述",message);
        logInfo(false, "OasisPlatformInterface.connectCallbak",
                params, "SDK已回调OasisPlatformInterface.connectCallbak");
    }

}
