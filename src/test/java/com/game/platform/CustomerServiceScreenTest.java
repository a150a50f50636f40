package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkCustomerServiceListFixActivity;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceQuestionLogActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.QuestionInfo;
import com.lannorio.sdk.base.entity.QuestionList;
import com.lannorio.sdk.base.service.ServiceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiServer;

/** Job 11: contactUs opens the two tabs of the user's questions, and a new question opens its log. */
public class CustomerServiceScreenTest extends GameTestCase {

    static String ask(String typeId) {
        return (String) MenuTest.call(cb -> ServiceManager.getInstance().createQuestion(typeId, cb));
    }

    static ListView shownList(OasisSdkCustomerServiceListFixActivity screen) {
        return screen.findViewById(R.id.oasisgames_sdk_customer_service_list_pager)
                .findViewById(R.id.oasisgames_sdk_customer_service_list_question);
    }

    static void reloadAfter30s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void contactUsListsBothTabsReloadsAndOpensANewQuestion() {
        MenuTest.loginGuest();
        String typeId = server.addQuestionType("Payment");
        String open = ask(typeId);
        String done = ask(typeId);
        server.closeQuestion(done);
        PlatformLvzhou.contactUs("7");
        OasisSdkCustomerServiceListFixActivity screen = startNext(game, OasisSdkCustomerServiceListFixActivity.class).get();
        ViewGroup tabs = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_func_tab);
        assertEquals("IN PROGRESS", ((TextView) tabs.getChildAt(0).findViewById(R.id.oasisgames_sdk_tab_name)).getText());
        assertEquals("RESOLVED", ((TextView) tabs.getChildAt(1).findViewById(R.id.oasisgames_sdk_tab_name)).getText());
        waitFor("the questions in progress", () -> shownList(screen).getAdapter().getCount() == 1);
        assertEquals(open, ((QuestionInfo) shownList(screen).getAdapter().getItem(0)).qid);
        assertFalse(screen.isWaitScreenShowing());

        String later = ask(typeId);
        reloadAfter30s();
        waitFor("the reload", () -> shownList(screen).getAdapter().getCount() == 2);
        assertEquals(later, ((QuestionInfo) shownList(screen).getAdapter().getItem(0)).qid);

        tabs.getChildAt(1).performClick();
        ViewGroup pager = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_pager);
        assertEquals(1, pager.getChildCount());
        waitFor("the resolved questions", () -> shownList(screen).getAdapter().getCount() == 1);
        assertEquals(done, ((QuestionInfo) shownList(screen).getAdapter().getItem(0)).qid);
        assertTrue(tabs.getChildAt(1).isSelected());
        for (Fragment fragment : screen.getFragmentManager().getFragments()) {
            assertEquals(fragment.getView() == pager.getChildAt(0), fragment.isResumed());
        }

        screen.findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab).performClick();
        waitFor("the question types", () -> ShadowDialog.getLatestDialog() != null);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_list_content);
        int position = types.getAdapter().getCount() - 1;
        assertEquals("Payment", ((TextView) types.getAdapter().getView(position, null, types)).getText().toString());
        shadowOf(types).performItemClick(position);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the new question", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent log = startNext(screen, OasisSdkCustomerServiceQuestionLogActivity.class).getIntent();
        assertEquals("new", log.getStringExtra("questiontype"));
        QuestionList mine = (QuestionList) MenuTest.call(cb -> ServiceManager.getInstance().requestQuestionList(1, 1, 50, cb));
        assertEquals(mine.question_list.get(0).qid, log.getStringExtra("qid"));
    }

    @Test
    public void errorPanelWhenUnreachableEmptyPanelWhenRefusedOrNone() throws Exception {
        server.stop();
        server = null;
        PlatformLvzhou.contactUs("7");
        OasisSdkCustomerServiceListFixActivity screen = startNext(game, OasisSdkCustomerServiceListFixActivity.class).get();
        TextView status = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_empty_status);
        View retry = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_retry);
        View panel = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_empty);
        waitFor("the error panel", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.oasisgames_sdk_login_notice_autologin_exception), status.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(status.getText().toString(), ShadowToast.getTextOfLatestToast());
        retry.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        server = ApiServer.start(18080);
        reloadAfter30s();
        waitFor("the refusal", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.oasisgames_sdk_customer_notice5), status.getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(screen.getString(R.string.oasisgames_sdk_error_exception), ShadowToast.getTextOfLatestToast());

        MenuTest.loginGuest();
        ShadowToast.reset();
        panel.setVisibility(View.GONE);
        reloadAfter30s();
        waitFor("the empty list", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.oasisgames_sdk_customer_notice5), status.getText().toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab).performClick();
        waitFor("the question types", () -> !screen.isWaitScreenShowing());
        assertEquals("none on the new server", screen.getString(R.string.oasisgames_sdk_customer_notice14),
                ShadowToast.getTextOfLatestToast());
    }
}
