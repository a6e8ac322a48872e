/*
 * Checks XmlConfiguration through a subclass that binds the test Settings type. It covers loading
 * by path or classpath name, with or without schema validation, and use of a supplied object
 * factory. It also covers saving with a timestamped backup, refusing a document the schema
 * rejects, and change detection by modification time. Last, it covers resources read from jars
 * through a class loader switched in by SwitchClassloader.
 */
package com.hp.uca.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.uca.common.TestJars;
import com.hp.uca.common.clazz.SwitchClassloader;
import com.hp.uca.common.properties.exception.ConfigurationFileException;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlConfigurationTest {

	private static final String SCHEMA = "xml/settings.xsd";

	@TempDir
	Path dir;

	/** A caller's configuration of Settings. */
	static class SettingsConfiguration extends XmlConfiguration {
		SettingsConfiguration(Object factory) {
			super(Settings.class, factory);
		}

		/**
		 * A null schema picks the overload without validation. refreshFromFile must follow
		 * initialize before getTheObject returns the parsed object.
		 */
		Settings load(String resource, String schema) throws ConfigurationFileException {
			if (schema == null) {
				initialize(resource);
			} else {
				initialize(resource, schema);
			}
			refreshFromFile();
			return (Settings) getTheObject();
		}
	}

	@Test
	void readsChangesAndSavesAFileWithABackup() throws Exception {
		Path file = Files.writeString(dir.resolve("settings.xml"), Settings.xml("first", 1));
		// The unmarshaller builds the object through this factory, which the fromFactory flag
		// confirms.
		SettingsConfiguration configuration = new SettingsConfiguration(new Settings.Factory());

		Settings settings = configuration.load(file.toString(), SCHEMA);
		assertEquals("first", settings.name);
		assertTrue(settings.fromFactory);
		assertEquals("settings.xml", configuration.getName());
		// Just after a load, the file counts as unchanged.
		assertFalse(configuration.needsRefresh());

		settings.count = 7;
		// With true, the old content is kept in a settings_*.xml copy beside the file before the
		// new content is written.
		configuration.saveToFile(true);

		File[] files = dir.toFile().listFiles();
		// The directory then holds exactly the file and one backup.
		assertEquals(2, files.length);
		for (File saved : files) {
			if (saved.getName().equals("settings.xml")) {
				assertTrue(Files.readString(saved.toPath()).contains("<count>7</count>"));
			} else {
				assertTrue(saved.getName().matches("settings_.*\\.xml"), saved.getName());
				assertEquals(Settings.xml("first", 1), Files.readString(saved.toPath()));
			}
		}
		settings.count = 99;
		// A count of 99 fails validation with or without a backup, and the file still holds 7.
		assertThrows(ConfigurationFileException.class, () -> configuration.saveToFile(false));
		assertThrows(ConfigurationFileException.class, () -> configuration.saveToFile(true));
		assertTrue(Files.readString(file).contains("<count>7</count>"));
		// Setting the modification time a minute ahead makes needsRefresh report a change.
		assertTrue(file.toFile().setLastModified(System.currentTimeMillis() + 60000));
		assertTrue(configuration.needsRefresh());

		// Saving from document text also replaces the object held.
		configuration.saveToFile(Settings.xml("second", 2), false, true);
		assertEquals("second", ((Settings) configuration.getTheObject()).name);
	}

	@Test
	void aDocumentThatBreaksTheSchemaIsRefused() throws Exception {
		Path file = Files.writeString(dir.resolve("settings.xml"), Settings.xml("big", 99));

		assertThrows(ConfigurationFileException.class, () -> new SettingsConfiguration(null).load(file.toString(), SCHEMA));
		// Without a schema, the count of 99 is read as it is.
		assertEquals(99, new SettingsConfiguration(null).load(file.toString(), null).count);
	}

	@Test
	void readsAClasspathResourceAlsoInsideAJar() throws Exception {
		// The name is resolved on the test classpath, whose copy has the name "classpath".
		assertEquals("classpath", new SettingsConfiguration(null).load("xml/settings.xml", SCHEMA).name);

		Path jar = TestJars.jar(dir.resolve("conf.jar"), Map.of("conf/settings.xml", Settings.xml("jar", 4).getBytes()));
		// Deflated, as the jar tool writes it: the entry header records no size.
		Path deflated = dir.resolve("deflated.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(deflated))) {
			out.putNextEntry(new JarEntry("app.xml"));
			out.write(Settings.xml("deflated", 5).getBytes());
		}
		URL[] jars = { jar.toUri().toURL(), deflated.toUri().toURL() };
		// The parent is the test loader, so the Settings class stays visible to the jar loader.
		try (URLClassLoader jarLoader = new URLClassLoader(jars, getClass().getClassLoader())) {
			// Resource names are resolved through the loader installed here. resume in the finally
			// block restores the previous one so later tests see the normal classpath.
			SwitchClassloader switchClassloader = new SwitchClassloader(jarLoader);
			try {
				assertEquals("jar", new SettingsConfiguration(null).load("conf/settings.xml", null).name);
				assertEquals("deflated", new SettingsConfiguration(null).load("app.xml", null).name);
			} finally {
				switchClassloader.resume();
			}
		}
	}
}
