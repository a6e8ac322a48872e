/*
 * Provides null-safe trace and error helpers with the same set of overloads for three logging
 * APIs: commons-logging Log, log4j Logger and slf4j Logger. The method, enter and exit helpers
 * format a method name, optionally followed by extra info in brackets. They write at trace level
 * only when the logger is non-null and trace is enabled, so the formatting cost is skipped
 * otherwise. logErrorDebug writes at error level whenever the logger is non-null.
 * extractMessageFromThrowable builds a one-line summary of an exception and its direct cause.
 */
package com.hp.uca.common.trace;

import org.apache.commons.logging.Log;
import org.apache.log4j.Logger;

/**
 * An helper class for logging.
 * 
 * 
 */
public class LogHelper {

	/**
	 * These formats are shared by all three logger families. For example, enter(log, "run",
	 * "id=3") produces "run: Enter [id=3]".
	 */
	private static String SIMPLE_FORMAT = "%s";
	/**
	 * Each _PARAM format appends " [%s]" to its base form, so the two-argument overloads supply
	 * the method name first and addInfo second.
	 */
	private static String SIMPLE_FORMAT_PARAM = SIMPLE_FORMAT + " [%s]";
	private static String ENTER_FORMAT = "%s: Enter";
	private static String ENTER_FORMAT_PARAM = ENTER_FORMAT + " [%s]";
	private static String EXIT_FORMAT = "%s: Exit";
	private static String EXIT_FORMAT_PARAM = EXIT_FORMAT + " [%s]";

	public static void method(Log logger, String method) {
		// A null logger is silently ignored. The trace check runs before String.format, so nothing
		// is built when trace is off.
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(SIMPLE_FORMAT, method));
		}
	}

	public static void method(Log logger, String method, String addInfo) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(SIMPLE_FORMAT_PARAM, method, addInfo));
		}
	}

	/**
	 * Logs at error level with the throwable attached. Unlike the other helpers, it is not gated
	 * by any level check here.
	 */
	public static void logErrorDebug(Log logger, String message, Throwable t) {
		if (logger != null) {
			logger.error(message, t);
		}
	}

	public static void enter(Log logger, String method) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(ENTER_FORMAT, method));
		}
	}

	public static void enter(Log logger, String method, String addInfo) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(ENTER_FORMAT_PARAM, method, addInfo));
		}
	}

	public static void exit(Log logger, String method) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(EXIT_FORMAT, method));
		}
	}

	public static void exit(Log logger, String method, String addInfo) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(EXIT_FORMAT_PARAM, method, addInfo));
		}
	}

	/**
	 * The log4j overloads repeat the commons-logging ones exactly. The compiler picks the overload
	 * from the caller's static logger type.
	 */
	public static void method(Logger logger, String method) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(SIMPLE_FORMAT, method));
		}
	}

	public static void method(Logger logger, String method, String addInfo) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(SIMPLE_FORMAT_PARAM, method, addInfo));
		}
	}

	public static void logErrorDebug(Logger logger, String message, Throwable t) {
		if (logger != null) {
			logger.error(message, t);
		}
	}

	public static void enter(Logger logger, String method) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(ENTER_FORMAT, method));
		}
	}

	public static void enter(Logger logger, String method, String addInfo) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(ENTER_FORMAT_PARAM, method, addInfo));
		}
	}

	public static void exit(Logger logger, String method) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(EXIT_FORMAT, method));
		}
	}

	public static void exit(Logger logger, String method, String addInfo) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(EXIT_FORMAT_PARAM, method, addInfo));
		}
	}

	/**
	 * The slf4j overloads, such as the ones MonitoredThread calls with its org.slf4j.Logger,
	 * behave the same way.
	 */
	public static void method(org.slf4j.Logger logger, String method) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(SIMPLE_FORMAT, method));
		}
	}

	public static void method(org.slf4j.Logger logger, String method, String addInfo) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(SIMPLE_FORMAT_PARAM, method, addInfo));
		}
	}

	public static void logErrorDebug(org.slf4j.Logger logger, String message, Throwable t) {
		if (logger != null) {
			logger.error(message, t);
		}
	}

	public static void enter(org.slf4j.Logger logger, String method) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(ENTER_FORMAT, method));
		}
	}

	public static void enter(org.slf4j.Logger logger, String method, String addInfo) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(ENTER_FORMAT_PARAM, method, addInfo));
		}
	}

	public static void exit(org.slf4j.Logger logger, String method) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(EXIT_FORMAT, method));
		}
	}

	public static void exit(org.slf4j.Logger logger, String method, String addInfo) {
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(EXIT_FORMAT_PARAM, method, addInfo));
		}
	}
	
	/**
	 * This method is a convenient one to extract information from a Throwable element in order to print it easily
	 * in a user friendly message.
	 * @param t Throwable 
	 * @return a string of form: " Problem [(exception classname)] in [(exception message)] (due to [(exception cause classname] in [(exception cause message))]"
	 */
	public static String extractMessageFromThrowable(Throwable t) {
		// t must be non-null, because getClass is called on it directly. A null message is printed
		// as "null" by String.format.
		final StringBuilder ret = new StringBuilder();
		// For example, an IOException with message "disk" and no cause yields " Problem
		// [java.io.IOException] in [disk]. More information available in log file."
		ret.append(String.format(" Problem [%s] in [%s]", t.getClass().getName(), t.getMessage() ));
		// Only the direct cause is reported. Deeper causes in the chain are not walked.
		if(t.getCause()!=null) ret.append(String.format(" due to [%s] in [%s]",t.getCause().getClass().getName(),t.getCause().getMessage()));
		ret.append(". More information available in log file.");
		return ret.toString();
	}

}
