/*
 * Writes log lines under one fixed tag, and each method writes only while the enabled flag is
 * true.
 */
package zenberel;

import android.util.Log;

/**
 * Trace Statements
 *
 */
public class TRACE {
	private static String tag = "POS_SDK";
	private static Boolean enabled = true;

	public static void debugInt(int out) {
		if (enabled)
			Log.d(tag, Integer.toString(out));
	}

	public static void d(String out) {
		if (enabled)
			Log.d(tag, out);
	}

	/**
	 * Only the exception's toString is logged, so no stack trace appears.
	 */
	public static void e(Exception out) {
		if (enabled)
			Log.e(tag, out.toString());
	}

	public static void i(String out) {
		if (enabled)
			Log.i(tag, out);
	}

	/**
	 * Logs through Log.e, so these lines appear at error level.
	 */
	public static void w(String out) {
		if (enabled)
			Log.e(tag, out);
	}

}
