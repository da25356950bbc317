package com.mivevik.vda.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardHelper {

    /**
     * Returns false when there is no clipboard or it refuses the text.
     */
    public boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || text == null) {
            return false;
        }
        try {
            clipboard.setPrimaryClip(ClipData.newPlainText("url", text));
            return true;
        } catch (RuntimeException e) {
            Logger.logError("ClipboardHelper", "copy", e);
            return false;
        }
    }
}
