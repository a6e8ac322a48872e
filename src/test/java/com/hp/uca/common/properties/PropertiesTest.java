package com.hp.uca.common.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.uca.common.properties.exception.ConfigurationFileException;
import com.hp.uca.common.xml.Settings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks the deprecated Properties base through a subclass that binds the test Settings JAXB type
 * against xml/settings.xsd. A changed count survives a save and a fresh read. A count the schema
 * refuses makes marshal and unmarshal both fail with ConfigurationFileException, and a refused
 * save leaves the file unchanged.
 */
@SuppressWarnings("deprecation")
class PropertiesTest {

	@TempDir
	Path dir;

	/** A caller's configuration of Settings on the older base. */
	static class LegacySettings extends Properties {
		/**
		 * Holds the object last unmarshalled; saveToFile writes whatever it holds, so
		 * refreshFromFile must run first.
		 */
		Settings settings;

		LegacySettings(File file) throws ConfigurationFileException {
			setObjectFactoryClass(Settings.class);
			// The schema is found on the test classpath and passed as a File.
			initialize(file, new File(getClass().getResource("/xml/settings.xsd").getFile()));
		}

		@Override
		public void refreshFromFile() throws ConfigurationFileException {
			settings = (Settings) unmarshal();
		}

		@Override
		public void saveToFile() throws ConfigurationFileException {
			marshal(settings);
		}
	}

	@Test
	void unmarshalsAndMarshalsTheFile() throws Exception {
		File file = Files.writeString(dir.resolve("legacy.xml"), Settings.xml("legacy", 1)).toFile();
		LegacySettings legacy = new LegacySettings(file);
		legacy.refreshFromFile();
		assertEquals("legacy", legacy.settings.name);

		legacy.settings.count = 5;
		legacy.saveToFile();
		LegacySettings reread = new LegacySettings(file);
		reread.refreshFromFile();
		assertEquals(5, reread.settings.count);

		legacy.settings.count = 11;
		// A count of 11 breaks the schema, so the save throws and the file still holds 5.
		assertThrows(ConfigurationFileException.class, legacy::saveToFile);
		assertTrue(Files.readString(file.toPath()).contains("<count>5</count>"));
		Files.writeString(file.toPath(), Settings.xml("legacy", 12));
		// A file rewritten with 12 makes the next read fail as well.
		assertThrows(ConfigurationFileException.class, reread::refreshFromFile);
	}
}
