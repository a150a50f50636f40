package com.lannorio.sdk.base.service;

import android.text.TextUtils;

import com.android.network.callback.PayCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.entity.PayHistoryList;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.entity.QuestionInfo;
import com.lannorio.sdk.base.entity.QuestionList;
import com.lannorio.sdk.base.entity.QuestionType;
import com.lannorio.sdk.base.entity.UserConnectedInfo;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.Md5Digest;
import com.lannorio.sdk.base.utils.SdkInitializer;
import com.lannorio.sdk.base.utils.SessionState;
import com.lannorio.sdk.pay.googleplay.utils.GooglePlayOrder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's calls to its server (string setting oasis_sdk_api_url). Each call is a form-encoded POST
 * to url/path through Volley; the reply is JSON with "status" "ok" or "fail" (plus "error" and
 * "err_msg"). Replies arrive on the main thread: "ok" goes to success, "fail" to fail, a network or
 * format error to exception.
 */
public class ServiceManager {
    private static final String TAG = "ServiceManager";
    /** Preference that keeps "uid|token" of the last login for the next auto-login. */
    private static final String LAST_LOGIN = "oasis_last_login";
    private static ServiceManager instance;

    private interface Reply {
        void received(JSONObject json, String raw);

        void exception(Exception e);
    }

    private interface Parser {
        Object parse(JSONObject json) throws Exception;
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /** Auto-login: the last login's token, or else this device's guest account. */
    public void requestLogin(PayCallback callback) {
        // split takes a regex, so the bar is escaped. An empty preference gives [""], so both uid
        // and token are sent as "".
        String[] last = ((String) CommonUtils.getPreference(LAST_LOGIN, "")).split("\\|");
        // With failOnError true, a refused auto-login goes to fail and not to success.
        post("login/auto", params("uid", last[0], "token", last.length > 1 ? last[1] : ""), null,
                loginReply(callback, true));
    }

    /**
     * Login of type 1 (device guest), 2 (SDK account, username and password) or 3 (other platform,
     * username is the platform's id). Any server reply goes to success, with currentUser telling
     * the outcome.
     */
    public void login(int loginType, String platform, String username, String password, String nickname,
                      String ext, PayCallback callback) {
        // The password is sent as an MD5 hex digest, never as plain text.
        post("login", params("login_type", "" + loginType, "platform", platform, "username", username,
                "password", hash(password), "nickname", nickname, "ext", ext), null, loginReply(callback, false));
    }

    /** Registers an SDK account and logs it in; as login, any server reply goes to success. */
    public void register(String username, String password, PayCallback callback) {
        post("register", params("username", username, "password", hash(password)), null, loginReply(callback, false));
    }

    /** The game's check of a token; success gets the token's uid. */
    public void validateToken(String serverId, String token, final OasisCallback callback) {
        post("token/validate", params("token", token, "server_id", serverId), null, oasisReply(callback, "uid"));
    }

    /** Sandbox log upload. */
    public void uploadLog(String action, String json) {
        post("log/upload", params("action", action, "content", json), null, null);
    }

    /** Tells the server the user's state in the game (null: logged in, no game server yet). */
    public void setLoginState(String state) {
        post("login/state", params("state", state), null, null);
    }

    /** The user has answered the privacy prompt: it is not shown again to this user. */
    public void dismissPrivacy() {
        if (SessionState.currentUser != null) {
            // The preference is saved before the request, so the prompt stays dismissed even when
            // the call fails.
            CommonUtils.setPreference("current_user_privacy_" + SessionState.currentUser.uid, true);
        }
        post("privacy/dismiss", params(), null, null);
    }

    /** One page of the user's questions with status type (1 in progress, 2 done); success gets a QuestionList. */
    public void requestQuestionList(int type, int page, int pageSize, PayCallback callback) {
        post("question/list", params("type", "" + type, "page", "" + page, "size", "" + pageSize), null,
                payReply(callback, json -> {
                    QuestionList list = new QuestionList();
                    list.question_list = list(json.optJSONArray("question_list"), QuestionInfo.class);
                    // TotalPage stays a String, and is "0" when the reply has none.
                    list.TotalPage = json.optString("TotalPage", "0");
                    return list;
                }));
    }

    /** Success gets a List of QuestionType. */
    public void loadQuestionTypes(PayCallback callback) {
        post("question/types", params(), null, payReply(callback, json -> list(json.optJSONArray("types"), QuestionType.class)));
    }

    /** Opens a question of the type; success gets its qid (String). */
    public void createQuestion(String typeId, PayCallback callback) {
        // getString throws when "qid" is missing. payReply sends that to exception, not to fail.
        post("question/create", params("type_id", typeId), null, payReply(callback, json -> json.getString("qid")));
    }

    /** One page of the user's paid orders; success gets a PayHistoryList. */
    public void getPayHistory(int page, int size, PayCallback callback) {
        post("pay/history", params("page", "" + page, "size", "" + size), null, payReply(callback, json -> {
            PayHistoryList history = new PayHistoryList();
            // When the reply has no page, the requested page is used.
            history.page = json.optInt("page", page);
            history.msg = list(json.optJSONArray("msg"), PayInfoDetail.class);
            return history;
        }));
    }

    /** Creates an order of the product for the user's server and role; success gets the order id (String). */
    public void createOrder(String productId, String ext, PayCallback callback) {
        post("order/create", params("product_id", productId, "ext", ext), null,
                payReply(callback, json -> json.getString("order_id")));
    }

    /** Success only when the server has the order paid (or delivered); fail otherwise. */
    public void checkOrderStatus(String orderId, PayCallback callback) {
        post("order/status", params("order_id", orderId), null, payReply(callback, json -> json.getString("order_status")));
    }

    /** Hands VTCPay's answer (already form-encoded) to the server, which marks the order paid. */
    public void sendVtcPayResult(String params, OasisCallback callback) {
        // The map is null, so none of the common fields are added. The body must already carry
        // everything the server reads.
        post("vtcpay/result", null, params, oasisReply(callback, "order_id"));
    }

    /** Sandbox products; success gets a List of PayInfoDetail. */
    public void getSandboxPayList(PayCallback callback) {
        post("sandbox/products", params(), null,
                payReply(callback, json -> list(json.optJSONArray("products"), PayInfoDetail.class)));
    }

    /**
     * Sandbox purchase, paid and delivered to the user's role at once; success gets the order id,
     * fail gets "-1" not logged in, "-2" unknown product, "-3" no delivery address, "-4" delivery
     * address unreachable, "-5" delivery refused (with the order id as message).
     */
    public void createSandboxOrder(String priceProductId, String ext, PayCallback callback) {
        post("sandbox/order", params("price_product_id", priceProductId, "ext", ext), null,
                payReply(callback, json -> json.getString("order_id")));
    }

    /**
     * Samsung purchase check: payload is the pass-through data, purchaseinfo "item" + separator +
     * "purchase id". Success gets the result code ("1000000" verified, "1000002" already used by
     * another order), the message and the purchase id; a refusal goes to fail with its code.
     */
    public void verifyPurchase(String payload, String purchaseinfo, String separator, final PayCallback callback) {
        post("samsung/verify", params("payload", payload, "purchaseinfo", purchaseinfo, "separator", separator), null,
                new Reply() {
                    @Override
                    public void received(JSONObject json, String raw) {
                        // Only "ok" reaches success, and then the code is passed through unparsed.
                        if (isOk(json)) {
                            callback.success(json.optString("code"), json.optString("err_msg"), json.optString("purchase_id"));
                        } else {
                            callback.fail(json.optString("error"), json.optString("err_msg"));
                        }
                    }

                    @Override
                    public void exception(Exception e) {
                        callback.exception(e);
                    }
                });
    }

    /**
     * Reports a Google Play purchase of an SDK order; success gets the code: "1000000" confirmed,
     * "1000002" already reported, "1000006" no such order, "1000004" product mismatch.
     */
    public void reportGooglePlayOrder(GooglePlayOrder order, String separator, int retry, PayCallback callback) {
        post("googleplay/report", params("order_id", order.orderId, "product_id", order.productId,
                "purchase_data", order.purchaseData, "signature", order.signature, "separator", separator,
                "retry", "" + retry), null, payReply(callback, json -> json.getString("code")));
    }

    private Reply loginReply(final PayCallback callback, final boolean failOnError) {
        return new Reply() {
            @Override
            public void received(JSONObject json, String raw) {
                // A UserInfo is built and stored as currentUser for every reply, even a refused
                // one, before any callback runs.
                UserInfo user = fill(new UserInfo(), json);
                user.connectedInfoList = list(json.optJSONArray("connected"), UserConnectedInfo.class);
                user.recentUserList = new UserInfo.RecentUserList();
                user.recentUserList.recentUser.addAll(list(json.optJSONArray("recent"), UserInfo.class));
                // "2" when a previous user is still set, which means a switch of account; "1"
                // otherwise.
                user.setOperation(SessionState.lastUser != null ? "2" : "1");
                SessionState.currentUser = user;
                if (isOk(json)) {
                    SessionState.controlInfo.userinfo_onoff_control = json.optBoolean("userinfo_onoff_control");
                    // The auto-login pair is saved only after an "ok" login.
                    CommonUtils.setPreference(LAST_LOGIN, user.uid + "|" + user.token);
                } else if ("-30".equals(user.error) || "-31".equals(user.error)) {
                    // The server no longer takes the saved token.
                    CommonUtils.setPreference(LAST_LOGIN, "");
                }
                // With failOnError false, login and register give even refusals to success, and
                // user.status tells the outcome.
                if (isOk(json) || !failOnError) {
                    callback.success(user, user.status, raw);
                } else {
                    callback.fail(user.error, user.err_msg);
                }
            }

            @Override
            public void exception(Exception e) {
                callback.exception(e);
            }
        };
    }

    private Reply payReply(final PayCallback callback, final Parser parser) {
        return new Reply() {
            @Override
            public void received(JSONObject json, String raw) {
                // The parser runs only on "ok". Its exceptions go to exception, so a malformed
                // "ok" reply never reaches fail.
                if (!isOk(json)) {
                    callback.fail(json.optString("error"), json.optString("err_msg"));
                    return;
                }
                Object result;
                try {
                    result = parser.parse(json);
                } catch (Exception e) {
                    callback.exception(e);
                    return;
                }
                // The message is err_msg even on success, and is "" when the reply has none.
                callback.success(result, json.optString("err_msg"), raw);
            }

            @Override
            public void exception(Exception e) {
                callback.exception(e);
            }
        };
    }

    private Reply oasisReply(final OasisCallback callback, final String key) {
        return new Reply() {
            @Override
            public void received(JSONObject json, String raw) {
                if (isOk(json)) {
                    callback.success(json.optString(key));
                } else {
                    // Gives "error:err_msg" in one string. An exception becomes its toString().
                    callback.error(json.optString("error") + ":" + json.optString("err_msg"));
                }
            }

            @Override
            public void exception(Exception e) {
                callback.error(String.valueOf(e));
            }
        };
    }

    /**
     * Sends params form-encoded, or body as it is when params is null. A null reply only logs the
     * outcome.
     */
    private void post(final String path, final Map<String, String> params, final String body, final Reply reply) {
        try {
            // The URL is read on every call. A missing resource gives id 0, getString then throws,
            // and the catch below sends it to exception.
            String url = SdkInitializer.getContext().getString(CommonUtils.getResourceId("string", "oasis_sdk_api_url"));
            // Trailing slashes are stripped so that exactly one slash comes before the path. For
            // example, "a/b//" and "login" give "a/b/login".
            StringRequest request = new StringRequest(Request.Method.POST, url.replaceAll("/+$", "") + "/" + path,
                    response -> {
                        JSONObject json;
                        try {
                            // A reply that is not JSON goes to exception. With a null reply it is
                            // only logged.
                            json = new JSONObject(response);
                        } catch (Exception e) {
                            answer(reply, path, e);
                            return;
                        }
                        if (reply != null) {
                            reply.received(json, response);
                        } else if (!isOk(json)) {
                            CommonUtils.logError(TAG, path + ": " + json.optString("error") + " " + json.optString("err_msg"));
                        }
                    },
                    error -> answer(reply, path, error)) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Volley's content type stays form-encoded, so a raw body must already be
                    // form-encoded.
                    return body == null ? super.getBody() : body.getBytes(StandardCharsets.UTF_8);
                }
            };
            // A 15 s timeout and no retries, so Volley never sends a POST such as order/create
            // twice. The multiplier has no effect without retries.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
            request.setShouldCache(false);
            SdkInitializer.getRequestQueue().add(request);
        } catch (Exception e) {
            // A failure while building the request reaches reply.exception at once, on the
            // caller's thread rather than the main thread.
            answer(reply, path, e);
        }
    }

    private static void answer(Reply reply, String path, Exception e) {
        CommonUtils.logError(TAG, path + " failed: " + e);
        if (reply != null) {
            reply.exception(e);
        }
    }

    /** The fields every call sends, then the call's own name/value pairs. */
    private static Map<String, String> params(String... pairs) {
        // The common fields go in first, so a pair passed by the call replaces one of the same
        // name. For example, validateToken's token and server_id replace the user's.
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_code", nz(PhoneInfo.instance().gameCode));
        params.put("device_id", deviceId());
        params.put("sandbox", CommonUtils.isSandbox() ? "1" : "0");
        params.put("lang", nz(PhoneInfo.instance().language_using));
        UserInfo user = SessionState.currentUser;
        // The user's fields are sent only after an "ok" login.
        if (user != null && "ok".equals(user.status)) {
            params.put("uid", nz(user.uid));
            params.put("token", nz(user.token));
            params.put("server_id", nz(user.serverID));
            params.put("role_id", nz(user.roleID));
        }
        // Pairs are read two at a time. With an odd count the last name is dropped, and null
        // values are sent as "".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], nz(pairs[i + 1]));
        }
        return params;
    }

    private static String deviceId() {
        PhoneInfo info = PhoneInfo.instance();
        // PhoneInfo's id comes first. Otherwise a random UUID is created once, saved, and reused
        // after restarts.
        if (TextUtils.isEmpty(info.deviceId)) {
            String id = (String) CommonUtils.getPreference("oasis_device_id", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                CommonUtils.setPreference("oasis_device_id", id);
            }
            info.deviceId = id;
        }
        return info.deviceId;
    }

    private static String hash(String password) {
        // An empty or null password is sent as "" rather than as a digest.
        return TextUtils.isEmpty(password) ? "" : Md5Digest.md5Hex(password);
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    private static boolean isOk(JSONObject json) {
        // Anything but exactly "ok", including a missing status, counts as not ok.
        return "ok".equals(json.optString("status"));
    }

    /** Sets the public String, int and boolean fields of target from the same-named keys of json. */
    private static <T> T fill(T target, JSONObject json) {
        // getFields returns public fields, inherited ones included. Fields whose key is absent
        // keep their value, and types other than String, int and boolean are left alone.
        for (Field field : target.getClass().getFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
                continue;
            }
            try {
                if (field.getType() == String.class) {
                    field.set(target, json.optString(name));
                } else if (field.getType() == int.class) {
                    field.setInt(target, json.optInt(name));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(target, json.optBoolean(name));
                }
            } catch (IllegalAccessException e) {
                CommonUtils.logError(TAG, "field " + name + ": " + e);
            }
        }
        return target;
    }

    private static <T> List<T> list(JSONArray array, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                // The type needs a no-argument constructor. An element that fails is logged and
                // skipped, so the list can be shorter than the array.
                list.add(fill(type.getDeclaredConstructor().newInstance(), array.optJSONObject(i)));
            } catch (Exception e) {
                CommonUtils.logError(TAG, type.getSimpleName() + ": " + e);
            }
        }
        return list;
    }
}
