package com.hp.uca.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import javax.tools.ToolProvider;

/**
 * Builds jars for the tests, so that the classes they hold are on no test classpath.
 */
public final class TestJars {

	private TestJars() {
	}

	/**
	 * Compiles the sources (class name to source text) in workDir and returns the class files,
	 * keyed by their jar entry name.
	 */
	public static Map<String, byte[]> compile(Path workDir, Map<String, String> sources) throws IOException {
		Path out = Files.createDirectories(workDir.resolve("classes"));
		List<String> args = new ArrayList<>(List.of("-d", out.toString()));
		for (Map.Entry<String, String> source : sources.entrySet()) {
			Path file = workDir.resolve("src").resolve(source.getKey().replace('.', '/') + ".java");
			Files.createDirectories(file.getParent());
			Files.writeString(file, source.getValue());
			args.add(file.toString());
		}
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new IOException("Compilation failed: " + sources.keySet());
		}
		Map<String, byte[]> classes = new TreeMap<>();
		try (Stream<Path> files = Files.walk(out)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				classes.put(out.relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
			}
		}
		return classes;
	}

	/**
	 * Writes the entries (entry name to content) into a new jar, stored, so that each entry header
	 * records its size.
	 */
	public static Path jar(Path jar, Map<String, byte[]> entries) throws IOException {
		Files.createDirectories(jar.getParent());
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				JarEntry jarEntry = new JarEntry(entry.getKey());
				CRC32 crc = new CRC32();
				crc.update(entry.getValue());
				jarEntry.setMethod(JarEntry.STORED);
				jarEntry.setSize(entry.getValue().length);
				jarEntry.setCrc(crc.getValue());
				out.putNextEntry(jarEntry);
				out.write(entry.getValue());
				out.closeEntry();
			}
		}
		return jar;
	}
}
