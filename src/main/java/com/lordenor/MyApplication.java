package com.lordenor;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open screens so that they can be closed together when the user exits.
 */
public class MyApplication {

	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭最近加入的界面
	public void deleteLastActivity() {
		if (!activityList.isEmpty()) {
			// Removes by insertion order, the last screen added here.
			activityList.remove(activityList.size() - 1).finish();
		}
	}

	// 关闭所有界面
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after finishing, so a later exit does not finish the same screens again.
		activityList.clear();
	}
}
