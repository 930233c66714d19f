/*
 * Each hook ignores its arguments and returns at once, so no banner appears.
 */
package com.fenvetor.missouri;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the outside ads and analytics service the station screens report to. Each screen
 * calls it at every step of its lifecycle and hands it, in onCreate, the content layout the
 * service shows its banner in. The service is not rebuilt: the calls do nothing.
 */
public final class ActivityTracker {
	private ActivityTracker() {
	}

	public static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onRestart() {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}
}
