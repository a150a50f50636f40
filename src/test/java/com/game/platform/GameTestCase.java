package com.game.platform;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.network.callback.PayCallback;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.utils.SdkInitializer;
import com.lannorio.sdk.base.utils.SessionState;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apiserver.ApiServer;

/**
 * Runs the game's side under Robolectric against the API server replacement on 127.0.0.1:18080
 * (the address in trackinfo.xml), started once per test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    /**
     * Static so one server serves every test in the JVM; each test instance reads the same one.
     */
    protected static ApiServer server;
    protected GameActivity game;
    protected ActivityController<GameActivity> gameController;

    @Before
    public void startGame() throws Exception {
        // Only the first test starts it. A test that stops the server must assign the restarted
        // one here.
        if (server == null) {
            server = startServer();
        }
        // Cleared before the screen is built, so setup starts with no user or menu left from the
        // test before.
        SessionState.clear();
        // A new device for each test, so the server's accounts of earlier tests are not this one's.
        PhoneInfo.instance().deviceId = UUID.randomUUID().toString();
        // The record of every call into Lua. Cleared so waitForLua only matches lines from this
        // test.
        Cocos2dxLuaJavaBridge.received.clear();
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
    }

    /** Waits while another test run holds the port. */
    protected static ApiServer startServer() throws Exception {
        // Up to 600 one-second waits, about ten minutes, then the BindException is rethrown.
        for (int attempt = 0; ; attempt++) {
            try {
                return ApiServer.start(18080);
            } catch (java.net.BindException e) {
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Each test has a new Application and data directory, so the store and queues that
     * SdkInitializer keeps in static fields are dropped and made again for the next one.
     */
    @After
    public void dropSdkStatics() throws Exception {
        // Cancels this test's order timers first: a task run later would make the store again
        // on this test's context, and the next test would read this one's rows.
        SessionState.clear();
        // Closed and stopped before the fields are nulled; afterwards nothing refers to them.
        SdkInitializer.getApiClient().close();
        SdkInitializer.getRequestQueue().stop();
        // These must match SdkInitializer's static field names. A rename makes getDeclaredField
        // throw NoSuchFieldException here.
        for (String name : new String[]{"apiClient", "requestQueue", "backupRequestQueue"}) {
            Field field = SdkInitializer.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Lets the main looper run until the condition holds: network answers come back on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A ten-second wall-clock limit, counted from this call and not from the test's start.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs what is posted to the main looper. The sleep gives network and GL threads time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs whatever was posted together with the change that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForLua(String line) {
        waitFor("Lua to receive " + line, () -> Cocos2dxLuaJavaBridge.received.contains(line));
    }

    /** Starts, as Android would, the screen that the activity asked for. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> expected) {
        // Idles first, because startActivity may itself be posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent off the shadow's list, so one started screen can be fetched only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Runs a server call; returns what its callback got (the code of a refusal). */
    protected static Object call(Consumer<PayCallback> request) {
        // A one-slot array lets the callback write the result. A success carrying a null object
        // leaves it null, so the wait times out.
        Object[] answer = new Object[1];
        request.accept(new PayCallback() {
            public void success(Object object, String status, String message) {
                answer[0] = object;
            }

            public void exception(Exception e) {
                answer[0] = e;
            }

            public void fail(String status, String message) {
                // A refusal returns its status as a String, the same type a successful createOrder
                // gives.
                answer[0] = status;
            }
        });
        waitFor("the server's answer", () -> answer[0] != null);
        return answer[0];
    }
}
