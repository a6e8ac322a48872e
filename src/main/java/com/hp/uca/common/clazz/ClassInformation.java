package com.hp.uca.common.clazz;

import com.hp.uca.common.trace.LogHelper;

import java.net.URL;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Information on a Class : store the name details , the URL (path) and the
 * JarFile where it was found.
 * 
 */
public class ClassInformation {
	/**
	 * Arguments in order: packaged name, JarFile name, then the external form of the class URL.
	 */
	protected static final String DISPLAY_FORMAT = "Class: %s stored in jar file %s URL: [%s]";

	/** Package name + class name. */
	private String packagedName;

	/** URL of the class. */
	private URL classUrl;

	/** The JarFile where the class is stored. */
	private JarFile jarFile;

	/** Trace Log (slf4j). */
	private static final Logger log = LoggerFactory.getLogger(ClassInformation.class);

	/**
	 * Construct empty class information.
	 */
	protected ClassInformation() {
		// This constructor leaves all three fields null; the setters must fill them before
		// toString() is called.
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "ClassInformation()");
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "ClassInformation()");
		}
	}

	/**
	 * Construct class information.
	 * 
	 * @param packagedName
	 *            the classpath + classname
	 * @param classUrl
	 *            URL of the class
	 * @param jarFile
	 *            the JarFile where the class is stored
	 */
	public ClassInformation(String packagedName, URL classUrl,
			JarFile jarFile) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "ClassInformation(String, classUrl, JarFile)");
		}

		this.packagedName = packagedName;
		this.classUrl = classUrl;
		this.jarFile = jarFile;

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "ClassInformation(String, classUrl, JarFile)");
		}
	}

	/**
	 * @return Returns the packagedName.
	 */
	public String getPackagedName() {
		return packagedName;
	}

	/**
	 * @param packagedName
	 *            The packagedName to set.
	 */
	public void setPackagedName(String packagedName) {
		this.packagedName = packagedName;
	}

	/**
	 * @return Returns the jarFile.
	 */
	public JarFile getJarFile() {
		return jarFile;
	}

	/**
	 * @param jarFile
	 *            The jarFile to set.
	 */
	public void setJarFile(JarFile jarFile) {
		this.jarFile = jarFile;
	}

	/**
	 * @see Object#toString() 
	 */
	@Override
	public String toString() {
		// The JarFile and the class URL must both be set, since getName() and toExternalForm() are
		// called on them directly.
		return String.format(DISPLAY_FORMAT, getPackagedName(), getJarFile()
				.getName(), getClassUrl().toExternalForm());
	}

	public URL getClassUrl() {
		return classUrl;
	}

	public void setClassUrl(URL classUrl) {
		this.classUrl = classUrl;
	}
}
