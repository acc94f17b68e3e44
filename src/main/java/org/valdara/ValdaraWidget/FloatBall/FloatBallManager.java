/*
 * Keeps a floating ball, its pop-up menu and a status bar view on screen through the given
 * activity's window manager. The constructor builds all three views and passes itself to each one,
 * so they can reach the screen size and tap handling held here. Menu items reach the menu only
 * when refreshMenu runs. The expanded flag pairs show with dismiss, so each one attaches or
 * detaches the views only once.
 */
package org.valdara.ValdaraWidget.FloatBall;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.valdara.ValdaraWidget.CircleProgressView;
import org.valdara.ValdaraWidget.FloatBall.floatball.FloatBall;
import org.valdara.ValdaraWidget.FloatBall.floatball.FloatBallCallback;
import org.valdara.ValdaraWidget.FloatBall.floatball.StatusBarView;
import org.valdara.ValdaraWidget.FloatBall.menu.FloatMenu;
import org.valdara.ValdaraWidget.FloatBall.menu.FloatMenuCallback;
import org.valdara.ValdaraWidget.FloatBall.menu.MenuItem;

/**
 * 一个漂浮在APP上面的小球
 * 
 * 这个类提供了追加菜单的功能
 */
public class FloatBallManager {

	public FloatBallManager(Activity activity, FloatBallCallback callback, FloatMenuCallback menuCallback) {
	    this.activity = activity;
		// Global switch in FloatWindowParams; it is set on every construction and nothing in this
		// class clears it.
		FloatWindowParams.enabled = true;//开启悬浮球

		windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
		// 获得屏幕的宽高
		updateScreenSize();

		floatBall = new FloatBall(this.activity, this, callback);
		floatMenu = new FloatMenu(this.activity, this, menuCallback);
		statusBarView = new StatusBarView(this.activity, this);
	}

	/**
	 * 重新填充菜单列表
	 */
	public void refreshMenu () {
		populateMenu();
	}
	/**
	 * 追加菜单
	 */
	public FloatBallManager addMenuItem (MenuItem item) {
		// The item is only stored here and is not shown until refreshMenu is called; returning
		// this lets calls be chained.
		this.menuItems.add(item);
		return this;
	}

	/**
	 * 菜单列表填充
	 */
	private void populateMenu () {
	    // Clearing first means repeated refreshMenu calls do not add each item twice.
	    this.floatMenu.removeAllItems();
		for (MenuItem menuItem : this.menuItems) {
		    this.floatMenu.addItem(menuItem);
		}
	}


	private Activity activity;
	private Context context;

	private boolean expanded = false;

	public int screenWidth;
	public int screenHeight;
	public int ballLeft, ballTop;

	private FloatBall floatBall;
	private FloatMenu floatMenu;
	private StatusBarView statusBarView;

	private WindowManager windowManager;

	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	private FloatBallClickListener clickListener;
	private FloatBallPermission callback;

	public interface FloatBallPermission {
		boolean canShow(Context context);
		boolean requestPermission();
	}

	public interface FloatBallClickListener {
		void onFloatBallClick();
	}

	public int getBallSize() {
		return floatBall.getSize();
	}
	/**
	 * 获得屏幕宽高
	 */
	public void updateScreenSize() {
		// Display.getSize needs API 13, so older systems fall back to the display's width and
		// height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point displaySize = new Point();
			this.windowManager.getDefaultDisplay().getSize(displaySize);
			screenWidth = displaySize.x;
			screenHeight = displaySize.y;
		} else {
			screenWidth = this.windowManager.getDefaultDisplay().getWidth();
			screenHeight = this.windowManager.getDefaultDisplay().getHeight();
		}
	}

	public int getStatusBarHeight() {
		return statusBarView.getStatusBarHeight();
	}

	public void resetBall () {
	    floatBall.resetPosition();
	}

	/**
	 * 开始显示悬浮球
	 */
	public void show() {
		// Without an activity, nothing is shown when no callback is set; if canShow fails,
		// permission is requested and the ball stays hidden.
		if (this.activity == null) {
			if (this.callback == null) {
				return;
			}
			if (!this.callback.canShow(this.context)) {
				this.callback.requestPermission();
				return;
			}
		}
		// Returning here keeps the views from being added to the window manager a second time.
		if (expanded) {
			return;
		}
        expanded = true;

		floatBall.setVisibility(View.VISIBLE);

		statusBarView.attachToWindow(this.windowManager);
        floatBall.attachToWindow(this.windowManager);
        floatMenu.detachFromWindow(this.windowManager);
	}

	/**
	 * 收起展开的菜单
	 */
	public void hideMenu () {
	    floatMenu.closeMenu();
	}

	public void hide() {
		if (this.activity == null) {
			if (this.callback == null) {
				return;
			}
			if (!this.callback.canShow(this.context)) {
				return;
			}
		}
		// Unlike dismiss, this leaves expanded set, so a later show returns early and showBall is
		// what brings the ball back.
		floatBall.hide();
	}

	/**
	 * 重新显示悬浮球
	 */
	public void showBall () {
		floatBall.setVisibility(View.VISIBLE);
		floatBall.refreshPosition();
		floatMenu.detachFromWindow(this.windowManager);
	}

	public void onBallTapped () {
		// With at least one item and a live activity, a tap opens the menu and skips the click
		// listener; otherwise the listener, if set, gets the tap.
		if (menuItems != null && menuItems.size() > 0 && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
			floatMenu.attachToWindow(this.windowManager);
		} else {
			if (this.clickListener != null) {
				this.clickListener.onFloatBallClick();
			}
		}
	}

	public CircleProgressView getCircleProgressView() {
		return floatBall.getCircleProgressView();
	}

	/**
	 * 移除悬浮球、菜单和状态栏视图
	 */
	public void dismiss() {
		if (!expanded) {
			return;
		}
        expanded = false;
		floatBall.detachFromWindow(this.windowManager);
		floatMenu.detachFromWindow(this.windowManager);
		statusBarView.detachFromWindow(this.windowManager);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// The screen size is re-read first so showBall places the ball against the new width and
		// height.
		updateScreenSize();
		showBall();
	}

	/**
	 * 悬浮球被点击的监听，
	 * 如果悬浮球下面有追加的菜单，就不会走点击事件
	 */
	public void setOnFloatBallClickListener (FloatBallClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
