package com.elderel.wenfex.common;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 打开的界面栈：BaseActivity 在 onCreate 时加入，结束时移出。
 */
public class ActivityManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static ActivityManager instance;

	private ActivityManager() {
	}

	public static ActivityManager getAppManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/** 加入栈，顺带移出已经结束的界面 */
	public void addActivity(Activity activity) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityStack.add(activity);
	}

	/** 结束最后加入且还开着的界面（已经结束的先移出栈） */
	public void finishActivity() {
		while (!activityStack.isEmpty() && activityStack.lastElement().isFinishing()) {
			activityStack.pop();
		}
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/** 结束指定的界面 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/** 结束所有界面 */
	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
