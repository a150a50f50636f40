/*
 * Tests login in the online environment. loginFromLua calls PlatformLvzhou.login, runs the
 * auto-login screen it starts and waits for the line the Lua bridge records for that callback
 * handle; luaAnswerOf reads that line back. The cases are a plain login, the privacy and
 * personal-info dialogs over three logins, a retry after the server could not be reached, and
 * saved logins that fail: an unknown one, one with an old token and a banned account.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.activity.OasisSdkAutoLoginUtils;
import com.lannorio.sdk.activity.OasisSdkFeedbackActivity;
import com.lannorio.sdk.activity.OasisSdkLoginActivity;
import com.lannorio.sdk.activity.OasisSdkWebActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SessionState;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;

/**
 * Login outside sandbox: PlatformLvzhou.login opens the auto-login screen, whose answer reaches
 * Lua after reloadGame and the token check; and the failure branches of that screen.
 */
public class LoginTest extends GameTestCase {

    @Before
    public void online() {
        // JUnit runs GameTestCase.startGame before this, so every test here starts online.
        CommonUtils.setEnvironment("online");
    }

    /** Runs Lua's login and returns the user it reports. */
    static UserInfo loginFromLua(GameActivity game, int luaFunc) {
        // The second argument comes back as the last field of the answer, as in
        // "success|uid|token|1".
        PlatformLvzhou.login(luaFunc, "1");
        // startNext fails unless the auto-login screen is the one started, then sets it up.
        startNext(game, OasisSdkAutoLoginUtils.class);
        // The answer arrives after network replies on the main looper; the current user is read
        // only once it is there.
        waitFor("Lua's login answer", () -> luaAnswerOf(luaFunc) != null);
        return SessionState.currentUser;
    }

    static String luaAnswerOf(int luaFunc) {
        synchronized (Cocos2dxLuaJavaBridge.received) {
            for (String line : Cocos2dxLuaJavaBridge.received) {
                // The "<- " in the prefix keeps release lines from matching, and the trailing
                // space keeps handle 1 from matching "Lua function 12 <- ". For example, "Lua
                // function 7 <- success|u|t|1" yields "success|u|t|1".
                if (line.startsWith("Lua function " + luaFunc + " <- ")) {
                    return line.substring(line.indexOf("<- ") + 3);
                }
            }
        }
        // No answer yet, which is what the waitFor callers poll for.
        return null;
    }

    @Test
    public void luaLoginAnswersUidTokenAndOperation() {
        UserInfo user = loginFromLua(game, 7);
        assertEquals("success|" + user.uid + "|" + user.token + "|1", luaAnswerOf(7));
        // reloadGame was logged, and the log line does not carry the token.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item ->
                item.msg.startsWith("OasisPlatformInterface.reloadGame") && !item.msg.contains(user.token)));
        // After answering, the handle is released.
        waitForLua("Lua function 7 released");
        waitFor("the floating menu", () -> SessionState.menuInterface != null);
        // The uid is set as an Adjust session callback parameter.
        assertEquals(user.uid, Adjust.sessionCallbackParameters.get("oasisuid"));
        assertEquals(1, StartupTest.countEvents("sdk_login"));
        assertEquals(1, StartupTest.countEvents("sdk_track_step3"));
    }

    @Test
    public void accountLoginAsksPrivacyOnceThenPersonalInfoOnTheThirdLogin() {
        // A new email each run, because the server runs once per JVM and keeps its accounts.
        String email = "privacy" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        call(cb -> ServiceManager.getInstance().register(email, "secret1", cb));

        PlatformLvzhou.login(11, "1");
        startNext(game, OasisSdkAutoLoginUtils.class);
        // The first login stops at the privacy dialog; accepting it lets the login go on to Lua.
        waitFor("the privacy dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Lua's login answer", () -> luaAnswerOf(11) != null);

        // Reset so that the first login's dialog is not taken for one shown by the second login.
        ShadowDialog.reset();
        loginFromLua(game, 12);
        assertNull(ShadowDialog.getLatestDialog());

        // The third login shows the personal info notice instead.
        PlatformLvzhou.login(13, "1");
        OasisSdkAutoLoginUtils auto = startNext(game, OasisSdkAutoLoginUtils.class).get();
        waitFor("the personal info notice", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(game.getString(R.string.oasisgames_sdk_login_notice_addpersonalinfo),
                text(ShadowDialog.getLatestDialog(), R.id.oasisgames_sdk_common_dialog_notitle_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure).performClick();
        // Its sure button opens the web screen for a result, and Lua gets no answer until that
        // result comes back.
        Intent web = shadowOf(auto).getNextStartedActivityForResult().intent;
        assertEquals(OasisSdkWebActivity.class.getName(), web.getComponent().getClassName());
        assertNull(luaAnswerOf(13));
        // A cancelled web screen still lets the login finish.
        shadowOf(auto).receiveResult(web, Activity.RESULT_CANCELED, null);
        waitFor("Lua's login answer", () -> luaAnswerOf(13) != null);
    }

    @Test
    public void unreachableServerOffersRetryThatLogsIn() throws Exception {
        // Stopped so the auto-login cannot reach it; the finally restarts it even if the wait
        // fails, because later tests share the static server.
        server.stop();
        try {
            PlatformLvzhou.login(8, "1");
            startNext(game, OasisSdkAutoLoginUtils.class);
            waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        } finally {
            server = startServer();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.oasisgames_sdk_login_notice_autologin_exception),
                text(dialog, R.id.oasisgames_sdk_common_dialog_notitle_content));
        // The sure button retries, and the server is up again by now.
        dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure).performClick();
        waitFor("Lua's login answer after the retry", () -> luaAnswerOf(8) != null);
        assertTrue(luaAnswerOf(8).startsWith("success|"));
    }

    @Test
    public void failureBranchesOfTheSavedLogin() {
        // A saved login the server does not know, with no recent accounts: the retry dialog; the
        // retry goes the guest way since the rejected login was forgotten.
        CommonUtils.setPreference("oasis_last_login", "nobody|" + UUID.randomUUID());
        PlatformLvzhou.login(3, "1");
        startNext(game, OasisSdkAutoLoginUtils.class);
        waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.oasisgames_sdk_login_notice_autologin_fail),
                text(dialog, R.id.oasisgames_sdk_common_dialog_notitle_content));
        dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure).performClick();
        waitFor("the guest login", () -> luaAnswerOf(3) != null);
        final UserInfo guest = SessionState.currentUser;

        // The same account signed in again (token t2): the saved token t1 is old (-31) and the
        // device has recent accounts, so the login screen opens with its account list (uitype 5).
        String saved = (String) CommonUtils.getPreference("oasis_last_login", "");
        // Signing in again through ServiceManager replaces the current user with one holding a new
        // token; the old saved login is then restored so that the auto-login uses the old token.
        call(cb -> ServiceManager.getInstance().login(1, "auto", "", "", "", "", cb));
        String newToken = SessionState.currentUser.token;
        CommonUtils.setPreference("oasis_last_login", saved);
        Intent next = shadowOf(loginScreenAfterAutoLogin()).getNextStartedActivity();
        assertEquals(OasisSdkLoginActivity.class.getName(), next.getComponent().getClassName());
        // The auto-login's rejection is left on the current user.
        assertEquals("-31", SessionState.currentUser.error);
        assertEquals("5", next.getStringExtra("uitype"));

        // A banned account goes to the feedback screen with its error.
        server.banUser(guest.uid);
        // The guest's uid with its newest token, so only the ban can make this login fail.
        CommonUtils.setPreference("oasis_last_login", guest.uid + "|" + newToken);
        next = shadowOf(loginScreenAfterAutoLogin()).getNextStartedActivity();
        assertEquals(OasisSdkFeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("-13", next.getStringExtra("error"));
    }

    private OasisSdkAutoLoginUtils loginScreenAfterAutoLogin() {
        // Called directly on OASISPlatform with handle -1, so no Lua answer is waited for.
        OASISPlatform.login(game, -1);
        OasisSdkAutoLoginUtils auto = startNext(game, OasisSdkAutoLoginUtils.class).get();
        // The screen that the auto-login starts is read only after it has finished.
        waitFor("the auto-login to end", auto::isFinishing);
        return auto;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
