// Stand-in for Umeng analytics' MobclickAgent (its SDK fails under Robolectric): the six calls this app makes, logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics agent (the served SDK throws VerifyError under Robolectric):
 * the six calls that the app makes, each only logged. Nothing is sent anywhere.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * Only logs here; Umeng's real agent records these events and reports them to its servers.
	 */
	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onProfileSignIn(String uid) {
		Log.d(TAG, "sign in " + uid);
	}

	public static void onProfileSignOff() {
		Log.d(TAG, "sign off");
	}
}
