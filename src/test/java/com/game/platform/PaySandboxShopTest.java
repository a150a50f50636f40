/*
 * Drives Lua's pay call in sandbox mode through the sandbox shop screen. openShop starts the pay
 * and waits for either the confirm dialog or the shop finishing; choose presses a dialog button
 * and waits for a new result logged for the game. Tests check that a purchase reaches the server
 * order with the game's ext and role, that an unknown product closes the shop, and that cancel and
 * each order failure reach the game with their result codes. The failures are produced in turn by
 * login state, role state and the server's deliver url, which is restored at the end.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkSandboxPayShopActivity;
import com.lannorio.sdk.base.service.ServiceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Lua's pay in sandbox (the trackinfo default): the sandbox shop sells the server's product at once. */
public class PaySandboxShopTest extends GameTestCase {

    /** Pays from Lua; returns the confirm dialog's message, or null when the shop closed. */
    String openShop(String productId) {
        // Cleared so a dialog left by an earlier call cannot be taken for this shop's dialog.
        ShadowAlertDialog.reset();
        PlatformLvzhou.pay(9, "game-order-9", 1, "gems", productId, "");
        OasisSdkSandboxPayShopActivity shop = startNext(game, OasisSdkSandboxPayShopActivity.class).get();
        // Either outcome ends the wait: a dialog when the product is found, the shop finishing
        // when it is not.
        waitFor("the product list", () -> ShadowAlertDialog.getLatestAlertDialog() != null || shop.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the dialog's button; returns the result handed to the game. */
    static String choose(int button) {
        String before = PayTest.reported();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Compares references: the wait ends once the last logged result is a different String
        // object from the one seen before the click.
        waitFor("the result for the game", () -> PayTest.reported() != before);
        return PayTest.reported();
    }

    @Test
    public void luaPayBuysTheSandboxProductForTheRole() {
        PayTest.loginWithRole();
        assertEquals("Product_id: com.lannorio.demo.gem330\nrevenue: $4.99\ncoins: 300\nreward_coins: 30\ncurrencyCode: USD\n",
                openShop("com.lannorio.demo.gem330"));
        assertTrue(choose(DialogInterface.BUTTON_POSITIVE).contains("支付结果=-1;") && PayTest.reported().contains("错误消息=支付成功;"));
        Map<String, String> order = PayTest.lastOrder();
        assertEquals("delivered game-order-9 r1", order.get("status") + " " + order.get("ext") + " " + order.get("role_id"));
    }

    @Test
    public void unknownProductCancelAndOrderErrorsReachTheGame() {
        // Runs before any login; the unknown product closes the shop without a dialog, so openShop
        // returns null.
        assertEquals(null, openShop("com.lannorio.demo.none"));
        assertTrue(PayTest.reported().contains("未能找到com.lannorio.demo.none"));
        openShop(PayTest.GEM60);
        assertTrue(choose(DialogInterface.BUTTON_NEGATIVE).contains("支付结果=2;"));
        String deliverUrl = server.deliverUrl;
        try {
            // Nobody is logged in at this step, which gives the first error.
            assertOrderError("-1 下单失败, 请先登录");
            call(cb -> ServiceManager.getInstance().login(1, "auto", "", "", "", "", cb));
            // Logged in, but no role has been submitted yet.
            assertOrderError("-5 发钻失败, 订单号：O");
            PlatformLvzhou.submitLoginInfo("login", "r1", "Hero", "s1", "Server 1", "10", "0");
            // An empty deliver url and then an unreachable local port give the two delivery
            // errors; finally restores the server's url for later tests.
            server.deliverUrl = "";
            assertOrderError("-3 发钻失败");
            server.deliverUrl = "http://127.0.0.1:1/";
            assertOrderError("-4 发钻失败");
        } finally {
            server.deliverUrl = deliverUrl;
        }
    }

    /** The order fails: its message is shown and handed to the game with result 0. */
    void assertOrderError(String message) {
        openShop(PayTest.GEM60);
        assertTrue(choose(DialogInterface.BUTTON_POSITIVE).contains("支付结果=0;") && PayTest.reported().contains("错误消息=" + message));
        // The toast starts with the same message, so the user sees what the game receives.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(message));
    }
}
