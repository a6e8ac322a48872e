/*
 * Tests creating a directory and naming a backup file with a date stamp.
 */
package com.hp.uca.common.file;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

	@TempDir
	Path dir;

	@Test
	void createsAMissingDirectory() {
		Path created = dir.resolve("externallib");
		FileUtils.createDirectoryIfItDoesntExist(created.toString());
		assertTrue(Files.isDirectory(created));
	}

	@Test
	void backupNameHasTheDateBeforeTheSuffixOrAtTheEnd() {
		// The stamp is the date, then the time down to milliseconds, then a signed four-digit zone
		// offset.
		String date = "_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}-\\d{3}_[+-]\\d{4}";
		assertTrue(FileUtils.buildBackupFileName("/conf/app.xml", ".xml").matches("/conf/app" + date + "\\.xml"));
		// When the name does not end with the given suffix, the stamp is added at the very end
		// instead.
		assertTrue(FileUtils.buildBackupFileName("/conf/app.txt", ".xml").matches("/conf/app\\.txt" + date));
	}
}
