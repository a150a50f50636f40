/*
 * Runs one scripted game session from start to close as a single Robolectric test, printing each
 * step with a [game] prefix. A new-device login falls through to the sandbox screen, where a
 * player registers. The role is then submitted, a sandbox purchase is made with its callback lines
 * read from the log, customer service is visited, and the game shuts down. It reuses the
 * AccountLoginTest helpers and LoginTest.luaAnswerOf, and each step waits for the previous screen
 * or answer before going on.
 */
package com.game.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.lannorio.sdk.activity.OasisSdkAutoLoginUtils;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceListFixActivity;
import com.lannorio.sdk.activity.OasisSdkSandboxLoginActivity;
import com.lannorio.sdk.activity.OasisSdkSandboxPayShopActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.utils.SessionState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;

/**
 * The example: the game's part under Robolectric against the API server replacement. Started by
 * the README's start command; prints what Lua and the game receive.
 */
public class GameExample extends GameTestCase {

    @Test
    public void playTheGame() {
        say("initPlatform done: game code " + com.lannorio.sdk.base.entity.PhoneInfo.instance().gameCode
                + ", environment " + com.lannorio.sdk.base.entity.PhoneInfo.instance().sdk_Environment
                + ", orientation mode " + SessionState.screenOrientation);

        say("Lua: login(1, \"1\") on a new device");
        PlatformLvzhou.login(1, "1");
        Activity auto = startNext(game, OasisSdkAutoLoginUtils.class).get();
        // Once the auto-login screen finishes, it has failed and started the sandbox screen, which
        // startNext takes from it.
        waitFor("the sandbox login screen", auto::isFinishing);
        Activity login = startNext(auto, OasisSdkSandboxLoginActivity.class).get();
        say("sandbox login screen: the player registers");
        AccountLoginTest.rightToolbarIcon(login).performClick();
        AccountLoginTest.submit(login, "player" + UUID.randomUUID().toString().substring(0, 6) + "@example.com", "secret1");
        waitFor("Lua's login answer", () -> LoginTest.luaAnswerOf(1) != null);

        say("Lua: submitLoginInfo(\"login\", role 1001 on server s1)");
        PlatformLvzhou.submitLoginInfo("login", "1001", "Hero", "s1", "Server 1", "10", "0");
        // The step ends once the session user carries role 1001.
        waitFor("the role", () -> "1001".equals(SessionState.currentUser.roleID));

        say("Lua: pay(2, \"game-order-1\", 1, \"60 gems\", \"com.lannorio.demo.gem60\", \"\")");
        // Clearing the log first leaves only this payment's lines to print.
        ShadowLog.clear();
        PlatformLvzhou.pay(2, "game-order-1", 1, "60 gems", "com.lannorio.demo.gem60", "");
        Activity shop = startNext(game, OasisSdkSandboxPayShopActivity.class).get();
        waitFor("the product", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        say("sandbox shop shows: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().replace("\n", "; "));
        // Confirming the product dialog pays in the sandbox shop, which finishes when the payment
        // ends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the payment's end", shop::isFinishing);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Oasis-SandBox")) {
            // The paymentCallback lines under the Oasis-SandBox tag are what the game receives.
            if (item.msg.startsWith("OasisPlatformInterface.paymentCallback")) {
                say("the game receives: " + item.msg.replace("\n", " "));
            }
        }

        say("Lua: contactUs");
        server.addQuestionType("Payment");
        PlatformLvzhou.contactUs("3");
        Activity service = startNext(game, OasisSdkCustomerServiceListFixActivity.class).get();
        ListView list = (ListView) service.findViewById(R.id.oasisgames_sdk_customer_service_list_question);
        // While the adapter is null, the list has not loaded yet.
        waitFor("the question list", () -> list.getAdapter() != null);
        say("customer service lists " + list.getAdapter().getCount() + " question(s) in progress");

        say("Lua: the game closes");
        // Pausing, stopping and destroying the game activity in order runs its lifecycle to the
        // end. The next line prints whether that left the session user null.
        gameController.pause().stop().destroy();
        say("session cleared: " + (SessionState.currentUser == null));
    }

    private static void say(String line) {
        System.out.println("[game] " + line);
    }
}
