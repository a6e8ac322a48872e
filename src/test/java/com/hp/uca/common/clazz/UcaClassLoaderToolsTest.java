/*
 * Tests the static helpers that turn jar entry paths and URLs into class, package and file names,
 * and the object that swaps the thread's context class loader and later restores it.
 */
package com.hp.uca.common.clazz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;

import org.junit.jupiter.api.Test;

class UcaClassLoaderToolsTest {

	@Test
	void pathAndUrlHelpers() throws Exception {
		assertEquals("java.lang.String", UcaClassLoaderTools.buildPackagedClassName("java/lang/String.class"));
		assertEquals("java.lang", UcaClassLoaderTools.convertClassFileToPackage("java/lang/String.class", true));
		assertEquals("java/lang", UcaClassLoaderTools.convertClassFileToPackage("java/lang/String.class", false));
		// A class in the default package has an empty package name, not null.
		assertEquals("", UcaClassLoaderTools.convertClassFileToPackage("String.class", true));
		assertTrue(UcaClassLoaderTools.isValidJar(new File("/lib/a.jar")));
		// The extension check is case-sensitive, so an upper-case .JAR path is rejected.
		assertFalse(UcaClassLoaderTools.isValidJar("/lib/A.JAR"));

		URL entry = UcaClassLoaderTools.buildFromJarEntry(new URL("file:/x/a.jar"), new JarEntry("com/A.class"));
		assertEquals("jar:file:/x/a.jar!/com/A.class", entry.toString());
		assertEquals("A.class", UcaClassLoaderTools.extractNameOnlyFromUrl(entry));
		assertEquals("com/A.class", UcaClassLoaderTools.extractRelativePathFromUrl(entry));
		// For a directory URL with a trailing slash, the last path segment is returned.
		assertEquals("sources", UcaClassLoaderTools.extractNameOnlyFromUrl(new URL("file:/home/sources/")));
		// For a file: URL, the leading slash is dropped from the relative path.
		assertEquals("a/b.txt", UcaClassLoaderTools.extractRelativePathFromUrl(new URL("file:/a/b.txt")));
		// The space must be encoded the same way File.toURI encodes it, or the URLs differ.
		assertEquals(new File("/a b").toURI().toURL(), UcaClassLoaderTools.buildFromFile(new File("/a b")));
	}

	@Test
	void switchesTheContextClassLoaderAndResumes() throws Exception {
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		try (URLClassLoader other = new URLClassLoader(new URL[0])) {
			// The constructor alone switches the context loader, and resume puts back the one that
			// was current before.
			SwitchClassloader switchClassloader = new SwitchClassloader(other);
			assertSame(other, Thread.currentThread().getContextClassLoader());
			switchClassloader.resume();
			assertSame(previous, Thread.currentThread().getContextClassLoader());
		}
	}
}
