/*
 * Tests the online pay path that starts from Lua's pay call. The pay-order screen asks the test
 * server for an order, starts the channel screen with request code 1000 and, once the channel
 * returns, polls the order status before reporting to the game. Helpers read the game's result
 * from the Robolectric log, count requests still held by the SDK's request queue and fetch the
 * server's latest order. Tests cover success, back pressed while ordering or while polling, the
 * timed polls and the retry dialog, and the state codes for bad input or missing interfaces.
 * Environment, session interfaces and server orders are shared, so step order inside each test
 * matters.
 */
package com.game.platform;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.lannorio.sdk.OASISPlatformInterfaceForPayment;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.activity.GooglePlayBillingActivity;
import com.lannorio.sdk.activity.OasisSdkPayOrder;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SdkInitializer;
import com.lannorio.sdk.base.utils.SessionState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Lua's pay outside sandbox: ext, server order, channel screen, status polling, the result to the game. */
public class PayTest extends GameTestCase {
    /**
     * Product used by most orders here, and by the sandbox shop tests.
     */
    static final String GEM60 = "com.lannorio.demo.gem60";

    /** Logs this device's guest in and gives it a role, as the game does after login. */
    static void loginWithRole() {
        MenuTest.loginGuest();
        PlatformLvzhou.submitLoginInfo("login", "r1", "Hero", "s1", "Server 1", "10", "0");
    }

    /** Server calls not yet answered on the main thread. */
    static int inFlight() {
        int[] count = new int[1];
        // The filter never matches, since count[0]++ < 0 is false from 0 upward, so nothing is
        // cancelled; it only visits each request the queue still holds, leaving that number in
        // count[0].
        SdkInitializer.getRequestQueue().cancelAll(request -> count[0]++ < 0);
        return count[0];
    }

    /** The last result handed to the game, as SDKUtils.reportPaymentCallback logged it. */
    static String reported() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps overwriting, so the newest payment callback wins; null when the game has had
            // none.
            last = item.msg.startsWith("OasisPlatformInterface.paymentCallback") ? item.msg : last;
        }
        return last;
    }

    static long reports() {
        // The total is used to prove that back during polling adds no report of its own.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.startsWith("OasisPlatformInterface.paymentCallback")).count();
    }

    static Map<String, String> lastOrder() {
        List<Map<String, String>> orders = server.orders();
        // Throws IndexOutOfBoundsException when the server has no orders yet.
        return orders.get(orders.size() - 1);
    }

    static OasisSdkPayOrder openPayOrder(String payWay, String amount) {
        PayInfoDetail payInfo = new PayInfoDetail();
        // Product id and price product id are both GEM60; pay_way picks the channel.
        payInfo.id = payInfo.price_product_id = GEM60;
        payInfo.amount = amount;
        payInfo.currency = "USD";
        payInfo.pay_way = payWay;
        // Built directly rather than through Lua, so no game order id or role is involved.
        return Robolectric.buildActivity(OasisSdkPayOrder.class, new Intent().putExtra("payInfo", payInfo)).setup().get();
    }

    /** Waits for the order; returns the channel screen request. */
    static IntentForResult channelOf(OasisSdkPayOrder payOrder) {
        // The started screens are the whole application's: only the channel's request code counts.
        IntentForResult[] channel = new IntentForResult[1];
        waitFor("the channel screen", () -> {
            // Each call consumes an entry, so screens skipped on one poll are not seen again.
            IntentForResult next = shadowOf(payOrder).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 1000) {
                channel[0] = next;
            }
            return channel[0] != null;
        });
        return channel[0];
    }

    OasisSdkPayOrder payOnline(String productId) {
        // Leaves sandbox mode, so Lua's pay opens the pay-order screen instead of the sandbox
        // shop.
        CommonUtils.setEnvironment("online");
        PlatformLvzhou.pay(7, "game-order-7", 1, "60 gems", productId, "");
        return startNext(game, OasisSdkPayOrder.class).get();
    }

    @Test
    public void luaPayOrdersPaysAndReportsToTheGame() {
        loginWithRole();
        OasisSdkPayOrder payOrder = payOnline(GEM60);
        IntentForResult channel = channelOf(payOrder);
        assertEquals(GooglePlayBillingActivity.class.getName(), channel.intent.getComponent().getClassName());
        assertEquals(1000, channel.requestCode);
        Map<String, String> order = lastOrder();
        assertEquals("game-order-7", order.get("ext"));
        assertEquals("r1", order.get("role_id"));
        assertEquals(order.get("orderId"), channel.intent.getStringExtra("oasOrderid"));
        // Exactly one order event must be recorded for this payment.
        assertEquals(1, StartupTest.countEvents("sdk_order"));
        // Paid before the channel returns, so the first status poll finds the order paid.
        assertTrue(server.markOrderPaid(order.get("orderId")));
        shadowOf(payOrder).receiveResult(channel.intent, Activity.RESULT_OK, null);
        waitFor("the result for the game", () -> reported() != null);
        assertTrue(reported().contains("支付结果=-1;") && reported().contains("支付成功，且游戏币发送成功"));
        assertTrue(payOrder.isFinishing());
    }

    @Test
    public void backWhileOrderingCancelsAndBackWhilePollingLeavesThePollingToReport() {
        loginWithRole();
        // The queue is held so that back comes before the order's answer.
        SdkInitializer.getRequestQueue().stop();
        OasisSdkPayOrder ordering = payOnline(GEM60);
        pressBack(ordering);
        // Restarting lets the held order request be answered after the screen has already
        // finished.
        SdkInitializer.getRequestQueue().start();
        waitFor("the order", () -> inFlight() == 0);
        // Drains every screen started; none may be the channel, because back ended the payment
        // first.
        for (IntentForResult next; (next = shadowOf(ordering).getNextStartedActivityForResult()) != null; ) {
            assertTrue(next.requestCode != 1000);
        }
        // The cancel during ordering reaches the game with result 4.
        assertTrue(reported().contains("支付结果=4;"));

        OasisSdkPayOrder payOrder = payOnline(GEM60);
        IntentForResult channel = channelOf(payOrder);
        assertTrue(server.markOrderPaid(lastOrder().get("orderId")));
        shadowOf(payOrder).receiveResult(channel.intent, Activity.RESULT_OK, null);
        // Back after the channel returns does not stop the polling: success is still reported
        // later, and reports() == 2 shows back added no third report.
        pressBack(payOrder);
        waitFor("the result for the game", () -> reported().contains("支付成功，且游戏币发送成功"));
        assertEquals(2, reports());
    }

    static void pressBack(Activity screen) {
        // A down and then an up event, as a real key press delivers them.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unpaidOrderIsPolledAfter3And6And9SecondsThenTheDialogRetriesOrCloses() {
        loginWithRole();
        OasisSdkPayOrder payOrder = payOnline(GEM60);
        shadowOf(payOrder).receiveResult(channelOf(payOrder).intent, Activity.RESULT_OK, null);
        ShadowLooper main = shadowOf(getMainLooper());
        // Runs for 3, 6 and 9 seconds: after each answer no request goes out at seconds*1000-1 ms
        // and exactly one at seconds*1000 ms, e.g. nothing at 5999 ms and one at 6000 ms.
        for (int seconds = 3; seconds <= 9; seconds += 3) {
            // Runs due tasks so the current status request is sent.
            main.idle();
            waitFor("the status answer", () -> inFlight() == 0);
            // No dialog may appear while the polls are still running.
            assertEquals(null, ShadowDialog.getLatestDialog());
            main.idleFor(Duration.ofMillis(seconds * 1000 - 1));
            assertEquals(0, inFlight());
            main.idleFor(Duration.ofMillis(1));
            assertEquals(1, inFlight());
        }
        // After the third unpaid answer the retry dialog appears.
        waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sure retries the polling: a new dialog appears and the game still has no result.
        dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure).performClick();
        waitFor("the dialog again", () -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(null, reported());
        // Cancel ends the payment with result -1 and the unknown-delivery message, and closes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle).performClick();
        assertTrue(reported().contains("支付结果=-1;") && reported().contains("游戏币发送状态未知"));
        assertTrue(payOrder.isFinishing());
    }

    @Test
    public void stateCodesAndUnpaidChannelEndThePayment() {
        loginWithRole();
        OasisSdkPayOrder payOrder = payOnline(GEM60);
        IntentForResult channel = channelOf(payOrder);
        // Runs the real channel screen with the order's intent; its own result code and intent are
        // passed back to the order screen unchanged.
        Activity store = Robolectric.buildActivity(GooglePlayBillingActivity.class, channel.intent).setup().get();
        shadowOf(payOrder).receiveResult(channel.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertTrue(reported().contains("支付结果=0;") && reported().contains("store unavailable: unpaid"));
        assertTrue(payOrder.isFinishing());

        // Each case ends the screen with a state code: an unknown product, the Samsung pay way, an
        // intent without payInfo, a failing ext lookup, and no interfaces at all.
        assertStateCode(payOnline("com.lannorio.demo.unknown"), 1004);
        assertStateCode(openPayOrder(OasisSdkPayOrder.paySamsung, "0.99"), 1005);
        assertStateCode(Robolectric.buildActivity(OasisSdkPayOrder.class, new Intent().putExtra("x", 1)).setup().get(), 1002);
        SessionState.paymentInterface = new OASISPlatformInterfaceForPayment() {
            public void paymentCallback(String payWay, int code, String params) {
            }

            public void getExtendValue(String productId, String price, String currency, String name, OasisCallback callback) {
                // The error here is what makes the order screen end with 1003.
                callback.error("no ext");
            }

            public void decideProductsVisibility(Map<String, Boolean> products, OasisCallback callback) {
            }
        };
        assertStateCode(openPayOrder(OasisSdkPayOrder.payGoogle, "0.99"), 1003);
        // With both interfaces null, 1001 is still toasted but nothing can be handed to the game.
        SessionState.paymentInterface = null;
        SessionState.platformInterface = null;
        assertStateCode(openPayOrder(OasisSdkPayOrder.payGoogle, "0.99"), 1001);
    }

    /** The code is shown and, when an interface is registered, handed over with result 0. */
    static void assertStateCode(OasisSdkPayOrder payOrder, int code) {
        waitFor("state " + code, payOrder::isFinishing);
        assertEquals(payOrder.getString(R.string.oasisgames_sdk_pay_notice3) + " ErrorCode:" + code,
                ShadowToast.getTextOfLatestToast());
        String reported = reported();
        // For 1001 the expected value is false: the last report, left by an earlier case, must not
        // carry that code.
        assertEquals(code != 1001, reported.contains("支付结果=0;") && reported.contains("错误消息= ErrorCode:" + code + ";"));
    }
}
