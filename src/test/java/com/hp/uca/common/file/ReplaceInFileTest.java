/*
 * Tests the command-line tool that copies a file and replaces every occurrence of a string. Most
 * tests call main in-process and capture what it prints. The write-error test instead runs it in a
 * child JVM, so that a file size limit applies only to that JVM.
 */
package com.hp.uca.common.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReplaceInFileTest {

	@TempDir
	Path dir;

	/** Runs main and returns what it printed on stdout, then on stderr. */
	private static String[] run(String... args) {
		// Both streams are restored in the finally block, so a throwing main cannot leave later
		// tests printing into these buffers.
		PrintStream savedOut = System.out;
		PrintStream savedErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			ReplaceInFile.main(args);
		} finally {
			System.setOut(savedOut);
			System.setErr(savedErr);
		}
		return new String[] { out.toString(), err.toString() };
	}

	@Test
	void writesTheNewFileWithEveryOccurrenceReplaced() throws Exception {
		Path in = Files.writeString(dir.resolve("in.conf"), "host=OLD port=1\nurl=http://OLD/OLD\n");
		Path out = dir.resolve("out.conf");

		String[] printed = run(in.toString(), out.toString(), "OLD", "new.example");

		// The input uses \n, but the output lines end with the platform separator, so the file is
		// rewritten line by line.
		String sep = System.lineSeparator();
		assertEquals("host=new.example port=1" + sep + "url=http://new.example/new.example" + sep, Files.readString(out));
		assertTrue(printed[0].startsWith("Variable: OLD changed to: new.example from original file: " + in), printed[0]);
	}

	@Test
	void aWriteErrorOnTheLastBufferedOutputIsReported() throws Exception {
		// The output buffer holds the whole text, and the output file may not pass 2 KB.
		Path in = Files.writeString(dir.resolve("big.conf"), "host=OLD\n".repeat(500));
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// The ulimit applies to this shell; exec then replaces the shell with java so the JVM
		// inherits it, and the second bash becomes $0. The input is 500 lines of 9 bytes, 4500
		// bytes, and each OLD becomes new, so the output is also 4500 bytes, past the limit.
		Process process = new ProcessBuilder("bash", "-c", "ulimit -f 2; exec \"$@\"", "bash", java, "-cp",
				System.getProperty("java.class.path"), ReplaceInFile.class.getName(), in.toString(),
				dir.resolve("out.conf").toString(), "OLD", "new").redirectErrorStream(true).start();
		String printed = new String(process.getInputStream().readAllBytes());
		process.waitFor();

		assertTrue(printed.contains("Error: Input Output Error: "), printed);
	}

	@Test
	void helpOnWrongArgumentsAndErrorOnMissingFile() {
		// Three arguments instead of four print the help on stdout.
		assertTrue(run("a", "b", "c")[0].startsWith("Help"));
		// Four arguments still print the help when the first one is -h.
		assertTrue(run("-h", "b", "c", "d")[0].startsWith("Help"));

		String[] printed = run(dir.resolve("missing").toString(), dir.resolve("out").toString(), "a", "b");
		// A missing input file is reported on stderr, not on stdout.
		assertTrue(printed[1].startsWith("Error: File Not Found: "), printed[1]);
	}
}
