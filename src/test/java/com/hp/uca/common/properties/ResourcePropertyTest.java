/*
 * Checks ResourceProperty's lookup order. A properties file in the given directory wins over the
 * classpath copy. A directory without the file falls back to the classpath. A name found in
 * neither place raises ResourcePropertyException.
 */
package com.hp.uca.common.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hp.uca.common.properties.exception.ResourcePropertyException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcePropertyTest {

	@TempDir
	Path dir;

	@Test
	void loadsFromTheDirectoryThenFromTheClasspath() throws Exception {
		assertEquals("classpath", ResourceProperty.load("uca-test.properties").getProperty("origin"));

		Files.writeString(dir.resolve("uca-test.properties"), "origin=directory\n");
		assertEquals("directory", ResourceProperty.load(dir.toString(), "uca-test.properties").getProperty("origin"));
		// The "empty" directory does not exist, yet the classpath copy is still returned.
		assertEquals("classpath", ResourceProperty.load(dir.resolve("empty").toString(), "uca-test.properties")
				.getProperty("origin"));
		assertThrows(ResourcePropertyException.class, () -> ResourceProperty.load(dir.toString(), "missing.properties"));
	}
}
