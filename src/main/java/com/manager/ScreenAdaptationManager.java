/*
 * Reports the screen's safe-area size to Unity as one OnScreenAdaptation message on SDKGameObject,
 * with four numbers joined by '|': a safe value, a notch value, then width and height in pixels.
 * StartScreenAdapation is the entry point: it stops early when NotchScreenTool reports no notch
 * support, hands Android P and later to NotchScreenTool.getNotchParams, and otherwise picks a
 * manufacturer branch from NotchScreenTool.GetManufature. Each manufacturer branch sends only when
 * its own notch check passes, while the default branch always sends.
 */
package com.manager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.utils.NotchScreenTool;

public class ScreenAdaptationManager {
    private static final String unityObject = "SDKGameObject";
    private static String LogTag = "ScreenAdapation";

    /**
     * 判断是手机的类型
     */
    public enum AndroidPhoneType {
        NONE,//非正常
        HuaWei,//华为
        XiaoMi,//小米
        OPPO,//欧珀
        VIVO,//维沃泰
        FLYME,//魅族
        ONEPLUS,//一加
    }

    /**
     * 获取屏幕分辨率(像素点)
     */
    private static int[] getSizePixels(Context context) {
        // Width and height come from the current display metrics, so they follow the present
        // orientation.
        int[] ints = new int[2];
        Resources resources = context.getResources();
        int width = resources.getDisplayMetrics().widthPixels;
        int height = resources.getDisplayMetrics().heightPixels;
        ints[0] = width;
        ints[1] = height;
        return ints;
    }

    private static void callUnityFun(String funName, String msg) {
        UnityPlayer.UnitySendMessage(unityObject, funName, msg);
    }

    private static AndroidPhoneType GetAndroidPhoneType(String manufacture) {
        // Matches substrings of the upper-cased name in order, so the first hit wins; an unmatched
        // name becomes NONE and takes the default branch, and a null name throws on toUpperCase.
        String tempType = manufacture.toUpperCase();
        if (tempType.contains("HUAWEI") || tempType.contains("HONOR")) {
            return AndroidPhoneType.HuaWei;
        }
        if (tempType.contains("XIAOMI")) {
            return AndroidPhoneType.XiaoMi;
        }
        if (tempType.contains("OPPO")) {
            return AndroidPhoneType.OPPO;
        }
        if (tempType.contains("VIVO")) {
            return AndroidPhoneType.VIVO;
        }
        if (tempType.contains("MEIZU")) {
            return AndroidPhoneType.FLYME;
        }
        if (tempType.contains("ONEPLUS")) {
            return AndroidPhoneType.ONEPLUS;
        }
        return AndroidPhoneType.NONE;
    }

    public static void StartScreenAdapation(Context curContext, Window window) {
        if (!NotchScreenTool.isNotchSupportVersion()) {
            return;
        }
        // Only the pre-P path below sends a message from this class; on P and later the outcome
        // rests on getNotchParams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NotchScreenTool.getNotchParams(window, curContext);
        } else {
            AndroidPhoneType type = GetAndroidPhoneType(NotchScreenTool.GetManufature());
            switch (type) {
                case HuaWei:
                    huaWeiScreenAdaptation(curContext);
                    break;
                case XiaoMi:
                    xiaomiScreenAdaptation(curContext);
                    break;
                case OPPO:
                    oppoScreenAdaptation(curContext);
                    break;
                case VIVO:
                    vivoScreenAdaptation(curContext);
                    break;
                case FLYME:
                    flymeScreenAdaptation(curContext);
                    break;
                case ONEPLUS:
                    onePlusScreenAdaptation(curContext);
                    break;
                case NONE:
                    defaultScreenAdaptation(curContext);
                    break;
            }
        }
    }

    private static void huaWeiScreenAdaptation(Context curContext) {
        if (NotchScreenTool.isNotch_HUAWEI(curContext)) {
            int[] notchSize = NotchScreenTool.getNotchSize_HUAWEI(curContext);
            int Px[] = getSizePixels(curContext);
            int safe = NotchScreenTool.getStatusBarHeight(curContext);
            // A first notch entry under 210 replaces the status bar height as the safe value: with
            // notchSize {80, 300}, a 1080x2340 screen and a status bar of 60, the payload is
            // "80|300|1080|2340", while {240, 300} gives "60|300|1080|2340".
            if (notchSize[0] < 210) {
                safe = notchSize[0];
            }
            String res = safe + "|" + notchSize[1] + "|" + Px[0] + "|" + Px[1];
            callUnityFun("OnScreenAdaptation", res);
        }
    }

    private static void xiaomiScreenAdaptation(Context curContext) {
        if (NotchScreenTool.isNotch_XIAOMI(curContext)) {
            int safe = NotchScreenTool.getStatusBarHeight(curContext);
            int[] notchSize = NotchScreenTool.getNotchSize_XIAOMI(curContext);
            int Px[] = getSizePixels(curContext);
            // Same 210 rule as the branch above.
            if (notchSize[0] < 210) {
                safe = notchSize[0];
            }
            String res = safe + "|" + notchSize[1] + "|" + Px[0] + "|" + Px[1];
            callUnityFun("OnScreenAdaptation", res);
        }
    }

    private static void oppoScreenAdaptation(Context curContext) {
        if (NotchScreenTool.isNotch_OPPO(curContext)) {
            float notchHeight = NotchScreenTool.getNotchHeight(curContext);
            int Px[] = getSizePixels(curContext);
            // The safe value is fixed at 200 and the float height prints with a decimal, for
            // example "200|80.0|1080|2340".
            String res = 200 + "|" + notchHeight + "|" + Px[0] + "|" + Px[1];
            callUnityFun("OnScreenAdaptation", res);
        }
    }

    private static void vivoScreenAdaptation(Context context) {
        if (NotchScreenTool.isNotch_VIVO(context)) {
            float notchHeight = NotchScreenTool.getNotchHeight(context);
            int Px[] = getSizePixels(context);
            String res = 200 + "|" + notchHeight + "|" + Px[0] + "|" + Px[1];
            callUnityFun("OnScreenAdaptation", res);
        }
    }

    private static void flymeScreenAdaptation(Context context) {
        if (NotchScreenTool.isNotch_FLYME(context)) {
            float notchHeight = NotchScreenTool.getNotchSize_Flyme(context);
            int Px[] = getSizePixels(context);
            String res = 200 + "|" + notchHeight + "|" + Px[0] + "|" + Px[1];
            callUnityFun("OnScreenAdaptation", res);
        }
    }

    private static void onePlusScreenAdaptation(Context context) {
        if (NotchScreenTool.isNotch_ONEPLUS(context)) {
            float notchHeight = NotchScreenTool.getNotchSizeOnePlus(context);
            int Px[] = getSizePixels(context);
            String res = 200 + "|" + notchHeight + "|" + Px[0] + "|" + Px[1];
            callUnityFun("OnScreenAdaptation", res);
        }
    }

    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";//标识参数

    /**
     * 默认模式绘制
     */
    private static void defaultScreenAdaptation(Context context) {
        int Px[] = getSizePixels(context);
        int safe = NotchScreenTool.getStatusBarHeight(context);
        // With no notch data, the status bar height serves as the safe value and the second field
        // is a fixed 1, for example "60|1|1080|2340".
        String res = safe + "|" + 1 + "|" + Px[0] + "|" + Px[1];
        callUnityFun("OnScreenAdaptation", res);
    }
}
