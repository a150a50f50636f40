/*
 * Tests OasisSdkPayOrder's VTCPay and Samsung channels. payThrough runs the channel screen that
 * the pay order started for a result, waits for it to finish, passes its result back to the pay
 * order and waits for the result the game gets. The listener records writes to order_cache_
 * preferences, so a test can check the VTCPay cache entry is written and then removed.
 * samsungStore and earlierPurchase set up the store and leave earlier purchases in it for the
 * replay test. The paid flags are static, so @After resets them.
 */
package com.game.platform;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lannorio.sdk.activity.OasisSdkPayOrder;
import com.lannorio.sdk.activity.OasisSdkPayVTCActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.activity.SamsungBillingActivity;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.SessionState;
import com.lannorio.sdk.pay.samsung.SamsungOrderStore;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.vtcpay.lib.home.VTCPay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** OasisSdkPayOrder with the VTCPay and Samsung channels, through their billing stand-ins. */
public class PayChannelsTest extends GameTestCase {
    private final List<String> cacheChanges = new ArrayList<>();
    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly, and an
     * unreferenced lambda could be collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener cacheListener = (prefs, key) -> {
        if (key.startsWith("order_cache_")) {
            // A removed key is recorded with the value null.
            cacheChanges.add(key + "=" + prefs.getString(key, null));
        }
    };

    @After
    public void unpaid() {
        VTCPay.setPaidForTest(false);
        IapHelper.setPaidForTest(false);
    }

    /** Runs the channel screen that the pay order opened and hands its result back; returns the result code. */
    static int payThrough(OasisSdkPayOrder payOrder, Class<? extends Activity> channelClass) {
        // The intent that the pay order started for a result.
        IntentForResult channel = PayTest.channelOf(payOrder);
        Activity screen = Robolectric.buildActivity(channelClass, channel.intent).setup().get();
        waitFor("the channel's answer", screen::isFinishing);
        // Hands back the screen's code and data, as Android would when the screen finishes.
        shadowOf(payOrder).receiveResult(channel.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor("the result for the game", () -> PayTest.reported() != null);
        return shadowOf(screen).getResultCode();
    }

    /** A payload as SamsungBillingActivity builds it, for an order of the user. */
    static String payload(String orderId) {
        // Starts with the user's uid and carries the order id near the end; the other parts are
        // fixed.
        return SessionState.currentUser.uid + "oasiss1oasisr1oasisoasis0.99_USDoasisalloasis" + orderId + "oasissign";
    }

    void samsungStore() throws Exception {
        PayTest.loginWithRole();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.sec.android.app.samsungapps";
        // So the package manager reports the Samsung store as installed.
        shadowOf(game.getPackageManager()).installPackage(store);
        IapHelper.setPaidForTest(true);
        // Stored purchases are this screen's here: the re-report timer (OrderTaskTest) would race it.
        SamsungOrderStore.timer.cancel();
    }

    @Test
    public void vtcPayResultGoesToTheServerAndTheOrderCacheIsCleared() {
        PayTest.loginWithRole();
        // Registered after login, so only this payment's cache writes are recorded.
        SessionState.prefs.registerOnSharedPreferenceChangeListener(cacheListener);
        VTCPay.setPaidForTest(true);
        assertEquals(Activity.RESULT_OK, payThrough(PayTest.openPayOrder(OasisSdkPayOrder.payVtcPay, "1"), OasisSdkPayVTCActivity.class));
        Map<String, String> order = PayTest.lastOrder();
        assertEquals("paid/mob_vtcpay", order.get("status") + "/" + order.get("pay_way"));
        String key = "order_cache_" + order.get("orderId");
        // The first write holds the order with orderstatus 1 and the purchase id; the comparison
        // stops at "&amount", so the rest of the value is not checked.
        assertEquals(key + "=oasorderid=" + order.get("orderId") + "&orderstatus=1&ordercode=" + order.get("purchase_id"),
                cacheChanges.get(0).substring(0, cacheChanges.get(0).indexOf("&amount")));
        // The second change removes the entry.
        assertEquals(key + "=null", cacheChanges.get(1));
        assertEquals(true, PayTest.reported().contains("支付结果=-1;"));
    }

    @Test
    public void samsungPaymentIsVerifiedConsumedAndTracked() throws Exception {
        samsungStore();
        assertEquals(Activity.RESULT_OK, payThrough(PayTest.openPayOrder(OasisSdkPayOrder.paySamsung, "0.99"), SamsungBillingActivity.class));
        Map<String, String> order = PayTest.lastOrder();
        assertEquals("paid/mob_samsung", order.get("status") + "/" + order.get("pay_way"));
        // The purchase is consumed and deleted from the local store.
        assertEquals(0, SamsungOrderStore.getPurchaseVoList().size());
        // One of each of the three payment events.
        assertEquals(3, StartupTest.countEvents("sdk_paid_money") + StartupTest.countEvents("sdk_pay_report") + StartupTest.countEvents("sdk_paid"));
        AdjustEvent revenue = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        // The last Adjust event carries the revenue.
        assertEquals("revenue_USD 0.99", revenue.eventToken + " " + revenue.revenue);
        assertEquals(true, PayTest.reported().contains("支付结果=-1;"));
    }

    /** A purchase of an earlier order, paid in the store; saved as SamsungBillingActivity saves it when save is true. */
    void earlierPurchase(boolean save) {
        String orderId = (String) call(cb -> ServiceManager.getInstance().createOrder(PayTest.GEM60, "", cb));
        // With save false, the purchase is paid in the store but never stored locally.
        IapHelper.getInstance(game).startPayment(PayTest.GEM60, payload(orderId), false, (error, purchase) -> {
            if (save) {
                SamsungOrderStore.insertOrder(purchase);
            }
        });
        // Idled so the payment callback has run.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void samsungReplaysStoredAndOwnedPurchasesAndKeepsAnUnverifiedOne() throws Exception {
        samsungStore();
        earlierPurchase(true);
        earlierPurchase(false);
        assertEquals(Activity.RESULT_OK, payThrough(PayTest.openPayOrder(OasisSdkPayOrder.paySamsung, "0.99"), SamsungBillingActivity.class));
        // The last three server orders are the two earlier ones and this one.
        for (Map<String, String> order : server.orders().subList(server.orders().size() - 3, server.orders().size())) {
            assertEquals("paid", order.get("status"));
        }
        assertEquals(0, SamsungOrderStore.getPurchaseVoList().size());
        // One earlier purchase is replayed from the local store, and the other from the store's
        // owned list.
        assertEquals(1, StartupTest.countEvents("sdk_pay_report_old_local"));
        assertEquals(1, StartupTest.countEvents("sdk_pay_report_old_samsung"));
        assertEquals(2, StartupTest.countEvents("sdk_paid"));

        // The server is down when the next purchase is verified: the user closes the retry dialog.
        IntentForResult channel = PayTest.channelOf(PayTest.openPayOrder(OasisSdkPayOrder.paySamsung, "0.99"));
        // Stopped before the screen verifies; the finally restarts it for later tests.
        server.stop();
        try {
            Activity samsung = Robolectric.buildActivity(SamsungBillingActivity.class, channel.intent).setup().get();
            waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle).performClick();
            // Closing the retry dialog finishes the screen with code 11.
            assertEquals(11, shadowOf(samsung).getResultCode());
            // The unverified purchase is kept locally with status 0.
            String kept = SamsungOrderStore.getPurchasedListByStatus("0").get(0).getPurchaseId();
            IapHelper.getInstance(game).consumePurchasedItems(kept, (error, consumed) -> { });
        } finally {
            server = startServer();
        }
    }
}
