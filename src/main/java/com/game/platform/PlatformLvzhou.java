/*
 * Connects the Cocos2d-x Lua game to the OASISPlatform SDK. Lua calls static methods such as
 * login, switchAccount, pay and submitLoginInfo, which store a Lua callback handle and post SDK
 * calls to the UI thread of the stored activity. SDK events come back through OasisInterfaceImpl
 * and the payment listener. reloadGame starts token validation, and ValidateTokenCallBack passes
 * the login result to the stored Lua function on the GL thread. State shared by all of them is
 * static: the activity, the Lua handle, a login flag and the last order id. initPlatform or
 * setCurrentActivity must run first, since the UI-thread posts and SDK calls read the stored
 * activity.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.lannorio.sdk.CurrencyCode;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.OASISPlatformInterfaceForPayment;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.entity.UserInfo;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PlatformLvzhou {
    private static final String TAG = "JNI_GameSdk";
    /**
     * Set by initPlatform or setCurrentActivity; null until then, so every method that posts to
     * the UI thread or passes the activity to the SDK needs one of those calls first.
     */
    private static Activity _gameActivity = null;

    /**
     * Lua function handle that the next recallLua invokes; 0 until login, switchAccount or pay
     * stores one, and each of those overwrites the previous handle.
     */
    private static int _luaFunc = 0;
    /**
     * Login flag kept as a string; initPlatform and logout set it to "0", and elsewhere it is only
     * logged.
     */
    private static String islogin;
    /**
     * Order id from the latest pay call; the payment listener's getExtendValue hands it back to
     * the SDK, so the most recently requested order is the one supplied.
     */
    private static String lastPayOrderId;

    public static void setLuaFunc(int luaFunc) {
        Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
        _luaFunc = luaFunc;
    }

    /**
     * Copies the current handle into the runnable at call time, so a later setLuaFunc does not
     * change which Lua function this result reaches; the call itself is queued onto the Cocos2d-x
     * GL thread.
     */
    public static void recallLua(String data) {
        class LuaRunnable implements Runnable {
            @Override
            public void run() {
                // Exceptions are logged and swallowed so a failing Lua callback does not escape
                // the queued GL-thread event.
                try {
                    Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc + ";data=" + data);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, data);
                    // Releasing right after the call makes each registered Lua callback
                    // single-use.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            public int luaFunc;
            public String data;

            public LuaRunnable(int luaFunc, String data) {
                this.luaFunc = luaFunc;
                this.data = data;
            }
        }

        LuaRunnable r = new LuaRunnable(_luaFunc, data);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(r);
    }


    /**
     * Calls a Lua global function by name with one string argument on the GL thread; unlike
     * recallLua it needs no stored handle and releases nothing, so it can be used repeatedly.
     */
    public static void javaCallLuaFunc(final String luaFunctionName,
                                       final String value) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName="
                            + luaFunctionName + ";value=" + value);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                            luaFunctionName, value);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

    }


    /**
     * Builds and shows the dialog directly, so the caller must already be on the UI thread.
     */
    public static void changeAccountTip() {
        Log.w(TAG, "changeAccountTip");
        AlertDialog.Builder builder = new AlertDialog.Builder(_gameActivity);
        builder.setMessage("请重新登录游戏！");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        javaCallLuaFunc("floatSwitchAccount", "");
                    }


                });
        // Without a cancel path the single button is the only way out, so closing the dialog
        // always calls Lua's floatSwitchAccount.
        builder.setCancelable(false);

        builder.show();
    }


    /**
     * System.exit ends the process straight after finish is requested, so later lifecycle
     * callbacks such as onDestroy may never run.
     */
    public static void destroyGame() {
        _gameActivity.finish();
        System.exit(0);
    }

    public static Activity getGameActivity() {
        return _gameActivity;
    }


    /**
     * Stores the activity first, so it is set even if SDK setup throws. The SDK is initialised
     * with Japanese language, and both listeners are registered before openLoginStyleForLine.
     */
    public static void initPlatform(Activity activity) {

        _gameActivity = activity;
        // Failures are logged and swallowed, so the game keeps running without a guarantee that
        // the listeners were registered.
        try {
            islogin = "0";
            OASISPlatform.init(_gameActivity, false, OASISPlatformConstant.Language.JA);
            OASISPlatform.setOASISPlatformInterfaceImpl(new OasisInterfaceImpl());

            OASISPlatform.setOASISPlatformInterfaceImplForPayment(new OASISPlatformInterfaceForPayment() {

                @Override
                public void paymentCallback(String paymentWay, int paymentCode, String paymentParams) {
                    switch (paymentCode) {
                        default:
                            break;
                    }

                }

                @Override
                public void getExtendValue(String productId, String price, String priceCurrency, String productName, final OasisCallback callback) {
                    Log.w(TAG, "getExtendValue ;" + productId + "|" + price + "|" + priceCurrency + "|" + productName);
                    callback.success(lastPayOrderId);
                }


                @Override
                public void decideProductsVisibility(Map<String, Boolean> products, OasisCallback callback) {

                }
            });

            OASISPlatform.openLoginStyleForLine(_gameActivity, true);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Account listener registered by initPlatform: quitApplication ends the game, and reloadGame
     * hands the user's token to validation.
     */
    private static class OasisInterfaceImpl implements OASISPlatformInterface {

        @Override
        public void quitApplication(int type, String message) {
            PlatformLvzhou.destroyGame();
        }

        @Override
        public void reloadGame(UserInfo userInfo) {
            // A null userInfo is ignored, so nothing reaches Lua and the stored callback is not
            // called.
            if (userInfo != null) {

                Log.w(TAG, "游戏服务端验证OAS Token：\n" + "调用函数OASISPlatform.validateToken;" + userInfo.uid);
                // The user's token is checked together with the game code; the result arrives in
                // ValidateTokenCallBack, which keeps this same userInfo.
                OASISPlatform.validateToken(userInfo.token, PhoneInfo.instance().gameCode, new ValidateTokenCallBack(userInfo));
                // A switched account reaches Lua's floatSwitchAccount once the token is validated.
            }


        }


        @Override
        public void paymentCallback(String purchaseStatus,
                                    int resultCode, String response) {

        }


        @Override
        public void fbRequestCallback(int requestAction, int resultCode, String data) {

            // 返回处理结果
            Log.d("MainCompatActivity", "动作：" + requestAction + "   resultCode：" + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                // 处理成功
                switch (requestAction) {
                    default:
                        break;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 用户主动取消了
                switch (requestAction) {
                    default:
                        break;
                }
            } else {
                // 错误发生
                switch (requestAction) {
                    default:
                        break;
                }
            }


        }


        @Override
        public void fbFriendsListCallback(int action,
                                          int successOrError, FBPageInfo fbpageinfo) {

        }

        @Override
        public void getExtendValue(String productId, String price, String priceCurrency, String productName, OasisCallback callback) {


        }


        @Override
        public void connectCallbak(String action, int resultCode, String message) {

        }
    }

    /**
     * Result handler for validateToken; it keeps the UserInfo because every value sent to Lua
     * comes from it, not from the callback's result argument.
     */
    private static class ValidateTokenCallBack implements OasisCallback {
        UserInfo userInfo;

        public ValidateTokenCallBack(UserInfo userInfo) {
            this.userInfo = userInfo;
            String loginInfo = "success|" + this.userInfo.uid + "|" + this.userInfo.token;

        }

        public void success(Object result) {
            // Operation "2" marks an account switch: the Lua global floatSwitchAccount is called
            // before the stored Lua callback gets the login result.
            if (userInfo.getOperation().equals("2")) //切换账号
            {
                PlatformLvzhou.javaCallLuaFunc("floatSwitchAccount", "");
            }

            Log.w(TAG, "验证成功1" + userInfo.uid + "|" + userInfo.getOperation() + "|" + islogin);
            // For uid 1001, token abc and operation 2, the Lua callback receives
            // "success|1001|abc|2".
            String ret = "success|" + userInfo.uid + "|" + userInfo.token + "|" + userInfo.getOperation();
            PlatformLvzhou.recallLua(ret);

            // The SDK menu is shown only after validation succeeds.
            OASISPlatform.showMenu(_gameActivity, 1, true);


        }

        /**
         * A failed validation only shows a long toast with the SDK's reason; nothing is sent to
         * Lua, so the stored callback stays uncalled for this attempt.
         */
        public void error(String result) {
            Toast.makeText(_gameActivity, "OAS Token 验证失败！原因：" + result, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Replaces the stored activity without re-initialising the SDK, so later UI posts and
     * lifecycle forwards use the new one.
     */
    public static void setCurrentActivity(final Activity activity) {
        Log.e(TAG, "setCurrentActivity calling...");
        _gameActivity = activity;
    }


    /**
     * The login result does not come from this call; it reaches Lua later through reloadGame and
     * ValidateTokenCallBack.
     */
    public static void login(final int luaFunc, final String loginType) {
        Log.e(TAG, "login calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "login run calling..." + loginType);

                            // Only type "1" stores the callback and opens SDK login; any other
                            // type does nothing. A null loginType throws inside the try and is
                            // only logged.
                            if (loginType.equals("1"))
                            {
                                setLuaFunc(luaFunc);
                                OASISPlatform.login(_gameActivity, -1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
        );

    }

    /**
     * The callback is stored before switchUser so that the new account's validated result reaches
     * this Lua function; loginType is only logged.
     */
    public static void switchAccount(final int luaFunc, final String loginType) {
        Log.e(TAG, "switchAccount calling..." + loginType);
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "switchAccount run calling...");
                            setLuaFunc(luaFunc);
                            OASISPlatform.switchUser(_gameActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
        );
    }


    /**
     * Opens the SDK customer-service screen on the UI thread; nothing is reported back to Lua.
     */
    public static void contactUs(String luaFunc) {
        Log.e(TAG, "contactUs calling...");
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "contactUs run calling...");
                            OASISPlatform.contactCustomerService(_gameActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
        );
    }


    /**
     * Only resets the login flag on the UI thread; no SDK call is made and luaFunc is only logged.
     */
    public static void logout(final String luaFunc) {
        Log.e(TAG, "logout calling...luaFunc=" + luaFunc);
        _gameActivity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "logout run calling...");
                            islogin = "0";
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
        );
    }

    /**
     * lastPayOrderId is set on the calling thread before the UI-thread post, so it is already in
     * place when the SDK asks getExtendValue during the purchase.
     */
    public static void pay(final int luaFunc, String orderId, final int money, String productName,
                           final String productId, String payurl) {
        Log.e(TAG, "pay calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);
        lastPayOrderId = orderId;
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setLuaFunc(luaFunc);
                            // The order id is not an argument here; the SDK gets it through
                            // getExtendValue.
                            OASISPlatform.purchase(_gameActivity, productId, money, 100, CurrencyCode.USD);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
        );
    }

    /**
     * The runnable only logs, so no exit dialog is shown and no result is sent to Lua.
     */
    public static void exitGame(final int luaFunc) {
        Log.e(TAG, "exit calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);
        _gameActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "exitGame run calling...");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
        );
    }

    /**
     * Every action is forwarded by name to trackEventByAdjust. Only "login" first registers the
     * server and role with setUserInfo.
     */
    public static void submitLoginInfo(final String action, final String roleId,
                                       final String roleName, final String serverId, final String serverName,
                                       final String lv, final String vip) {


        _gameActivity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {

                            Log.e(TAG, "submitLoginInfo--lily...roleId:" + roleId + "roleName:" + roleName + "action:" + action);
                            if (!roleName.equals("")) {
                                String s = roleName;
                            }
                            // A null action throws here and is caught, so neither setUserInfo nor
                            // the tracking call runs.
                            if (action.equals("login")) {
                                Log.e(TAG, "submitLoginInfo=login");
                                OASISPlatform.setUserInfo(serverId, serverName, "all", roleName, roleId);
                            }
                            OASISPlatform.trackEventByAdjust(_gameActivity, action);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
        );
    }

    public static void sendGoogleInfo(String action, String roleId, String roleName, String serverId,
                                      String serverName, String lv, String vip) {
    }

    /**
     * 必须在Activity的onStart方法被调用
     */
    public static void onStart() {
        OASISPlatform.trackOnStart(_gameActivity);

    }

    /**
     * 必须在Activity的onRestart方法被调用
     */
    public static void onRestart() {
        // A restart is tracked with the same call as a start.
        OASISPlatform.trackOnStart(_gameActivity);

    }

    /**
     * 必须在Activity的onResume方法被调用
     */
    public static void onResume() {
        OASISPlatform.trackOnResume(_gameActivity);
    }

    /**
     * 必须在Activity的onStop方法被调用
     */
    public static void onStop() {
        OASISPlatform.trackOnStop(_gameActivity);
    }

    /**
     * 必须在Activity的onPause方法被调用
     */
    public static void onPause() {
        OASISPlatform.trackOnPause(_gameActivity);
    }

    /**
     * 必须在Activity的onDestroy方法被调用
     */
    public static void onDestroy() {
        // The destroy event is tracked before destroy is called.
        OASISPlatform.trackOnDestroy(_gameActivity);
        OASISPlatform.destroy(_gameActivity);
    }


}
