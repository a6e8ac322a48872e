package com.hp.uca.common.clazz;

import com.hp.uca.common.clazz.exception.ClassLoaderException;
import com.hp.uca.common.trace.LogHelper;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This Class is a wrapper to the UCA specific ClassLoader.
 * <p>
 *
 * More informations in UcaClassLoaderBase
 * <p>
 *
 */
public class UcaClassLoader extends UcaClassLoaderBase {

	/** Trace Log (slf4j). */
	private static final Logger log = LoggerFactory.getLogger(UcaClassLoader.class);


	/**
	 * Constructor to accept a PathFile name (Must reference only JAR files).
	 *
	 * @param libPathStr
	 *            The Path File for UCA classes
	 * @param applicationClassLoader
	 *            The application ClassLoader to use
	 * @exception ClassLoaderException
	 */
	public UcaClassLoader(String libPathStr, ClassLoader applicationClassLoader) throws ClassLoaderException {
		// Trace entry is logged only after the base constructor returns, so it does not cover the
		// indexing done there. Unlike MainClassLoader, this loader registers no MXBean.
		super(libPathStr, applicationClassLoader);

		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "UcaClassLoader(String)");
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "UcaClassLoader(String)");
		}
	}



	/**
	 * Constructor from library Path file object.
	 *
	 * @param jarFile
	 *            The JarFile to use
	 * @param applicationClassLoader
	 *            The application ClassLoader to use
	 * @exception ClassLoaderException
	 */
	public UcaClassLoader(File jarFile, ClassLoader applicationClassLoader) throws ClassLoaderException {
        // As in the String constructor, the base builds everything and this class adds only trace
        // logging.
        super(jarFile, applicationClassLoader);

		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "UcaClassLoader(File)");
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "UcaClassLoader(File)");
		}
	}
}
