/*
 * Tagged logging helpers that do nothing unless the shared PushConfig.enabled flag is set, so
 * callers such as FileUtils can log without checking the flag themselves. When the flag is set,
 * logException and logError also print the stack trace to standard error.
 */
package com.qihoo.push.util;

import com.qihoo.push.service.PushConfig;

public final class Logger {

	public static void info(String tag, String msg) {
		if (PushConfig.enabled) {
			String message = "[TAG: " + tag + "]" + msg;
		}
	}

	public static void debug(String tag, String msg) {
		if (PushConfig.enabled) {
			String message = "[TAG: " + tag + "]" + msg;
		}
	}
	private static void verbose(String tag, String msg) {
		if (PushConfig.enabled) {
			String message = "[TAG: " + tag + "]" + msg;
		}

	}
	public static void logException(String tag, Exception ex) {
		if (PushConfig.enabled) {
			ex.printStackTrace();
			String message = "[TAG: " + tag + "]ex: " + ex.toString();
		}
	}
	private static void logError(String tag, Error error) {
		if (PushConfig.enabled) {
			error.printStackTrace();
			String message = "[TAG: " + tag + "]err: " + error.toString();
		}

	}

	public static void warn(String tag, String warning) {
		if (PushConfig.enabled) {
			String message = "[TAG: " + tag + "]" + warning;
		}
	}
}
