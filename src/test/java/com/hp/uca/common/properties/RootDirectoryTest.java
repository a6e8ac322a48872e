/*
 * Checks that the RootDirectory singleton builds each install path under the root or data
 * directory, and that both directories end in one separator. The same values are published as a
 * JMX attribute. Because the one instance is shared across tests, the second test restores both
 * directories in a finally block.
 */
package com.hp.uca.common.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

/**
 * The build sets uca.expert.home and uca.expert.data before the first getInstance().
 */
class RootDirectoryTest {

	/**
	 * The expected values add the separator because the getters return the directories with a
	 * trailing separator.
	 */
	private static final String ROOT = System.getProperty("uca.expert.home") + File.separator;
	private static final String DATA = System.getProperty("uca.expert.data") + File.separator;

	@Test
	void directoriesLieUnderTheRootAndDataOfTheProperties() throws Exception {
		RootDirectory directory = RootDirectory.getInstance();

		assertEquals(ROOT, directory.getRootDirectory());
		assertEquals(DATA, directory.getDataDirectory());
		assertEquals(ROOT + "bin", directory.getBinDirectory());
		assertEquals(ROOT + "defaults", directory.getDefaultsDirectory());
		// Deeper levels in the expected paths are joined with '/', whatever the platform
		// separator.
		assertEquals(ROOT + "defaults/conf", directory.getConfigurationDefaultDirectory());
		assertEquals(ROOT + "defaults/valuepacks", directory.getValuePacksDefaultDirectory());
		assertEquals(ROOT + "defaults/logs", directory.getLogDefaultDirectory());
		assertEquals(ROOT + "schemas", directory.getSchemasDirectory());
		assertEquals(ROOT + "lib", directory.getLibDirectory());
		assertEquals(ROOT + "apidoc", directory.getApidocDirectory());
		assertEquals(ROOT + "gettingStarted", directory.getGettingStartedDirectory());
		assertEquals(ROOT + "licenses", directory.getLicensesDirectory());
		assertEquals(ROOT + "alarms", directory.getAlarmsDirectory());
		assertEquals(ROOT + "webapp", directory.getWebappDirectory());
		assertEquals(DATA + "conf", directory.getConfigurationDirectory());
		assertEquals(DATA + "valuepacks", directory.getValuePacksDirectory());
		assertEquals(DATA + "archive", directory.getArchiveDirectory());
		assertEquals(DATA + "deploy", directory.getDeployDirectory());
		assertEquals(DATA + "externallib", directory.getExternalLibDirectory());
		assertEquals(DATA + "logs", directory.getLogDirectory());
		assertEquals(DATA + "users", directory.getUserDBDirectory());
		// The log4j configuration is a bare file name, not joined to either directory.
		assertEquals("log4j.properties", directory.getLog4jConfigurationFileUrl());
		assertEquals(new File(ROOT + "conf/a.xml"), directory.getFileRelativeToRootDirectory("conf/a.xml"));
		assertEquals(new File(DATA + "conf/a.xml"), directory.getFileRelativeToDataDirectory("conf/a.xml"));
		// An absolute path is returned as it is instead of being joined to the data directory.
		assertEquals(new File("/abs/a.xml"), directory.getFileRelativeToDataDirectory("/abs/a.xml"));

		// After getInstance, the MBean under this name reports LibDirectory equal to
		// getLibDirectory.
		ObjectName name = new ObjectName("uca_ebc:name=Properties_uca_ebc");
		assertEquals(ROOT + "lib", ManagementFactory.getPlatformMBeanServer().getAttribute(name, "LibDirectory"));
	}

	@Test
	void setDirectoriesEndWithOneSeparator() {
		RootDirectory directory = RootDirectory.getInstance();
		try {
			// One path lacks a trailing separator and one has it; either way exactly one separator
			// comes before the subdirectory.
			directory.setRootDirectory("/opt/root");
			directory.setDataDirectory("/var/data/");
			assertEquals("/opt/root/lib", directory.getLibDirectory());
			assertEquals("/var/data/conf", directory.getConfigurationDirectory());
		} finally {
			// The singleton outlives the test, so the build's directories are put back for the
			// tests that follow.
			directory.setRootDirectory(ROOT);
			directory.setDataDirectory(DATA);
		}
	}
}
