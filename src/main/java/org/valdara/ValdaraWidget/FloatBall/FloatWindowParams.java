/*
 * Builds WindowManager.LayoutParams for the floating views and holds a global enabled flag. Both
 * builders choose the window type in the same way. An Activity context gives an in-app window, and
 * any other context gets a system overlay type chosen by SDK level.
 */
package org.valdara.ValdaraWidget.FloatBall;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 *
 *         desc: 全局参数设置
 */
public class FloatWindowParams {

	public static boolean enabled;

	/**
	 * 通过传入的Context获取LayoutParams，等同于 createLayoutParams(context, false)
	 */
	public static WindowManager.LayoutParams createLayoutParams(Context context) {
		return createLayoutParams(context, false);
	}

	/**
	 * 通过传入的Context获取LayoutParams 如果传Activity的Context，得到的LayoutParams的Type则为：2，意味着该View是当前Activity的子View。
	 * 否则按系统版本使用系统Window的Type，显示在其他应用窗口上。
	 * 
	 * @param focus
	 *            为true时窗口可以获取焦点
	 */
	public static WindowManager.LayoutParams createLayoutParams(Context context, boolean focus) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Touches outside the window go to whatever lies behind it. The window takes no key focus,
		// and it may extend past the screen edges.
		params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		if (focus) {
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//允许获取焦点
		}
		// A null or non-Activity context takes the overlay branch below.
		if (context != null && context instanceof Activity) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else {
			// 以浮动窗口显示在其他应用窗口上
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
				// 适配小米
				if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
					// On SDK 19 to 24, one manufacturer gets TYPE_PHONE and all others get
					// TYPE_TOAST; for example, SDK 23 on any other device gives TYPE_TOAST.
					params.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else {
					params.type = WindowManager.LayoutParams.TYPE_TOAST;
				}
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				// Reached only on SDK 25, from N_MR1 up to but not including O.
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				// SDK 26 and later use the overlay type.
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
		}
		params.format = PixelFormat.RGBA_8888;// 支持透明显示
		// Top-left gravity makes the x and y values offsets from the top-left corner of the
		// screen.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return params;
	}

	/**
	 * 宽高为0的窗口参数
	 */
	public static WindowManager.LayoutParams createHiddenLayoutParams(Context context) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// This zero-size window does not watch outside touches and can take no focus. Its type
		// follows the ladder above, but without the manufacturer exception.
		params.width = 0;
		params.height = 0;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.TOP | Gravity.LEFT;

		if (context != null && context instanceof Activity) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else {
			// 以浮动窗口显示在其他应用窗口上
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
		}
		return params;
	}

}
