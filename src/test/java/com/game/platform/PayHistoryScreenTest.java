/*
 * Tests the payment history screen. A guest logs in, creates eleven orders that the test server
 * marks paid plus one left unpaid, then opens the history from the menu. The test checks that the
 * list shows the paid order ids newest first: ten on the first load and the eleventh after
 * scrolling to the last row. A second test checks that the empty view shows both before login,
 * when the server refuses, and after login when the only order is unpaid.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.activity.OasisSdkPayHistoryActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.service.ServiceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Job 10: the menu's payment history lists the user's paid orders, page by page. */
public class PayHistoryScreenTest extends GameTestCase {

    static String newOrder() {
        // Creates an order for one product through the service manager and blocks in call until
        // the callback answers; the cast relies on the callback handing back the order id as a
        // String.
        return (String) call(cb -> ServiceManager.getInstance().createOrder("com.lannorio.demo.gem60", "", cb));
    }

    static List<String> listed(ListView list) {
        List<String> ids = new ArrayList<>();
        // Reads ids in adapter row order, so the result compares directly with an expected list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((PayInfoDetail) list.getAdapter().getItem(i)).orderId);
        }
        return ids;
    }

    @Test
    public void historyFromTheMenuListsThePaidOrdersPageByPage() {
        MenuTest.loginGuest();
        List<String> paid = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // Inserting at index 0 keeps paid newest first: after 11 rounds paid.get(0) is the
            // last order made, and paid.subList(0, 10) is exactly the first page.
            paid.add(0, newOrder());
            assertTrue(server.markOrderPaid(paid.get(0)));
        }
        // This unpaid order is the newest of all, so its absence from both pages shows the list
        // holds only paid orders.
        newOrder();
        OASISPlatform.showMenu(game, 1, true);
        OasisSdkPayHistoryActivity history = MenuTest.openFromMenu(game, 1, OasisSdkPayHistoryActivity.class);
        ListView list = history.findViewById(R.id.oasisgames_sdk_pay_history_list);
        // The adapter is set only once the first page has been answered.
        waitFor("the first page", () -> list.getAdapter() != null);
        assertEquals(paid.subList(0, 10), listed(list));
        assertFalse(history.isWaitScreenShowing());
        // Scrolling to the last row brings the next page.
        list.setSelection(9);
        // A count of 11 means the second page appended the one order left after the first ten.
        waitFor("the second page", () -> list.getAdapter().getCount() == 11);
        assertEquals("newest first, the unpaid order left out", paid, listed(list));
    }

    @Test
    public void emptyViewWhenNothingIsPaidOrTheServerRefuses() {
        // No one is logged in yet, so the server refuses; the wait screen closing marks that the
        // refusal was handled.
        OasisSdkPayHistoryActivity refused = Robolectric.buildActivity(OasisSdkPayHistoryActivity.class).setup().get();
        waitFor("the refusal", () -> !refused.isWaitScreenShowing());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.oasisgames_sdk_pay_history_nodata).getVisibility());
        MenuTest.loginGuest();
        newOrder();
        OasisSdkPayHistoryActivity none = Robolectric.buildActivity(OasisSdkPayHistoryActivity.class).setup().get();
        ListView list = none.findViewById(R.id.oasisgames_sdk_pay_history_list);
        waitFor("the empty page", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.oasisgames_sdk_pay_history_nodata).getVisibility());
    }
}
