package util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The sizes of the screen and of the app's window, in pixels.
 */
public class ScreenUtil {

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics counts the system bars too, so this is the full physical screen.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The whole screen as "width*height".
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = realMetrics(context);
        // A 1080 by 2400 screen gives "1080*2400"; the numbers follow the current rotation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    /**
     * The width that the app's window has, without the system bars.
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
