/*
 * Tests the jar class loader against a temporary directory built once for the class. The shared
 * jars are compiled from source at test time, so the zoo classes can come from these loaders only.
 * Each test gets a fresh loader over lib and disposes of it afterwards, so recorded errors and
 * open jars do not carry over between tests. Tests that need other layouts, or a loader with no
 * parent, build and dispose of their own loaders.
 */
package com.hp.uca.common.clazz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.uca.common.TestJars;
import com.hp.uca.common.clazz.exception.ClassLoaderException;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The loaders over a directory holding zoo.jar: zoo.Lion and the resource zoo/keeper.properties.
 * orphan/cub.jar holds zoo.Cub without its superclass zoo.Lion.
 */
class UcaClassLoaderTest {

	@TempDir
	static Path dir;

	/**
	 * The directory that holds zoo.jar, not the jar itself; the loaders in most tests are given
	 * this directory.
	 */
	static Path lib;

	private UcaClassLoader loader;

	@BeforeAll
	static void jars() throws Exception {
		// Both classes are compiled together because Cub extends Lion and needs it to compile.
		// Only the jars chosen below decide which loader can see which class.
		Map<String, byte[]> classes = TestJars.compile(dir, Map.of(
				"zoo.Lion", "package zoo; public class Lion implements Runnable { public Lion() { } public void run() { } }",
				"zoo.Cub", "package zoo; public class Cub extends Lion { }"));
		Map<String, byte[]> entries = new TreeMap<>();
		entries.put("zoo/Lion.class", classes.get("zoo/Lion.class"));
		entries.put("zoo/keeper.properties", "name=keeper".getBytes());
		// TestJars.jar returns the jar path, so getParent yields the lib directory.
		lib = TestJars.jar(dir.resolve("lib/zoo.jar"), entries).getParent();
		// Cub goes into a jar of its own, and Lion is left out of that directory on purpose.
		TestJars.jar(dir.resolve("orphan/cub.jar"), Map.of("zoo/Cub.class", classes.get("zoo/Cub.class")));
	}

	@BeforeEach
	void newLoader() throws ClassLoaderException {
		// The test's own loader is the parent, so JDK and JUnit classes still resolve through the
		// hierarchy.
		loader = new UcaClassLoader(lib.toString(), getClass().getClassLoader());
	}

	@AfterEach
	void dispose() {
		loader.dispose();
	}

	@Test
	void loadsClassesAndResourcesFromTheJars() throws Exception {
		Class<?> lion = loader.loadClass("zoo.Lion");

		assertSame(loader, lion.getClassLoader());
		// zoo.jar carries no manifest, and the test expects N/A in place of the missing
		// specification title.
		assertEquals("N/A", lion.getPackage().getSpecificationTitle());
		assertTrue(Runnable.class.isAssignableFrom(lion));
		URL byPath = loader.getResource("zoo/keeper.properties");
		assertTrue(byPath.toString().startsWith("jar:file:") && byPath.toString().endsWith("zoo.jar!/zoo/keeper.properties"));
		// A bare file name is expected to resolve to the same URL as the full path inside the jar.
		assertEquals(byPath, loader.getResource("keeper.properties"));
		assertEquals(List.of(byPath), Collections.list(loader.getResources("zoo/keeper.properties")));
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass("zoo.Tiger"));
	}

	@Test
	void aJarFileOrAFilePathGivesItsClasses() throws Exception {
		// Here the loader is built from the jar File itself, with no parent loader.
		UcaClassLoader single = new UcaClassLoader(lib.resolve("zoo.jar").toFile(), null);
		// The String constructor is given the path of the jar file rather than a directory, and
		// must still define zoo.Lion.
		UcaClassLoader siblings = new UcaClassLoader(lib.resolve("zoo.jar").toString(), null);
		assertSame(single, single.loadClass("zoo.Lion").getClassLoader());
		assertSame(siblings, siblings.loadClass("zoo.Lion").getClassLoader());
		single.dispose();
		siblings.dispose();
	}

	@Test
	void disposeClosesAJarOfResourcesOnly() throws Exception {
		// This jar holds one text entry and no class, so it checks that dispose also releases a
		// jar that supplies only resources.
		Path jar = TestJars.jar(dir.resolve("resources/notes.jar"), Map.of("notes.txt", "x".getBytes()));
		UcaClassLoader resources = new UcaClassLoader(jar.getParent().toString(), null);
		// The jar must stay open while the loader is alive; otherwise the later check of 0 would
		// prove nothing.
		assertTrue(openDescriptors(jar) > 0);
		resources.dispose();
		assertEquals(0, openDescriptors(jar));
	}

	/** The file descriptors of this process open on the file. */
	private static long openDescriptors(Path file) throws Exception {
		// This relies on Linux procfs, where each entry is a symbolic link to the file opened on
		// that descriptor.
		try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
			return descriptors.filter(fd -> {
				try {
					// toRealPath resolves any symbolic link in the temporary directory, so the
					// comparison matches what the kernel reports.
					return Files.readSymbolicLink(fd).equals(file.toRealPath());
				} catch (Exception e) {
					// A descriptor closed during the scan, or one that is not a file, makes the
					// lookup fail and is counted as no match.
					return false;
				}
			}).count();
		}
	}

	@Test
	void aClassWhoseSuperclassIsInNoJarIsNotFound() throws Exception {
		// The parent loader cannot supply zoo.Lion either, because the zoo classes are on no test
		// classpath.
		UcaClassLoader orphan = new UcaClassLoader(dir.resolve("orphan").toString(), getClass().getClassLoader());
		ClassNotFoundException e = assertThrows(ClassNotFoundException.class, () -> orphan.loadClass("zoo.Cub"));
		// A missing superclass surfaces as ClassNotFoundException for the subclass, with this
		// exact message.
		assertEquals("Dynamic build error: zoo.Cub", e.getMessage());
		orphan.dispose();
	}

	@Test
	void declaresTheFilesOfADirectoryOnly() throws Exception {
		Path conf = Files.createDirectories(dir.resolve("conf"));
		Files.writeString(conf.resolve("app.cfg"), "x");

		// Declaring a directory with no jar in it adds its plain files as resources.
		loader.getUcaClassDeclaration().declareClasses(conf.toString());

		// The resource resolves to the file's own file: URL, not to a jar: URL.
		assertEquals(conf.resolve("app.cfg").toFile().toURI().toURL(), loader.getResource("app.cfg"));
		// A path to a regular file, rather than a directory, is rejected.
		assertThrows(ClassLoaderException.class,
				() -> loader.getUcaClassDeclaration().declareClasses(conf.resolve("app.cfg").toString()));
	}

	@Test
	void inspectsWhatTheLoaderHolds() throws Exception {
		// These lists reflect what was declared from zoo.jar; no loadClass call precedes them in
		// this test.
		assertArrayEquals(new String[] { "zoo.Lion" }, loader.getListClasses());
		assertArrayEquals(new String[] { "zoo.jar" }, loader.getListJarFiles());
		assertArrayEquals(new String[] { "zoo" }, loader.getListValuePackPackages());
		// The full package list may also hold packages from the parent hierarchy, so the test
		// checks only that zoo is among them.
		assertTrue(List.of(loader.getListFullPackages()).contains("zoo"));
		assertEquals(1, loader.getTotalLoadedClasses());
		assertEquals(1, loader.getTotalLoadedPackages());
		assertEquals(0, loader.getTotalErrorClasses());
		assertEquals(0, loader.getListErrorClasses().length);
		assertTrue(loader.getJarName("zoo.Lion").endsWith("zoo.jar"));
		// A class held by no jar gives the text Unknown rather than null.
		assertEquals("Unknown", loader.getJarName("zoo.Tiger"));

		assertTrue(loader.dumpClasses().contains("\nzoo\n"));
		// Packages are listed before the classes, and the class section comes last in the dump.
		assertTrue(loader.dumpClasses().endsWith("Classes found in ClassLoader\nzoo.Lion\n"));
		assertTrue(loader.dumpResources().contains("\n======= keeper.properties\n\tjar:file:"));
		assertTrue(loader.dumpFullClass("zoo.Lion").contains("Class Description [zoo.Lion]"));
		assertEquals("ClassNotFound for [zoo.Tiger]\n", loader.dumpFullClass("zoo.Tiger"));
		assertTrue(loader.getClassInfo("zoo.Lion").matches("(?s).*Class: zoo.Lion stored in jar file .*zoo.jar URL: \\[jar:.*"));
		assertEquals("No class found in this classloader\n", loader.getClassInfo("zoo.Tiger"));
		assertTrue(loader.getResourceInfo("keeper.properties").endsWith("zoo.jar!/zoo/keeper.properties\n"));
		assertEquals("No resource found in this ClassLoader\n", loader.getResourceInfo("tiger.txt"));
		// java.lang.String is found by walking up to the parent loaders, so this lookup covers the
		// whole hierarchy.
		assertTrue(loader.getClassInfoAllHierarchy("java.lang.String").endsWith("java.lang.String"));
		assertEquals("No class found in all CL hierarchy\n", loader.getClassInfoAllHierarchy("zoo.Tiger"));
		assertTrue(loader.getResourceInfoAllHierarchy("zoo/keeper.properties").endsWith("zoo/keeper.properties\n"));
	}

	@Test
	void listsTheResourcesItCouldNotFind() {
		assertNull(loader.getResource("zoo/lion.txt"));
		// A failed lookup returns null and records the requested name, exactly as it was passed
		// in.
		assertArrayEquals(new String[] { "zoo/lion.txt" }, loader.getListErrorResources());
	}

	@Test
	void mainClassLoaderIsReadThroughJmx() throws Exception {
		// This test never registers the MBean itself; constructing a MainClassLoader is what makes
		// the name below readable on the platform server.
		MainClassLoader main = new MainClassLoader(lib.toString(), getClass().getClassLoader());
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("uca_ebc:name=MainClassLoader");

		assertArrayEquals(new String[] { "zoo.jar" }, (String[]) server.getAttribute(name, "ListJarFiles"));
		// The boxed Integer 1 must equal the attribute value, so the attribute is an int.
		assertEquals(1, server.getAttribute(name, "TotalLoadedClasses"));
		// The signature array must name String so that the server can match the getClassInfo
		// operation.
		String info = (String) server.invoke(name, "getClassInfo", new Object[] { "zoo.Lion" },
				new String[] { String.class.getName() });
		assertTrue(info.contains("MainClassLoader\nClass: zoo.Lion"), info);
		main.dispose();
	}

	@Test
	void describesAClassAndItsPackages() throws Exception {
		Class<?> lion = loader.loadClass("zoo.Lion");
		String description = ClassViewer.displayClass(lion, "zoo.jar");

		assertTrue(description.contains("JarFile: [zoo.jar]\nClass package: zoo\n"));
		assertTrue(description.contains("Constructor #0 [zoo.Lion]\nDeclaring Class\t[class zoo.Lion]\n"));
		assertTrue(description.contains("Method #0\tpublic void zoo.Lion.run()\n"));
		assertTrue(description.contains("Interface #0\tjava.lang.Runnable\n"));
		// Without a jar name, the JarFile line is left out.
		assertFalse(ClassViewer.displayClass(lion).contains("JarFile:"));
		// The packages are given in the order zoo, JUnit, java.lang and come back sorted by name.
		assertArrayEquals(new String[] { "java.lang", "org.junit.jupiter.api", "zoo" }, PackageViewer
				.dumpPackages(new Package[] { lion.getPackage(), Test.class.getPackage(), String.class.getPackage() }));
	}
}
