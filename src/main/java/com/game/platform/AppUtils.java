package com.game.platform;

import android.content.Context;
import android.text.ClipboardManager;

public class AppUtils {

    /**
     * Reads from the activity stored by initPlatform or setCurrentActivity, so it fails before
     * either has run. An empty clipboard, or one without text, reads as "".
     */
    public static String getClipText() {
        ClipboardManager clipboard = (ClipboardManager) PlatformLvzhou.getGameActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText() == null ? "" : clipboard.getText().toString();
    }

    /**
     * Hands the write to the UI thread and returns at once, so a read made right after this call
     * may not see the new text yet.
     */
    public static void setClipText(final String content) {
        PlatformLvzhou.getGameActivity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) PlatformLvzhou.getGameActivity()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);

                            clipboard.setText(content);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
}
