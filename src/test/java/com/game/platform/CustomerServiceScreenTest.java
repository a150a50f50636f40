/*
 * Tests the customer-service list screen that contactUs opens. Questions are created through
 * ServiceManager and closed on the test server. The first test then checks the two tabs, the
 * 30-second reload, pause-and-resume handling, item clicks into the question log and the
 * new-question dialog. The second test stops the server to check the error panel and retry, then
 * checks the empty panel for a refused list and an empty list, and the toast when no question
 * types exist. Helpers read the list of the shown page and move the main looper's clock on by 30
 * seconds.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 11: contactUs shows two tabs of the user's questions; a new question opens its log. */
public class CustomerServiceScreenTest extends GameTestCase {

    static String ask(String typeId) {
        // createQuestion answers with the new question's id, which the tests compare with the list
        // rows.
        return (String) call(cb -> ServiceManager.getInstance().createQuestion(typeId, cb));
    }

    /** The question list of the page shown. */
    static ListView shown(OasisSdkCustomerServiceListFixActivity screen) {
        return screen.findViewById(R.id.oasisgames_sdk_customer_service_list_question);
    }

    static String qid(OasisSdkCustomerServiceListFixActivity screen, int row) {
        // Adapter items are QuestionInfo objects, so a row's qid is read without going through its
        // view.
        return ((QuestionInfo) shown(screen).getAdapter().getItem(row)).qid;
    }

    static void after30s() {
        // Moving the main looper's clock on by 30 seconds runs whatever the screen posted for that
        // time, such as the list reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void contactUsListsBothTabsReloadsAndOpensANewQuestion() {
        MenuTest.loginGuest();
        String typeId = server.addQuestionType("Payment");
        String open = ask(typeId);
        String done = ask(typeId);
        // Closing one of the two questions leaves one question in each tab.
        server.closeQuestion(done);
        PlatformLvzhou.contactUs("7");
        ActivityController<OasisSdkCustomerServiceListFixActivity> controller =
                startNext(game, OasisSdkCustomerServiceListFixActivity.class);
        OasisSdkCustomerServiceListFixActivity screen = controller.get();
        ViewGroup tabs = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_func_tab);
        assertEquals("RESOLVED", ((TextView) tabs.getChildAt(1).findViewById(R.id.oasisgames_sdk_tab_name)).getText());
        // The in-progress tab lists only the open question.
        waitFor("the questions in progress", () -> shown(screen).getAdapter().getCount() == 1);
        assertEquals(open, qid(screen, 0));
        assertFalse(screen.isWaitScreenShowing());

        String later = ask(typeId);
        after30s();
        waitFor("the reload", () -> shown(screen).getAdapter().getCount() == 2);
        // After the reload the newest question is first.
        assertEquals(later, qid(screen, 0));

        // A list answer that comes after onPause schedules no reload until onResume.
        controller.pause().resume();
        // Idling runs the list request that onResume starts, so exactly one request is in flight.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PayTest.inFlight());
        controller.pause();
        // The answer arrives while the screen is paused.
        waitFor("the answer", () -> PayTest.inFlight() == 0);
        after30s();
        // Still 0 after 30 seconds, which shows the answer received while paused scheduled no
        // reload.
        assertEquals(0, PayTest.inFlight());
        controller.resume();

        tabs.getChildAt(1).performClick();
        assertTrue(tabs.getChildAt(1).isSelected());
        waitFor("the resolved questions", () -> shown(screen).getAdapter().getCount() == 1);
        assertEquals(done, qid(screen, 0));
        ViewGroup pager = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_pager);
        // The pager shows one page view, and across all fragments only the one owning that view is
        // resumed.
        assertEquals(1, pager.getChildCount());
        for (Fragment fragment : screen.getFragmentManager().getFragments()) {
            assertEquals(fragment.getView() == pager.getChildAt(0), fragment.isResumed());
        }
        shadowOf(shown(screen)).performItemClick(0);
        Intent old = startNext(screen, OasisSdkCustomerServiceQuestionLogActivity.class).getIntent();
        // A resolved question opens its log with type old and status 2.
        assertEquals(done + " old 2", old.getStringExtra("qid") + " " + old.getStringExtra("questiontype")
                + " " + old.getIntExtra("questionstatus", 0));

        screen.findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab).performClick();
        waitFor("the question types", () -> ShadowDialog.getLatestDialog() != null);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_list_content);
        // The Payment type added by this test is expected in the last position of the dialog's
        // list.
        int position = types.getAdapter().getCount() - 1;
        assertEquals("Payment", ((TextView) types.getAdapter().getView(position, null, types)).getText().toString());
        shadowOf(types).performItemClick(position);
        // Picking a type closes the dialog before the new question is created.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the new question", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent log = startNext(screen, OasisSdkCustomerServiceQuestionLogActivity.class).getIntent();
        assertEquals("new", log.getStringExtra("questiontype"));
        QuestionList mine = (QuestionList) call(cb -> ServiceManager.getInstance().requestQuestionList(1, 1, 50, cb));
        // The new log's qid must match the first question on page 1 (size 50) of the user's list.
        assertEquals(mine.question_list.get(0).qid, log.getStringExtra("qid"));
    }

    @Test
    public void errorPanelWhenUnreachableEmptyPanelWhenRefusedOrNone() throws Exception {
        // With the server stopped, the list request fails on the network. finally starts the
        // server again even if the wait fails, so the rest of the test has one.
        server.stop();
        OasisSdkCustomerServiceListFixActivity screen;
        try {
            PlatformLvzhou.contactUs("7");
            screen = startNext(game, OasisSdkCustomerServiceListFixActivity.class).get();
            waitFor("the error panel", () -> screen.findViewById(R.id.oasisgames_sdk_customer_service_list_empty)
                    .getVisibility() == View.VISIBLE);
        } finally {
            server = startServer();
        }
        TextView status = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_empty_status);
        View retry = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_retry);
        View panel = screen.findViewById(R.id.oasisgames_sdk_customer_service_list_empty);
        assertEquals("Network error. Please check your connection and try again.", status.getText().toString());
        // The same network message also shows as a toast.
        assertEquals(status.getText().toString(), ShadowToast.getTextOfLatestToast());
        retry.performClick();
        // Retry hides the panel at once, before the answer comes.
        assertEquals(View.GONE, panel.getVisibility());
        // No user is logged in yet, so the restarted server refuses. The panel then shows the
        // empty text without a retry button, plus a general error toast.
        waitFor("the refusal (not logged in)", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("You have no questions here yet.", status.getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());

        MenuTest.loginGuest();
        ShadowToast.reset();
        // The panel is hidden again so that the wait below can see the reload show it.
        panel.setVisibility(View.GONE);
        after30s();
        waitFor("the empty list", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("You have no questions here yet.", status.getText().toString());
        // After ShadowToast.reset, a null latest toast proves that the successful empty list
        // showed none.
        assertNull(ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab).performClick();
        waitFor("the question types", () -> !screen.isWaitScreenShowing());
        // The restarted server has no question types, so the new-question button gives the
        // none-available toast.
        assertEquals("none on the new server", "No question types are available.", ShadowToast.getTextOfLatestToast());
    }
}
