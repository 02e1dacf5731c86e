/*
 * Detects display cutouts and reports their sizes for a Unity game. It mixes manufacturer-specific
 * probes with the Android 9 DisplayCutout API. isNotch picks a probe from the manufacturer name;
 * most probes reach vendor classes or system properties by reflection and answer false, or zero
 * sizes, when the class, method or resource is missing. getNotchParams posts to the decor view so
 * that safe-area insets are read once the window is attached, then sends them to a Unity object as
 * a pipe-separated string.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NotchScreenTool {
	public static String GetModel() {
		return android.os.Build.MODEL;
	}

	public static String GetManufature() {
		return android.os.Build.MANUFACTURER;
	}

	//获取屏幕旋转角度
	public static int getScreenAngle(Context context) {

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Returns one of the Surface rotation constants, 0 to 3, for the default display.
		return windowManager.getDefaultDisplay().getRotation();

	}

	public static boolean isNotch(Context context) {
		boolean isnotch = false;
		//TODO 详细机型在这里添加，需要对应厂商修改
		Rect rectNotch = new Rect();
		android.view.Window window;
		// Reads the window of Unity's current activity, not the context argument, so a Unity
		// activity must be running.
		window = UnityPlayer.currentActivity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectNotch);
		int bottomNotch = rectNotch.bottom;
		int rightNotch = rectNotch.right;
		int leftNotch = rectNotch.left;
		int topNotch = rectNotch.top;

		// Matching is on the upper-cased manufacturer by substring, so "HONOR" is routed to the
		// Huawei probe. Samsung returns false at once, and unlisted manufacturers fall through
		// with isnotch still false.
		String m = GetManufature().toUpperCase();
		if (m.contains("HUAWEI") || m.contains("HONOR")) {
			isnotch = isNotch_HUAWEI(context);

		} else if (m.contains("XIAOMI")) {
			isnotch = isNotch_XIAOMI(context);
		} else if (m.contains("OPPO")) {
			isnotch = isNotch_OPPO(context);
		} else if (m.contains("VIVO")) {
			isnotch = isNotch_VIVO(context);

		} else if (m.contains("MEIZU")) {
			isnotch = isNotch_FLYME(context);
		} else if (m.contains("SAMSUNG")) {
			return false;

		} else if (m.contains("ONEPLUS")) {
			isnotch = isNotch_ONEPLUS(context);
		}

		// 可见区域左边界为0时才视为刘海屏
		if (isnotch && leftNotch == 0 ) {
			return true;
		}
		return false;
	}

	public static boolean isNotch_ONEPLUS(Context context) {
		String m = Build.MODEL;
		// Matches on the model string alone; the context is not used.
		if (m.contains("ONEPLUS A6000")) {
			return true;
		}
		else if (m.contains("ONEPLUS A7000")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNotch_FLYME(Context context) {
		boolean ret = false;
		DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

		// Tests one flag bit of the default display's flags; any nonzero result counts as a
		// cutout.
		ret = (((displayManager.getDisplay(Display.DEFAULT_DISPLAY).getFlags()) & 0x20000000) != 0) ? true : false;

		return ret;

	}

	public static boolean isNotch_VIVO(Context context) {
		try {
			ClassLoader loader = context.getClassLoader();
			Class ftFeature = loader.loadClass("android.util.FtFeature");
			Method get = ftFeature.getMethod("isFeatureSupport", int.class);
			// The target method is static, so the Class object passed as receiver is ignored.
			// Every failure, including a missing class on other vendors, falls through to false.
			return (boolean) get.invoke(ftFeature, 0x00000020);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return false;

	}

	public static boolean isNotch_OPPO(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			// A plain system-feature query; devices without that feature name answer false.
			return pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}

		return false;

	}

	public static boolean isOPPOFold() {
		boolean isOPPOFold = false;
		try {
			Class<?> cls = Class.forName("com.oplus.content.OplusFeatureConfigManager");
			Method getInstance = cls.getMethod("getInstance");
			// getInstance is static, hence the null receiver. A result that is not a Boolean
			// leaves the answer false.
			Object featureConfigManager = getInstance.invoke(null);
			Method hasFeature = cls.getDeclaredMethod("hasFeature", String.class);
			Object isSupport = hasFeature.invoke(featureConfigManager, "oplus.hardware.type.fold");

			if (isSupport instanceof Boolean) {
				isOPPOFold = (Boolean) isSupport;
			}

		} catch (Exception e) {
			e.printStackTrace();
			isOPPOFold = false;
		}
		return isOPPOFold;
	}

	public static boolean isNotch_HUAWEI(Context context) {
		try {
			ClassLoader loader = context.getClassLoader();
			Class HwNotchSizeUtil = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			return (boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return false;
	}

	public static boolean isHuaweiFold(Context context) {
		// Requires the brand to equal "huawei" ignoring case. Then two reflective steps must both
		// pass: hasNotchInScreen must be true, and getNotchSize must return exactly two positive
		// values such as {100, 80}. Any exception returns false.
		if (android.os.Build.BRAND.equalsIgnoreCase("huawei")) {
			try {
				Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
				Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
				boolean ret = (boolean) get.invoke(HwNotchSizeUtil.newInstance());
				if (!ret) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			try {
				Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
				Method get = HwNotchSizeUtil.getMethod("getNotchSize");
				int[] ret = (int[]) get.invoke(HwNotchSizeUtil.newInstance());
				if (ret != null && ret.length == 2) {
					if (ret[0] > 0 && ret[1] > 0) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isNotch_XIAOMI(Context context) {
		try {
			ClassLoader loader = context.getClassLoader();
			Class SystemProperties = loader.loadClass("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("getInt", String.class, int.class);

			// Reads an integer system property with default 0; only the exact value 1 counts, so a
			// missing property answers false.
			int ret = (int) get.invoke(null, "ro.miui.notch", 0);
			if (ret == 1) {
				return true;
			}
			return false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return false;
	}

	public static boolean isNotch_AndP(Activity activity) {
		// 安卓9及以上通过DisplayCutout判断
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// getRootWindowInsets returns null until the decor view is attached, which answers false.
			WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
			DisplayCutout displayCutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
			if (displayCutout != null) {
				// Any non-empty list of bounding rects counts as a cutout, whatever its size or
				// position.
				if (displayCutout.getBoundingRects() != null && displayCutout.getBoundingRects().size() > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/** 获取刘海尺寸：width:刘海宽度；height:刘海高度
	 * result[0]:width;
	 result[1]:height;
	 */
	public static int[] getNotchSize_HUAWEI(Context context) {
		// Stays {0, 0} when the class or method is missing or the call throws. On success the
		// vendor's array is returned as it is.
		int[] ret = new int[] {0, 0};
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
			return ret;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return ret;
	}

	public static int[] getNotchSize_XIAOMI(Context context) {
		int[] ret = new int[] {0, 0};
		if (isNotch_XIAOMI(context)) {
			int resourceId;
			// getIdentifier returns 0 for an unknown resource, so each dimension is read only when
			// the framework defines it; otherwise it stays 0.
			resourceId = context.getApplicationContext().getResources().getIdentifier("notch_width", "dimen", "android");
			Log.i("XiaoMi: ", "" + resourceId);
			Settings.Global.getInt(context.getContentResolver(), "force_black", 0);

			if (resourceId > 0) {
				ret[0] = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);

			}

			resourceId = context.getApplicationContext().getResources().getIdentifier("notch_height", "dimen", "android");
			Log.i("XiaoMi Height: ", "" + resourceId);
			if (resourceId > 0) {
				ret[1] = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);

			}

		}
		Log.i("notchSize: " + " Width", ret[0] + "  Height" + ret[1]);
		return ret;
	}

	public static int getNotchHeight(Context context) {
		int notchHeight = 0;
		// On vivo and OPPO the status bar height stands in for the notch height. OPPO is probed
		// only when the vivo probe answers false.
		if (isNotch_VIVO(context) || isNotch_OPPO(context)) {
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				notchHeight = context.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return notchHeight;
	}

	public static int getNotchSize_Flyme(Context context) {
		// Returns 0 when the framework defines no such dimension.
		int resourceId = context.getResources().getIdentifier("fringe_height", "dimen", "android");
		int ret = 0;
		if (resourceId > 0) {
			// 获取刘海高度
			ret = context.getResources().getDimensionPixelSize(resourceId);

		}
		return ret;
	}

	public static int getNotchSizeOnePlus(Context context) {
		if (isNotch_ONEPLUS(context)) {
			// Returns the fixed value 80 for the two models matched by isNotch_ONEPLUS, otherwise
			// 0.
			return 80;
		}

		return 0;

	}

	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	// 通过DisplayCutout获取安全区边距并通知Unity
	public static void getNotchParams(final Window window, final Context context) {
		final View decorView = window.getDecorView();
		if (decorView != null) {
			// Posting defers the read until the view has been attached, because
			// getRootWindowInsets returns null before that.
			decorView.post(new Runnable() {
				@Override
				public void run() {
					WindowInsets windowInsets = decorView.getRootWindowInsets();
					if (windowInsets != null) {
						DisplayCutout displayCutout = windowInsets.getDisplayCutout();
						if (displayCutout != null) {
							int left = displayCutout.getSafeInsetLeft();
							int right = displayCutout.getSafeInsetRight();
							int top = displayCutout.getSafeInsetTop();
							int bottom = displayCutout.getSafeInsetBottom();
							Resources resources = context.getResources();
							// Sends left, right, screen width and screen height in pixels, e.g.
							// "0|0|1080|2400". The top and bottom insets read above are not
							// included.
							UnityPlayer.UnitySendMessage("SDKGameObject", "OnScreenAdaptation",
								left + "|" + right + "|" +
								resources.getDisplayMetrics().widthPixels +
								"|" + resources.getDisplayMetrics().heightPixels);
							List<Rect> rects = displayCutout.getBoundingRects();
							if (rects != null) {
								rects.size();
							}

						}
					}
				}
			});
		}
	}

	private int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
		// 28 px.
		return (int)(dp * scale + 0.5f);
	}

	public static boolean isNotchSupportVersion() {
		// Strictly greater, so API 26 (O) itself answers false and API 27 and up answer true.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
	}

}
