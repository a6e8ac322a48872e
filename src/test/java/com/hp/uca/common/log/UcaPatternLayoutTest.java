/*
 * Checks that a log4j file appender using UcaPatternLayout writes, through %v, the
 * UcaLogThreadLocal value of the thread that logs. It covers calls made through slf4j, log4j,
 * commons-logging and LogHelper. Each test gets a fresh configuration writing to a temporary file,
 * and the configuration is reset afterwards, so a test reads only its own lines. The last test
 * checks the nesting prefixes of LevelString.
 */
package com.hp.uca.common.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.uca.common.file.ReplaceInFile;
import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.common.trace.internal.LevelString;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class UcaPatternLayoutTest {

	@TempDir
	Path dir;

	private Path logFile;

	/** A log4j configuration that writes the uca.test loggers and ReplaceInFile through UcaPatternLayout. */
	@BeforeEach
	void configure() {
		logFile = dir.resolve("test.log");
		Properties configuration = new Properties();
		configuration.setProperty("log4j.appender.F", "org.apache.log4j.FileAppender");
		configuration.setProperty("log4j.appender.F.File", logFile.toString());
		configuration.setProperty("log4j.appender.F.layout", UcaPatternLayout.class.getName());
		// "%-3v" left-justifies the thread value in three characters, so "vp" prints as "vp " and
		// an unset value prints as three spaces.
		configuration.setProperty("log4j.appender.F.layout.ConversionPattern", "[%-3v] %c %m%n");
		// Only loggers under uca.test reach the file, at TRACE. "uca.quiet" in the second test has
		// no appender, so its line must not appear.
		configuration.setProperty("log4j.logger.uca.test", "TRACE, F");
		// ReplaceInFile's own logger is routed to the same file at INFO, so the help text its main
		// logs ends up among the expected lines.
		configuration.setProperty("log4j.logger." + ReplaceInFile.class.getName(), "INFO, F");
		PropertyConfigurator.configure(configuration);
	}

	@AfterEach
	void reset() {
		// The value is cleared before the reset so it cannot carry over to the next test run on
		// the same thread.
		UcaLogThreadLocal.unset();
		LogManager.resetConfiguration();
	}

	@Test
	void printsTheValueOfTheLoggingThread() throws Exception {
		UcaLogThreadLocal.set("vp1");
		LoggerFactory.getLogger("uca.test.slf4j").info("hello");
		// With no arguments main logs its help on this thread, so the line is tagged vp1 and
		// followed by the usage line.
		ReplaceInFile.main(new String[0]);
		// A new thread starts with its own empty thread-local, so its line shows blank padding.
		Thread other = new Thread(() -> LoggerFactory.getLogger("uca.test.slf4j").info("other thread"));
		other.start();
		// Joining before the file is read keeps the other thread's line in a fixed place in the
		// expected list.
		other.join();
		UcaLogThreadLocal.unset();
		Logger.getLogger("uca.test.log4j").info("unset");

		assertEquals(List.of("[vp1] uca.test.slf4j hello",
				"[vp1] " + ReplaceInFile.class.getName() + " Help",
				"\tChangePath : fileToChange newFile oldString newString",
				"[   ] uca.test.slf4j other thread",
				"[   ] uca.test.log4j unset"), Files.readAllLines(logFile));
	}

	@Test
	void logHelperTracesForEachKindOfLogger() throws Exception {
		UcaLogThreadLocal.set("vp");
		LogHelper.enter(Logger.getLogger("uca.test.log4j"), "run", "id=3");
		LogHelper.exit(LoggerFactory.getLogger("uca.test.slf4j"), "run");
		LogHelper.method(LogFactory.getLog("uca.test.jcl"), "get", "x");
		LogHelper.enter(Logger.getLogger("uca.quiet"), "not traced");

		assertEquals(List.of("[vp ] uca.test.log4j run: Enter [id=3]", "[vp ] uca.test.slf4j run: Exit",
				"[vp ] uca.test.jcl get [x]"), Files.readAllLines(logFile));
		// The message names the class and message of the exception, then of its cause.
		assertEquals(" Problem [java.io.IOException] in [disk] due to [java.lang.IllegalStateException] in [full]."
				+ " More information available in log file.",
				LogHelper.extractMessageFromThrowable(new IOException("disk", new IllegalStateException("full"))));
	}

	@Test
	void levelStringPrefixesTheNestingLevel() {
		// Level 3 with numbering gives the two-digit level in brackets followed by one dot unit
		// per level.
		assertEquals("[03] .  .  . ", new LevelString(40, true).get(3));
		// The requested maximum of 50 is lowered to 20, and asking for level 25 yields 19 dashes.
		LevelString capped = new LevelString("-", 50, false);
		assertEquals(20, capped.getMaxLevel());
		assertEquals("-------------------", capped.get(25));
		// The new delimiter applies to later calls, so level 2 becomes "++".
		capped.setDelimiter("+");
		assertEquals("++", capped.get(2));
	}
}
