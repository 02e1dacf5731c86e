package util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaldenia.sdk.CodeType;

/**
 * Short toasts: a text, a string resource, or the message of a server code. The screens use many
 * names for these three; each name shows the same toast. Without a context, or with no text,
 * nothing is shown.
 */
public class ToastUtil {

    public static void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // A toast must be made on a thread with a Looper, usually the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        // resId must name a string resource; an unknown id throws Resources.NotFoundException.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message of a server result code.
     */
    public static void showCode(Context context, int code) {
        // getStringId runs before showToast's null check, so it runs even without a context.
        showToast(context, CodeType.COMMON_TYPE.getStringId(code));
    }

    /**
     * The names below only forward, so a change to the three methods above reaches all of them.
     */
    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showErrorMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showResource(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showStringRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showStringToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showCodeToast(Context context, int code) {
        showCode(context, code);
    }

    public static void showErrorCode(Context context, int code) {
        showCode(context, code);
    }
}
