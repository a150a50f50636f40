/*
 * Robolectric tests of the SDK's personal-info screen. They log in through ServiceManager, open
 * the screen and read its platform rows as sorted text. They click an unbound row and check the
 * bind request it starts. Results are then fed back to the screen to check four things: a bind
 * refreshes the list, a cancel does nothing, a user with a password change time goes to the reset
 * screen, and a bind-to-switch result finishes the screen with that result.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.activity.OasisSdkBindActivity;
import com.lannorio.sdk.activity.OasisSdkLoginResetActivity;
import com.lannorio.sdk.activity.OasisSdkPersonalInfoActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.UserConnectedInfo;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SessionState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** Job 13: account info lists bound and unbound platforms; an unbound row opens the bind screen. */
public class AccountInfoScreenTest extends GameTestCase {
    /**
     * The four text views read from each row, in this order, so a row reads platform, user name,
     * in-use marker, then the not-connected label.
     */
    static final int[] ROW_TEXTS = {R.id.oasisgames_sdk_connected_platform, R.id.oasisgames_sdk_connected_username,
            R.id.oasisgames_sdk_connected_using, R.id.oasisgames_sdk_unconnected};

    /** The visible texts of each row, sorted; clicks the row that starts with click, if any. */
    static String rows(Activity info, String click) {
        // A TreeSet sorts the rows alphabetically and drops duplicates, so the expected strings
        // don't depend on list order; Email sorts before Facebook, for example.
        Set<String> rows = new TreeSet<>();
        ViewGroup list = info.findViewById(R.id.oasisgames_sdk_connected_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = "";
            for (int id : ROW_TEXTS) {
                TextView text = list.getChildAt(i).findViewById(id);
                // Invisible views add nothing. A visible one adds its text plus a space, so a
                // bound row reads "Facebook Taro In use " before trimming.
                row += text.getVisibility() == View.VISIBLE ? text.getText() + " " : "";
            }
            rows.add(row.trim());
            // The untrimmed row is matched, so the label must be followed by a space. With click
            // null the prefix is "null ", which no row starts with, so nothing is clicked.
            if (row.startsWith(click + " ")) {
                list.getChildAt(i).performClick();
            }
        }
        return rows.toString();
    }

    /** Clicks the unbound row; returns the bind screen's request. */
    static Intent bind(Activity info, String label, String platform) {
        rows(info, label);
        // Peeking leaves the started intent in place for startNext to take next. The request code
        // must be 65534 for the bind request.
        assertEquals(65534, shadowOf(info).peekNextStartedActivityForResult().requestCode);
        Intent intent = startNext(info, OasisSdkBindActivity.class).getIntent();
        assertEquals(platform, intent.getStringExtra("platform"));
        return intent;
    }

    static void loginWithFacebook() {
        // Login type 3 on facebook with a random id, so each run creates a new account with the
        // nickname Taro.
        call(cb -> ServiceManager.getInstance().login(3, "facebook", "fb" + UUID.randomUUID(), "", "Taro", "", cb));
    }

    @Test
    public void accountInfoFromTheMenuListsPlatformsAndRefreshesAfterABind() {
        loginWithFacebook();
        OASISPlatform.showMenu(game, 1, true);
        OasisSdkPersonalInfoActivity info = MenuTest.openFromMenu(game, 0, OasisSdkPersonalInfoActivity.class);
        assertEquals("[Email Not connected, Facebook Taro In use, Google Not connected, LINE Not connected, "
                + "Mobile Not connected, Twitter Not connected]", rows(info, null));

        Intent request = bind(info, "Google", "google");
        UserConnectedInfo google = new UserConnectedInfo();
        google.isConnected = true;
        google.platform = "google";
        google.nickname = "Taro G";
        // Adding the binding to the session user lets the refresh after RESULT_OK show Google with
        // the nickname Taro G.
        SessionState.currentUser.connectedInfoList.add(google);
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertTrue(rows(info, null).contains(", Google Taro G, LINE"));
        // For this user a plain bind result starts no further screen.
        assertNull(shadowOf(info).getNextStartedActivity());

        TextView agreement = info.findViewById(R.id.oasisgames_sdk_connected_privacy_info);
        Spanned text = (Spanned) agreement.getText();
        // Index 1 is the second clickable span in the agreement text; the next line checks that
        // its text is Privacy Policy.
        ClickableSpan privacy = text.getSpans(0, text.length(), ClickableSpan.class)[1];
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(privacy), text.getSpanEnd(privacy)).toString());
        privacy.onClick(agreement);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("https://mobile.gamevendor.example/about/PrivacyPolicy.php?lang=ja",
                shadowOf((WebView) dialog.findViewById(R.id.oasisgames_sdk_login_userrule_webview)).getLastLoadedUrl());
        dialog.findViewById(R.id.oasisgames_sdk_login_userrule_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vkInsteadOfLinePasswordNoticeAndBindToSwitch() {
        // With the LINE login style off and vk shown, the list has a VK row and no LINE row.
        OASISPlatform.openLoginStyleForLine(game, false);
        SDKUtils.setShowPlatform("vk", true);
        loginWithFacebook();
        // A user who has changed a password is sent to the reset screen after a bind.
        SessionState.currentUser.last_change_pwd_time = "2024-01-01 00:00:00";
        OasisSdkPersonalInfoActivity info = Robolectric.buildActivity(OasisSdkPersonalInfoActivity.class).setup().get();
        assertFalse(rows(info, null).contains("LINE"));
        Intent request = bind(info, "VK", "vk");
        // A cancel carrying a null intent must start nothing.
        shadowOf(info).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull("nothing after a cancel", shadowOf(info).getNextStartedActivity());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, new Intent());
        // startNext takes the reset screen's request, so the next result is checked on its own.
        startNext(info, OasisSdkLoginResetActivity.class);

        Intent switched = new Intent().putExtra("from", "bind-to-switch");
        // A result whose from extra is bind-to-switch makes the screen finish with RESULT_OK and
        // hand back that same Intent.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, switched);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals(switched, shadowOf(info).getResultIntent());
    }
}
