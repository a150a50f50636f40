/*
 * Tests two login screens. The first is the sandbox login screen, which opens when a sandbox
 * auto-login on a new device fails. The second is the login screen that switchAccount opens. Both
 * are driven through the shared submit helper, and the answer that reaches Lua is read with
 * LoginTest.luaAnswerOf for the test's function number. Lua answers take the form
 * "success|uid|token|n", with n 1 for a plain login and 2 for a switch. submit and
 * rightToolbarIcon are also used by GameExample.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.lannorio.sdk.activity.OasisSdkAutoLoginUtils;
import com.lannorio.sdk.activity.OasisSdkLoginActivity;
import com.lannorio.sdk.activity.OasisSdkSandboxLoginActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SessionState;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;

/**
 * The account login screens: the sandbox screen that a failed sandbox auto-login opens, and the
 * login screen of switchAccount.
 */
public class AccountLoginTest extends GameTestCase {

    @Test
    public void sandboxAutoLoginFailsToTheSandboxScreenWhichRegistersAndPlays() {
        // 4 is the Lua function id that this test's login answer is filed under.
        OasisSdkSandboxLoginActivity screen = sandboxScreen(4);

        // The right toolbar icon switches the screen to registration, whose title is checked next.
        rightToolbarIcon(screen).performClick();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.oasisgames_sdk_common_toolbar);
        assertEquals("沙箱账号注册", String.valueOf(toolbar.getTitle()));
        // A random address creates a new account on each run, so registration can't clash with an
        // earlier one.
        submit(screen, "player" + UUID.randomUUID().toString().substring(0, 8) + "@example.com", "secret1");
        waitFor("Lua's login answer", () -> LoginTest.luaAnswerOf(4) != null);
        UserInfo user = SessionState.currentUser;
        // The trailing 1 marks a plain login, unlike the 2 sent after a switch.
        assertEquals("success|" + user.uid + "|" + user.token + "|1", LoginTest.luaAnswerOf(4));
        // loginType 2 is the registered account, against 1 for the device guest in
        // directPlayLogsInTheDeviceGuest.
        assertEquals(2, user.loginType);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sandboxScreenChecksInputAndShowsServerErrors() {
        OasisSdkSandboxLoginActivity screen = sandboxScreen(5);
        String[][] cases = {
                {"", "secret1", "请输入正确的邮箱地址"},
                {"a@b.c", "secret1", "长度应该在6-50个字符之间"},
                {"nobody.example.com", "secret1", "请输入正确的邮箱地址"},
                {"someone@example.com", "", "请输入密码"},
                {"someone@example.com", "12345", "密码在6-20个字符之间"},
                {"someone@example.com", "pass#word", "密码不能包含&、#、空格"},
                {"someone@example.com", "pass&word", "密码不能包含&、#、空格"},
        };
        for (String[] c : cases) {
            submit(screen, c[0], c[1]);
            // The email/password pair labels the assertion so a failing case names itself.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            // No wait screen means the input was rejected on the screen itself, without waiting on
            // a request.
            assertTrue(!screen.isWaitScreenShowing());
        }

        // An account that is not there, then a wrong password, are shown with the server's code.
        String email = "known" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        submit(screen, email, "secret1");
        // Polls until a failure toast appears; the next line checks that an unknown account gives
        // code -4.
        waitFor("the login answer", () -> ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败.错误码:-4"));
        // Once the address is registered, a login with the wrong password gives code -5 instead.
        call(cb -> ServiceManager.getInstance().register(email, "secret1", cb));
        submit(screen, email, "secret2");
        waitFor("the login answer", () -> ShadowToast.getTextOfLatestToast().startsWith("登录失败.错误码:-5"));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void directPlayLogsInTheDeviceGuest() {
        OasisSdkSandboxLoginActivity screen = sandboxScreen(5);
        screen.findViewById(R.id.oasisgames_sdk_login_customer_login_sandbox).performClick();
        waitFor("Lua's login answer", () -> LoginTest.luaAnswerOf(5) != null);
        assertEquals(1, SessionState.currentUser.loginType);
        assertEquals("auto", SessionState.currentUser.platform);
    }

    @Test
    public void switchAccountAnswersLuaWithOperationTwo() {
        String email = "switch" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        call(cb -> ServiceManager.getInstance().register(email, "secret1", cb));
        CommonUtils.setPreference("oasis_last_login", "");
        CommonUtils.setEnvironment("online");
        // With oasis_last_login cleared and the online environment set, loginFromLua logs in under
        // function 6, giving the user that the switch must replace.
        UserInfo guest = LoginTest.loginFromLua(game, 6);

        PlatformLvzhou.switchAccount(9, "1");
        OasisSdkLoginActivity screen = startNext(game, OasisSdkLoginActivity.class).get();
        submit(screen, email, "secret1");
        waitFor("Lua's switch answer", () -> LoginTest.luaAnswerOf(9) != null);
        UserInfo user = SessionState.currentUser;
        assertTrue(!guest.uid.equals(user.uid));
        // The trailing 2 marks this answer as a switch.
        assertEquals("success|" + user.uid + "|" + user.token + "|2", LoginTest.luaAnswerOf(9));
        waitForLua("Lua global floatSwitchAccount <- ");
        // The floatSwitchAccount global must reach Lua exactly once per switch.
        assertEquals(1, Collections.frequency(Cocos2dxLuaJavaBridge.received, "Lua global floatSwitchAccount <- "));
        // No last user is kept once the switch has ended.
        assertNull(SessionState.lastUser);

        // A switch left with BACK ends too: the next plain login is operation 1 again.
        PlatformLvzhou.switchAccount(10, "1");
        ActivityController<OasisSdkLoginActivity> left = startNext(game, OasisSdkLoginActivity.class);
        // BACK must finish the switch screen and end the switch, so the later login below answers
        // with 1, not 2.
        left.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(left.get().isFinishing());
        // Destroying the controller runs the screen's onDestroy before the next login starts.
        left.destroy();
        CommonUtils.setPreference("oasis_last_login", "");
        UserInfo again = LoginTest.loginFromLua(game, 11);
        assertEquals("success|" + again.uid + "|" + again.token + "|1", LoginTest.luaAnswerOf(11));
    }

    /** Lua's login on a new device in sandbox: the auto-login fails and opens the sandbox screen. */
    private OasisSdkSandboxLoginActivity sandboxScreen(int luaFunc) {
        // Lua's login starts the auto-login screen. When it fails, that screen finishes and starts
        // the sandbox screen itself, which is why startNext is called on auto.
        PlatformLvzhou.login(luaFunc, "1");
        OasisSdkAutoLoginUtils auto = startNext(game, OasisSdkAutoLoginUtils.class).get();
        waitFor("the sandbox screen", auto::isFinishing);
        return startNext(auto, OasisSdkSandboxLoginActivity.class).get();
    }

    static void submit(Activity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.oasisgames_sdk_login_login_view_username_sandbox)).setText(username);
        ((EditText) screen.findViewById(R.id.oasisgames_sdk_login_login_view_password_sandbox)).setText(password);
        screen.findViewById(R.id.oasisgames_sdk_login_login_view_submit_sandbox).performClick();
        // Idling the main looper runs the work the click posted, so toasts and the wait screen are
        // in place when the caller checks them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The toolbar's right icon (the navigation icon is an ImageButton). */
    static View rightToolbarIcon(Activity screen) {
        ViewGroup toolbar = (ViewGroup) screen.findViewById(R.id.oasisgames_sdk_common_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // ImageButton extends ImageView, so it is excluded to skip the navigation icon, and
            // the first other ImageView is returned.
            if (child instanceof ImageView && !(child instanceof ImageButton)) {
                return child;
            }
        }
        throw new AssertionError("no right icon");
    }
}
