/*
 * Checks that ZipUtil round-trips a directory tree, with the top directory name kept as the first
 * path element of each entry. It also checks that unzipping refuses an entry whose name climbs out
 * of the target, and that missing paths raise UcaException.
 */
package com.hp.uca.common.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.uca.common.exception.UcaException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

	@TempDir
	Path dir;

	@Test
	void zipsADirectoryAndUnzipsIt() throws Exception {
		// A nested directory makes the archive hold a subdirectory as well as a top-level file.
		Path source = Files.createDirectories(dir.resolve("valuepack/sub"));
		Files.writeString(dir.resolve("valuepack/a.txt"), "alpha");
		Files.writeString(source.resolve("b.txt"), "beta");
		Path target = Files.createDirectories(dir.resolve("target"));

		ZipUtil.createZipFile(dir.resolve("valuepack").toString(), dir.resolve("vp.zip").toString());
		ZipUtil.unzipFile(target.toString(), dir.resolve("vp.zip").toString());

		// Entries keep the "valuepack" prefix, so the tree is rebuilt under target/valuepack.
		assertEquals("alpha", Files.readString(target.resolve("valuepack/a.txt")));
		assertEquals("beta", Files.readString(target.resolve("valuepack/sub/b.txt")));
	}

	@Test
	void refusesAnEntryOutsideTheTargetAndMissingPaths() throws Exception {
		Path zip = dir.resolve("evil.zip");
		// A hand-built archive with one entry whose name resolves one level above the target.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write("evil".getBytes());
		}
		Path target = Files.createDirectories(dir.resolve("target"));

		UcaException e = assertThrows(UcaException.class, () -> ZipUtil.unzipFile(target.toString(), zip.toString()));
		assertTrue(e.getMessage().endsWith("ZIP entry outside target directory: ../evil.txt"), e.getMessage());
		// The refusal comes before anything is written: no file appears beside the target.
		assertFalse(Files.exists(dir.resolve("evil.txt")));

		// A missing target directory, a missing archive and a missing source directory each raise
		// UcaException.
		assertThrows(UcaException.class, () -> ZipUtil.unzipFile(dir.resolve("none").toString(), zip.toString()));
		assertThrows(UcaException.class, () -> ZipUtil.unzipFile(target.toString(), dir.resolve("none.zip").toString()));
		assertThrows(UcaException.class, () -> ZipUtil.createZipFile(dir.resolve("none").toString(), zip.toString()));
	}
}
