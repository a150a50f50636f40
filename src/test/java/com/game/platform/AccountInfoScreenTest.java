package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/** Job 13: account info lists the user's bound and unbound platforms and binds from an unbound row. */
public class AccountInfoScreenTest extends GameTestCase {

    static void loginWithFacebook() {
        MenuTest.call(cb -> ServiceManager.getInstance().login(3, "facebook", "fb" + UUID.randomUUID(), "", "Taro", "", cb));
    }

    /** Row label to what the row says on the right. */
    static Map<String, String> rows(Activity info) {
        Map<String, String> rows = new TreeMap<>();
        ViewGroup list = info.findViewById(R.id.oasisgames_sdk_connected_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String state = "";
            for (int id : new int[]{R.id.oasisgames_sdk_connected_username, R.id.oasisgames_sdk_connected_using,
                    R.id.oasisgames_sdk_unconnected}) {
                TextView text = row.findViewById(id);
                state += text.getVisibility() == View.VISIBLE ? (state.isEmpty() ? "" : " ") + text.getText() : "";
            }
            rows.put(((TextView) row.findViewById(R.id.oasisgames_sdk_connected_platform)).getText().toString(), state);
        }
        return rows;
    }

    static View row(Activity info, String label) {
        ViewGroup list = info.findViewById(R.id.oasisgames_sdk_connected_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView platform = list.getChildAt(i).findViewById(R.id.oasisgames_sdk_connected_platform);
            if (platform.getText().toString().equals(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Clicks the unbound row and returns the bind screen's request, checked. */
    static Intent bind(Activity info, String label, String platform) {
        row(info, label).performClick();
        assertEquals(65534, shadowOf(info).peekNextStartedActivityForResult().requestCode);
        Intent intent = startNext(info, OasisSdkBindActivity.class).getIntent();
        assertEquals(platform, intent.getStringExtra("platform"));
        return intent;
    }

    @Test
    public void accountInfoFromTheMenuListsPlatformsAndRefreshesAfterABind() {
        loginWithFacebook();
        OASISPlatform.showMenu(game, 1, true);
        OasisSdkPersonalInfoActivity info = MenuTest.openFromMenu(game, 0, OasisSdkPersonalInfoActivity.class);
        Map<String, String> expected = new TreeMap<>();
        for (String label : new String[]{"Email", "Mobile", "Google", "Twitter", "LINE"}) {
            expected.put(label, "Not connected");
        }
        expected.put("Facebook", "Taro In use");
        assertEquals(expected, rows(info));

        Intent request = bind(info, "Google", "google");
        UserConnectedInfo google = new UserConnectedInfo();
        google.isConnected = true;
        google.platform = "google";
        google.nickname = "Taro G";
        SessionState.currentUser.connectedInfoList.add(google);
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, new Intent());
        expected.put("Google", "Taro G");
        assertEquals(expected, rows(info));
        assertEquals(null, shadowOf(info).getNextStartedActivity());

        TextView agreement = info.findViewById(R.id.oasisgames_sdk_connected_privacy_info);
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(agreement);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.oasisgames_sdk_login_userrule_webview);
        assertEquals("https://mobile.gamevendor.example/about/PrivacyPolicy.php?lang=ja", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(R.id.oasisgames_sdk_login_userrule_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vkInsteadOfLinePasswordNoticeAndBindToSwitch() {
        OASISPlatform.openLoginStyleForLine(game, false);
        SDKUtils.setShowPlatform("vk", true);
        loginWithFacebook();
        SessionState.currentUser.last_change_pwd_time = "2024-01-01 00:00:00";
        OasisSdkPersonalInfoActivity info = org.robolectric.Robolectric.buildActivity(OasisSdkPersonalInfoActivity.class).setup().get();
        assertTrue(rows(info).containsKey("VK"));
        assertFalse(rows(info).containsKey("LINE"));

        Intent request = bind(info, "VK", "vk");
        shadowOf(info).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("nothing after a cancel", null, shadowOf(info).getNextStartedActivity());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, new Intent());
        startNext(info, OasisSdkLoginResetActivity.class);

        Intent switched = new Intent().putExtra("from", "bind-to-switch");
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, switched);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertSame(switched, shadowOf(info).getResultIntent());
    }
}
