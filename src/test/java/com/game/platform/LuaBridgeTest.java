package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 16 (Lua bridge and dialogs) and 17 (clipboard). */
public class LuaBridgeTest extends GameTestCase {

    @Test
    public void callsReachLuaOnTheGlThreadAndEachHandleIsAnsweredOnce() {
        // This task holds the GL thread until the latch opens, so the calls below can only wait in
        // its queue.
        CountDownLatch glBusy = new CountDownLatch(1);
        // Tests that PlatformLvzhou's Lua calls run in order on the Cocos2dx GL thread, with each
        // callback handle answered once and then released. Also tests that the change-account tip
        // can't be cancelled and leads to floatSwitchAccount, and that clipboard text set on the
        // GL thread reads back on the test thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> await(glBusy));
        PlatformLvzhou.setLuaFunc(7);
        // "first" goes to handle 7, the handle set at the time of the call, even though handle 8
        // is set before it runs.
        PlatformLvzhou.recallLua("first");
        PlatformLvzhou.setLuaFunc(8);
        PlatformLvzhou.javaCallLuaFunc("onNotice", "hello");
        // Still empty, which shows that none of the calls ran on the test thread.
        assertTrue("ran off the GL thread", Cocos2dxLuaJavaBridge.received.isEmpty());
        glBusy.countDown();
        PlatformLvzhou.recallLua("second");
        waitForLua("Lua function 8 released");
        // Each answer is followed at once by the release of its handle.
        assertEquals(Arrays.asList("Lua function 7 <- first", "Lua function 7 released", "Lua global onNotice <- hello",
                "Lua function 8 <- second", "Lua function 8 released"), Cocos2dxLuaJavaBridge.received);
    }

    @Test
    public void changeAccountTipCanOnlyBeLeftThroughSwitchAccount() {
        PlatformLvzhou.changeAccountTip();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        // Not cancelable, so back or an outside touch cannot dismiss it; only the positive button
        // leaves it.
        assertFalse(shadowOf(tip).isCancelable());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLua("Lua global floatSwitchAccount <- ");
    }

    @Test
    public void clipboardRoundTripsTextSetFromTheGlThread() {
        assertEquals("", AppUtils.getClipText());
        CountDownLatch set = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
            AppUtils.setClipText("ORDER-42");
            set.countDown();
        });
        await(set);
        // Idled so that any work setClipText posted to the main looper has run before the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ORDER-42", AppUtils.getClipText());
    }

    private static void await(CountDownLatch latch) {
        try {
            // await returns false on timeout, which fails the test.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
