/*
 * Static helpers shared across the screens. They read and write string and long values in one
 * private preference file named by PREFS_NAME, and can wipe that file. They also check for an
 * active network and show a toast only when an activity is given.
 */
package kk.insta.saver.instagramstory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Extra {

	public static boolean isAdOpened = true;
	final public static String PREFS_NAME = "IGSTORYSAVER";

	/**
	 * Removes every key in the file, so all values stored through these helpers, launch counts
	 * included, go back to their defaults; commit writes synchronously.
	 */
	public static void clearPref(final Context context) {
		final SharedPreferences settings = context.getSharedPreferences(
				Extra.PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Returns commit's result, true only when the value reached storage.
	 */
	public static boolean setStringPref(final Context context, final String text,
										final String key) {
		final SharedPreferences settings = context.getSharedPreferences(
				Extra.PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, text);
		return editor.commit();
	}

	public static String getStringPref(final Context context, final String key) {
		final SharedPreferences sh = context.getSharedPreferences(
				Extra.PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key gives an empty string, not null, so callers can compare the result without
		// a null check.
		return sh.getString(key, "");
	}

	public static boolean setLongPref(final Context context, final long value,
									  final String key) {
		final SharedPreferences settings = context.getSharedPreferences(
				Extra.PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static long getLongPref(final Context context, final String key) {
		final SharedPreferences sh = context.getSharedPreferences(
				Extra.PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as 0, which app_launched turns into a first launch by adding 1.
		return sh.getLong(key, 0);
	}

	public static boolean isNetwork(final Context context) {

		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, hence the check before use.
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		// A connection that is still being set up also counts as available.
		return networkInfo.isConnectedOrConnecting();

	}

	public static void showToast(Activity activity, String message, int duration) {
		// A null activity shows nothing instead of failing.
		if (activity != null)
			Toast.makeText(activity, message, duration).show();
	}

}
