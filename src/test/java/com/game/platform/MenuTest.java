/*
 * Tests the floating menu button that showMenu adds to the game screen's content view: it is added
 * once, placed bottom-right, lists three screens and goes away again. The static helpers let the
 * screen tests open an item from that button and sign a guest in.
 */
package com.game.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceListFixActivity;
import com.lannorio.sdk.base.service.ServiceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


/** The floating menu on the game screen; its helpers serve the screen tests. */
public class MenuTest extends GameTestCase {

    @Test
    public void menuButtonListsTheAccountScreensAndGoesAway() {
        ViewGroup content = game.findViewById(android.R.id.content);
        int before = content.getChildCount();
        OASISPlatform.showMenu(game, 3, true);
        // A second show adds no second button.
        OASISPlatform.showMenu(game, 3, true);
        assertEquals("shown twice, one button", before + 1, content.getChildCount());
        Button button = (Button) content.getChildAt(before);
        assertEquals("Menu", button.getText().toString());
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
        // Item 2, counted from 0, is Customer Service.
        openFromMenu(game, 2, OasisSdkCustomerServiceListFixActivity.class);
        assertArrayEquals(new CharSequence[]{"Account Info", "Payment History", "Customer Service"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        // false removes the button.
        OASISPlatform.showMenu(game, 3, false);
        assertEquals(before, content.getChildCount());
    }

    /** Clicks the menu button (the game screen's last view) and picks the item. */
    static <T extends Activity> T openFromMenu(Activity game, int item, Class<T> screen) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Assumes the button is the content view's last child; a view added after it would get the
        // click instead.
        content.getChildAt(content.getChildCount() - 1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return startNext(game, screen).get();
    }

    static void loginGuest() {
        // Signs in through ServiceManager without any screen; call waits for the server's answer.
        call(cb -> ServiceManager.getInstance().login(1, "auto", "", "", "", "", cb));
    }
}
