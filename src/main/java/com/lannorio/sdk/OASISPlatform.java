/*
 * Static calls the game makes into the SDK, keeping their shared state in SessionState fields and
 * PhoneInfo. Each call either writes that state, starts an SDK screen with its input as intent
 * extras, or sends a tracking event. init sets the orientation, language, start time and Samsung
 * retry timer that later calls rely on. The start, stop and destroy tracking calls report the time
 * passed since that start time. destroy detaches the floating menu and then clears SessionState,
 * after which a new init begins a fresh session.
 */
package com.lannorio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.lannorio.sdk.activity.OasisSdkAutoLoginUtils;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceListFixActivity;
import com.lannorio.sdk.activity.OasisSdkLoginActivity;
import com.lannorio.sdk.activity.OasisSdkPayHistoryActivity;
import com.lannorio.sdk.activity.OasisSdkPayOrder;
import com.lannorio.sdk.activity.OasisSdkPersonalInfoActivity;
import com.lannorio.sdk.activity.OasisSdkSandboxPayShopActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SdkInitializer;
import com.lannorio.sdk.base.utils.SessionState;
import com.lannorio.sdk.pay.samsung.PendingOrderTask;
import com.lannorio.sdk.pay.samsung.SamsungOrderStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * The SDK's entry points for the game. init must run first, after OASISApplication.onCreate.
 */
public class OASISPlatform {
    private static final String TAG = "OASISPlatform";

    /**
     * Reads the trackinfo settings, remembers the game screen's orientation for the SDK screens and
     * starts re-reporting stored Samsung orders.
     */
    public static void init(Activity activity, Boolean testMode, String language) {
        // getRequestedOrientation gives what the game's activity asked for, which is
        // SCREEN_ORIENTATION_UNSPECIFIED if it never asked.
        SessionState.screenOrientation = activity.getRequestedOrientation();
        // OasisSdkBasesActivity reads this when each screen attaches its context, so it must be
        // set before a screen opens; a screen already open keeps its old language.
        PhoneInfo.instance().language_using = language;
        // A null testMode counts as false; unboxing it directly would throw a
        // NullPointerException.
        CommonUtils.setTestMode(testMode != null && testMode);
        SdkInitializer.init();
        // A second init without destroy keeps the first start time, so session durations keep
        // counting from it.
        if (SessionState.startTime == 0) {
            // A game made again after destroy (SessionState.clear) starts a new session.
            SessionState.startTime = System.currentTimeMillis();
        }
        SDKUtils.trackStep("sdk_track_step1");
        if (SDKUtils.isSamsungIapAvailable()) {
            // A new timer, because SessionState.clear cancels the old one when the game is destroyed.
            SamsungOrderStore.timer = new Timer();
            // The first run comes after 5000 ms, then one every 60000 ms, on the Timer's own
            // background thread rather than the UI thread.
            SamsungOrderStore.timer.schedule(new PendingOrderTask(), 5000, 60000);
        }
        // Set only after every step above, so if any of them throws, the flag stays false.
        SessionState.initialized.set(true);
        SDKUtils.logInfo(false, "OASISPlatform.init", null, "SDK初始化完成");
    }

    public static void setOASISPlatformInterfaceImpl(OASISPlatformInterface platformInterface) {
        SessionState.platformInterface = platformInterface;
    }

    public static void setOASISPlatformInterfaceImplForPayment(OASISPlatformInterfaceForPayment paymentInterface) {
        SessionState.paymentInterface = paymentInterface;
    }

    /**
     * Stores the LINE option with SDKUtils.setShowPlatform under the key "line"; the activity
     * takes no part.
     */
    public static void openLoginStyleForLine(Activity activity, boolean open) {
        SDKUtils.setShowPlatform("line", open);
    }

    /**
     * Opens the auto-login screen; the result reaches the game through reloadGame.
     */
    public static void login(Activity activity, int uiType) {
        // uiType travels unchanged in the extra "uitype"; the screen is started from the game's
        // activity.
        activity.startActivity(new Intent(activity, OasisSdkAutoLoginUtils.class).putExtra("uitype", uiType));
    }

    /**
     * Remembers the current user and opens the login screen; the next login reports operation "2".
     */
    public static void switchUser(Activity activity) {
        // Copies the reference, not the user, so it is null if nobody is signed in.
        SessionState.lastUser = SessionState.currentUser;
        // Set before the login screen starts; OasisSdkLoginActivity.onDestroy calls
        // CommonUtils.onLoginFinished when that screen goes away.
        CommonUtils.setLoginInProgress(true);
        activity.startActivity(new Intent(activity, OasisSdkLoginActivity.class));
    }

    public static void validateToken(String token, String serverId, OasisCallback callback) {
        // SDKUtils.validateToken takes the server id first and the token second, the reverse of
        // this method's order.
        SDKUtils.validateToken(serverId, token, callback);
    }

    /**
     * Adds or removes the floating menu button on the game screen. position 0 puts it top left,
     * 1 top right, 2 bottom left, 3 bottom right.
     */
    public static void showMenu(final Activity activity, int position, boolean show) {
        // Any menu already shown is detached first, so repeated calls leave at most one button;
        // instanceof is also false when the field is null.
        if (SessionState.menuInterface instanceof FloatMenu) {
            ((FloatMenu) SessionState.menuInterface).remove();
        }
        // Cleared before the show check, so hiding always leaves no menu registered.
        SessionState.menuInterface = null;
        if (!show) {
            return;
        }
        Button button = new Button(activity);
        button.setText(R.string.oasisgames_sdk_float_menu);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's index picks the screen at the same index in screens, so screens and
                // items must stay in step: tapping the second item, which 1, opens
                // OasisSdkPayHistoryActivity.
                final Class<?>[] screens = {OasisSdkPersonalInfoActivity.class,
                        OasisSdkPayHistoryActivity.class, OasisSdkCustomerServiceListFixActivity.class};
                String[] items = {activity.getString(R.string.oasisgames_sdk_account_info),
                        activity.getString(R.string.oasisgames_sdk_pcenter_notice_4),
                        activity.getString(R.string.oasisgames_sdk_head_title_customer)};
                new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, screens[which]));
                    }
                }).show();
            }
        });
        // Example: position 3 gives 3 < 2 false, so BOTTOM, and 3 % 2 = 1, so RIGHT. Any value of
        // 2 or more is bottom and any odd value is right; -1 gives TOP and RIGHT.
        int gravity = (position < 2 ? Gravity.TOP : Gravity.BOTTOM) | (position % 2 == 0 ? Gravity.LEFT : Gravity.RIGHT);
        // addContentView lays the button over the game's own content, placed by the gravity in its
        // FrameLayout parameters.
        activity.addContentView(button, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        // Kept so that the next showMenu call or destroy can detach this button.
        SessionState.menuInterface = new FloatMenu(button);
    }

    public static void contactCustomerService(Activity activity) {
        activity.startActivity(new Intent(activity, OasisSdkCustomerServiceListFixActivity.class));
    }

    /**
     * In sandbox the sandbox shop sells the product; otherwise the order flow pays it through
     * Google Play.
     */
    public static void purchase(Activity activity, String productId, double revenue, int coins, String currency) {
        // The sandbox shop gets the numbers as strings: revenue 4.99 becomes "4.99", and revenue 5
        // becomes "5.0".
        if (CommonUtils.isSandbox()) {
            activity.startActivity(new Intent(activity, OasisSdkSandboxPayShopActivity.class)
                    .putExtra("inAppProductID", productId)
                    .putExtra("revenue", String.valueOf(revenue))
                    .putExtra("coins", String.valueOf(coins))
                    .putExtra("currency", currency));
        } else {
            // The product id serves as both id and price_product_id, and the shown amount and
            // currency equal the real ones.
            PayInfoDetail payInfo = new PayInfoDetail();
            payInfo.id = productId;
            payInfo.price_product_id = productId;
            payInfo.amount = String.valueOf(revenue);
            payInfo.amount_show = payInfo.amount;
            payInfo.currency = currency;
            payInfo.currency_show = currency;
            payInfo.game_coins = String.valueOf(coins);
            payInfo.pay_way = OasisSdkPayOrder.payGoogle;
            SessionState.paying = true;
            // PayInfoDetail is Serializable, which lets it travel whole in the extra "payInfo".
            activity.startActivity(new Intent(activity, OasisSdkPayOrder.class).putExtra("payInfo", payInfo));
        }
    }

    public static void setUserInfo(String serverId, String serverName, String serverType, String roleName, String roleId) {
        // With no user signed in, the server and role values are dropped rather than kept, so this
        // belongs after login.
        if (SessionState.currentUser != null) {
            SessionState.currentUser.serverID = serverId;
            SessionState.currentUser.serverName = serverName;
            SessionState.currentUser.serverType = serverType;
            SessionState.currentUser.roleName = roleName;
            SessionState.currentUser.roleID = roleId;
        }
    }

    /**
     * Sends the game's event to Adjust (type 1) under its own name.
     */
    public static void trackEventByAdjust(Activity activity, String eventName) {
        CommonUtils.trackEvent(activity, 1, eventName, null, null);
    }

    public static void trackOnStart(Activity activity) {
        // Start, stop and destroy send an SDK event carrying the duration, while resume and pause
        // go straight to Adjust.
        trackSession("sdk_session_start");
    }

    public static void trackOnResume(Activity activity) {
        Adjust.onResume();
    }

    public static void trackOnPause(Activity activity) {
        Adjust.onPause();
    }

    public static void trackOnStop(Activity activity) {
        trackSession("sdk_session_stop");
    }

    public static void trackOnDestroy(Activity activity) {
        trackSession("sdk_session_end");
    }

    private static void trackSession(String eventName) {
        Map<String, String> params = new HashMap<>();
        // Milliseconds since SessionState.startTime; for example, a start at 1000 and a call at
        // 61000 gives "60000".
        params.put("duration", "" + (System.currentTimeMillis() - SessionState.startTime));
        // Passes no activity, unlike trackEventByAdjust, with event type 2.
        CommonUtils.trackEvent(null, 2, eventName, params, null);
    }

    public static void destroy(Activity activity) {
        // Runs before SessionState.clear, while menuInterface still holds the FloatMenu it needs
        // to detach the button.
        showMenu(activity, 0, false);
        SessionState.clear();
    }

    /**
     * Holds the button that showMenu added; OASISPlatfromMenu declares no methods, so remove is
     * reached only through this type.
     */
    private static class FloatMenu implements OASISPlatfromMenu {
        private final View button;

        FloatMenu(View button) {
            this.button = button;
        }

        void remove() {
            // A button that has already been detached has no parent, so calling remove twice does
            // nothing the second time.
            if (button.getParent() != null) {
                ((ViewGroup) button.getParent()).removeView(button);
            }
        }
    }
}
