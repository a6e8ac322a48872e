/*
 * Tests the launcher that builds a MainClassLoader from the lib jars under the root directory and
 * calls a static start method on the class named in its arguments. A layout is built once under a
 * shared temporary directory. Each test points the RootDirectory singleton at parts of that layout
 * and then restores the singleton and the context class loader, since the launcher changes both.
 */
package com.hp.uca.common.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.uca.common.TestJars;
import com.hp.uca.common.clazz.MainClassLoader;
import com.hp.uca.common.clazz.exception.ClassLoaderException;
import com.hp.uca.common.properties.RootDirectory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UcaLauncherTest {

	@TempDir
	static Path dir;

	private String savedRoot;
	private String savedData;
	private ClassLoader savedContext;

	@BeforeAll
	static void layout() throws Exception {
		// Boot.start records two things in a system property: the class of the loader that defined
		// Boot, and what the context loader returns for app.cfg. The test reads both back. NoStart
		// has no start method.
		Map<String, byte[]> classes = TestJars.compile(dir, Map.of(
				"app.Boot", "package app; public class Boot { public static void start() {"
						+ " System.setProperty(\"uca.test.started\", Boot.class.getClassLoader().getClass().getName()"
						+ " + \" \" + Thread.currentThread().getContextClassLoader().getResource(\"app.cfg\")); } }",
				"app.NoStart", "package app; public class NoStart { }"));
		// The root layout has schemas and the jar, and the data layout has conf/app.cfg.
		TestJars.jar(dir.resolve("root/lib/app.jar"), classes);
		Files.createDirectories(dir.resolve("root/schemas"));
		Files.createDirectories(dir.resolve("data/conf"));
		Files.writeString(dir.resolve("data/conf/app.cfg"), "key=value");
		// The bare root has the same jar but no schemas directory.
		TestJars.jar(dir.resolve("bare/lib/app.jar"), classes);
	}

	@BeforeEach
	void useLayout() {
		// RootDirectory is a singleton shared by all tests, so its values are saved here and put
		// back after each test.
		savedRoot = RootDirectory.getInstance().getRootDirectory();
		savedData = RootDirectory.getInstance().getDataDirectory();
		savedContext = Thread.currentThread().getContextClassLoader();
		RootDirectory.getInstance().setRootDirectory(dir.resolve("root").toString());
		RootDirectory.getInstance().setDataDirectory(dir.resolve("data").toString());
	}

	@AfterEach
	void restore() {
		RootDirectory.getInstance().setRootDirectory(savedRoot);
		RootDirectory.getInstance().setDataDirectory(savedData);
		Thread.currentThread().setContextClassLoader(savedContext);
	}

	@Test
	void startsTheBootstrapClassFromTheLibJars() throws Exception {
		// The constructor alone runs Boot.start; nothing else is called.
		new UcaLauncher(new String[] { "app.Boot" });

		String confFile = dir.resolve("data/conf/app.cfg").toFile().toURI().toURL().toString();
		// Boot was defined by a MainClassLoader, and app.cfg resolved to the data conf file
		// through the context loader.
		assertEquals(MainClassLoader.class.getName() + " " + confFile, System.getProperty("uca.test.started"));
		assertInstanceOf(MainClassLoader.class, Thread.currentThread().getContextClassLoader());
		// Running the launcher also creates externallib under the data directory.
		assertTrue(Files.isDirectory(dir.resolve("data/externallib")));
	}

	@Test
	void unknownClassOrNoStartMethodOrMissingSchemas() {
		assertThrows(ClassNotFoundException.class, () -> new UcaLauncher(new String[] { "app.Missing" }));
		// A class with no static start method fails with NoSuchMethodException.
		assertThrows(NoSuchMethodException.class, () -> new UcaLauncher(new String[] { "app.NoStart" }));

		RootDirectory.getInstance().setRootDirectory(dir.resolve("bare").toString());
		// The bare root has no schemas directory, and the launcher fails with
		// ClassLoaderException.
		assertThrows(ClassLoaderException.class, () -> new UcaLauncher(new String[] { "app.Boot" }));
	}

	@Test
	void mainPrintsAMissingConfDirectory() {
		// With a data directory that has no conf directory, main must print the failure to stderr
		// instead of throwing.
		RootDirectory.getInstance().setDataDirectory(dir.resolve("nodata").toString());
		PrintStream savedErr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			UcaLauncher.main(new String[] { "app.Boot" });
		} finally {
			System.setErr(savedErr);
		}
		assertTrue(err.toString().contains(ClassLoaderException.class.getName()), err.toString());
	}
}
