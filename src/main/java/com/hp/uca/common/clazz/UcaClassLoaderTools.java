package com.hp.uca.common.clazz;

import com.hp.uca.common.trace.LogHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains helpers for class loading mechanism.
 **/
public class UcaClassLoaderTools {
	/**
	 * Separates the jar file URL from the entry path inside it in jar: URLs.
	 */
	private static final String JAR_INTERNAL_SEPARATOR = "!/";
	private static final String PROTOCOL_SEPARATOR = ":";
	private static final String PROTOCOL_JAR = "jar";
	private static final Logger log = LoggerFactory.getLogger(UcaClassLoaderTools.class);

	/**  File extension of Jar archive */
	protected static final String JAR_EXTENSION = ".jar";

	/**  File extension for java class */
	protected static final String CLASS_EXTENSION = ".class";

	/**
	 * The zero-relative index of the first character of any string.
	 **/
	private static final int FROM_STRING_BEGINING = 0;

	/**
	 * Package name element separator.
	 * 
	 * @see #buildPackagedClassName(String)
	 **/
	private static final char PACKAGE_SEPARATOR = '.';

	/**
	 * Class file path element separator.
	 * 
	 * @see #buildPackagedClassName(String)
	 **/
	private static final char CLASS_PATH_SEPARATOR = '/';

	/**
	 * Checks if jar name is valid or not.
	 * 
	 * @param jarName
	 * @return true if jarName ends with JAR_EXTENSION ".jar".
	 **/
	protected static boolean isValidJar(String jarName) {
		// The match is case-sensitive, so "LIB.JAR" is not accepted, and a null name throws
		// NullPointerException.
		return jarName.endsWith(JAR_EXTENSION);
	}

	/**
	 * Checks if jar name is valid or not.
	 * 
	 * @param jarFile
	 * @return true if the file name ends with JAR_EXTENSION ".jar".
	 **/
	protected static boolean isValidJar(File jarFile) {
		// Only the file name is checked, not whether the file exists or is a readable archive.
		return jarFile.getName().endsWith(JAR_EXTENSION);
	}

	/**
	 * This method build a java qualified package name.
	 * 
	 * <PRE>
	 * Example : java/lang/String.class =&gt; java.lang.String
	 * </PRE>
	 * 
	 * @param pathClass
	 *            The string containing class and its package.
	 * @return The package + class name seperated by a '.'.
	 * @see #convertClassFileToPackage(String, boolean)
	 **/
	protected static String buildPackagedClassName(String pathClass) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "buildPackagedClassName()");
		}

		// Assumes pathClass ends with ".class" and strips its last six characters without
		// checking. Example: "java/lang/String.class" (22 chars) becomes "java/lang/String" (16
		// chars). Input shorter than six characters throws StringIndexOutOfBoundsException.
		String classWithPackage = pathClass.substring(FROM_STRING_BEGINING,
				(pathClass.length() - CLASS_EXTENSION.length()));
		classWithPackage = classWithPackage.replace(CLASS_PATH_SEPARATOR,
				PACKAGE_SEPARATOR);

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "buildPackagedClassName()");
		}
		return classWithPackage;
	}

	/**
	 * Converts the relative path to a class file to a package path.
	 * 
	 * <PRE>
	 * Example : java/lang/String.class =&gt; java/lang
	 * </PRE>
	 * 
	 * @param classFile
	 *            The string containing class and its package.
	 * @param convertPathSeparatorToPackageSeparator
	 *            true if you want to convert class path separator '/' to
	 *            package separator '.'.
	 * @return The package (without the class name)
	 * @see #buildPackagedClassName(String)
	 **/
	protected static String convertClassFileToPackage(String classFile,
			boolean convertPathSeparatorToPackageSeparator) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "convertClassFileToPackage()");
		}

		String realPackage = null;
		// A class file in the default package has no slash, so its package is "".
		int lastSlash = classFile.lastIndexOf(CLASS_PATH_SEPARATOR);
		if (lastSlash != -1) {
			realPackage = classFile.substring(FROM_STRING_BEGINING, lastSlash);
			if (convertPathSeparatorToPackageSeparator) {
				realPackage = realPackage.replace(CLASS_PATH_SEPARATOR, PACKAGE_SEPARATOR);
			}
		} else {
			realPackage = "";
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "convertClassFileToPackage()");
		}
		return realPackage;
	}

	/**
	 * Builds a jar URL pointing to the given entry inside the given jar file.
	 * 
	 * @param jarFileURL
	 * @param jarEntry
	 * @return The URL of the entry.
	 * @throws MalformedURLException 
	 **/	
	public static URL buildFromJarEntry(URL jarFileURL, JarEntry jarEntry) throws MalformedURLException {
		// Example: "file:/x/a.jar" and entry "com/A.class" give "jar:file:/x/a.jar!/com/A.class".
		return new URL(PROTOCOL_JAR + PROTOCOL_SEPARATOR + jarFileURL.toExternalForm() + JAR_INTERNAL_SEPARATOR+ jarEntry.getName());
	}

	/**
	 * This method will build an URL from a file.
	 * 
	 * @param file
	 * @return The build URL.
	 * @throws MalformedURLException 
	 **/	
	public static URL buildFromFile(File file) throws MalformedURLException {
		// Going through URI percent-encodes characters such as spaces that a plain path string
		// would leave in the URL.
		return file.toURI().toURL();
	}

	
	/**
	 * @param jarFile
	 * @return always null
	 **/	
	public static URI buildFromJarFile(JarFile jarFile) {
		return null;
	}

	/**
	 * This method extract the name only from an URL (leading with current path of this URL).
	 * 
	 * <PRE>
	 * example 'jar:file:/home/someuser/sources/sample.jar!/greetings/hello.properties' => 'hello.properties' 
	 * example 'file:/home/someuser/sources/' => 'sources'
	 * </PRE>
	 * @param url
	 * @return The name without its leading path.
	 **/	
	public static String extractNameOnlyFromUrl(URL url) {
		String name = null;
		
		String path = url.getPath();
		// A trailing slash is dropped first so a directory URL yields its own name rather than an
		// empty string. A path of just "/" still yields an empty string.
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		int lastSeparator = path.lastIndexOf('/');
		if (lastSeparator != -1) {
			name = path.substring(lastSeparator + 1);
		} else {
			name = path;
		}

		return name;
	}
	
	/**
	 * Extracts the path relative to the jar root for jar URLs, or the path
	 * without its leading '/' for other URLs.
	 * 
	 * @param url
	 * @return The relative path.
	 **/	
	public static String extractRelativePathFromUrl(URL url) {
		String relativePath = null;
		
		String path = url.getPath();
		String protocol = url.getProtocol();
		if (protocol.compareTo(PROTOCOL_JAR) == 0) {
			// The last "!/" is used, so for nested archives only the innermost entry path is kept.
			int lastSeparator = path.lastIndexOf(JAR_INTERNAL_SEPARATOR);
			if (lastSeparator != -1) {
				relativePath = path.substring(lastSeparator + JAR_INTERNAL_SEPARATOR.length());
			} else {
				relativePath = path;
			}
		} else {
			relativePath = path;
			// Example: "file:/a/b.txt" has path "/a/b.txt" and yields "a/b.txt".
			if (relativePath.startsWith("/")) {
				relativePath = relativePath.substring(1);
			}
		}
		
		return relativePath;
	}
	
}
