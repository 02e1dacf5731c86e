/*
 * Puts plain text on the system clipboard and reads the first item's text back; copy and copyText
 * only forward to setText.
 */
package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes the clipboard's text. Writing "" clears it.
 */
public class ClipboardTool {

    public static void setText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text is still put as a clip, so the clipboard then holds an item without text and
        // getText returns null.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The clipboard's text, or null when it holds none.
     */
    public static String getText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // No clip, an empty clip, or a first item without text (such as one holding a URI) each
        // give null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void copy(String text, Context context) {
        setText(text, context);
    }

    public static void copyText(String text, Context context) {
        setText(text, context);
    }
}
