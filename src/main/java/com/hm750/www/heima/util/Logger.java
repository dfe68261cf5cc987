package com.hm750.www.heima.util;

import android.util.Log;

/**
 * When enabled, each message is followed by the caller's class, method, file and line.
 */
public class Logger {
	
	// 是否output
	public static boolean enabled = true;

	/** The current class name. */
	private static String className;

	/** The current method name. */
	private static String methodName;

	/** The current file name. */
	private static String fileName;

	/** The current line number. */
	private static int lineNumber;

	/**
	 * Whether logging is enabled.
	 * 
	 * @return true if enabled, otherwise false.
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Appends the recorded caller location to the message.
	 * 
	 * @param msg
	 *            the debug message.
	 * @return the message followed by the caller location.
	 */
	private static String buildLogMessage(String msg) {
		StringBuffer buffer = new StringBuffer();
		if (isEnabled()) {
			buffer.append(msg + '\n');
			buffer.append("at " + className + "." + methodName);
			buffer.append("(");
			buffer.append(fileName);
			buffer.append(":");
			buffer.append(lineNumber);
			buffer.append(")");
		}
		return buffer.toString();
	}

	/**
	 * This method is intended as a way to programmatically record the caller
	 * of a method for the purpose of debugging.
	 * 
	 * @param stackTrace
	 */
	private static void recordCaller(StackTraceElement[] stackTrace) {
		if (isEnabled()) {
			// Index 0 is the public log method that created the Throwable, so index 1 is its
			// caller.
			className = stackTrace[1].getClassName();
			fileName = stackTrace[1].getFileName();
			methodName = stackTrace[1].getMethodName();
			lineNumber = stackTrace[1].getLineNumber();
		}
	}

	/**
	 * Delegate for the built-in Log.e().
	 * 
	 * @param msg
	 *            the debug message.
	 */
	public static void error(String msg) {

		if (isEnabled()) {
			recordCaller((new Throwable()).getStackTrace());
			Log.e("Log", buildLogMessage(msg));
		}
	}

	public static void info(String msg) {
		if (isEnabled()) {
			recordCaller((new Throwable()).getStackTrace());
			Log.i("Log", buildLogMessage(msg));
		}
	}

	/**
	 * Delegate for the built-in Log.
	 * 
	 * @param tag
	 *            the debug tag.
	 * @param msg
	 *            the debug message.
	 */
	public static void error(String tag, String msg) {
		if (isEnabled()) {
			recordCaller((new Throwable()).getStackTrace());
			Log.e(tag, buildLogMessage(msg));
		}
	}

	public static void warn(String tag, String msg) {
		if (isEnabled()) {
			recordCaller((new Throwable()).getStackTrace());
			Log.w(tag, buildLogMessage(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (isEnabled()) {
			recordCaller((new Throwable()).getStackTrace());
			Log.i(tag, buildLogMessage(msg));
		}
	}

	public static void error(String tag, String msg, Throwable e) {
		if (isEnabled()) {
			recordCaller((new Throwable()).getStackTrace());
			Log.e(tag, buildLogMessage(msg), e);
		}
	}

}
