/*
 * Checks that CompareFromFile reads a benchmark file with its carriage returns removed, so text
 * with either line ending matches. A differing line still fails, and a missing benchmark reads as
 * empty instead of throwing.
 */
package com.hp.uca.common.testmaterial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompareFromFileTest {

	@TempDir
	Path dir;

	@Test
	void comparesWithTheBenchmarkIgnoringCarriageReturns() throws Exception {
		String benchmark = Files.writeString(dir.resolve("bench.txt"), "line 1\r\nline 2\r\n").toString();

		assertTrue(CompareFromFile.compare(benchmark, "line 1\nline 2\n"));
		assertTrue(CompareFromFile.compare(benchmark, "line 1\r\nline 2\r\n"));
		assertFalse(CompareFromFile.compare(benchmark, "line 1\nline 3\n"));
		assertEquals("line 1\nline 2\n", CompareFromFile.convert(benchmark));
		assertEquals("a\nb", CompareFromFile.filterCarriageReturn("a\r\nb"));
		assertEquals("", CompareFromFile.convert(dir.resolve("missing.txt").toString()));
	}
}
