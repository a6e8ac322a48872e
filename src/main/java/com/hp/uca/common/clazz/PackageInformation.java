package com.hp.uca.common.clazz;

import com.hp.uca.common.trace.LogHelper;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Information on a Package found in a Jar file: its name and the manifest
 * attributes used to define it in the ClassLoader.
 * 
 */
public class PackageInformation {
	/**
	 * Arguments in order: package name, the three specification attributes, the
	 * three implementation attributes, then the seal base.
	 */
	protected static final String DISPLAY_FORMAT = "Package: %s Spec: [%s, %s, %s] Impl: [%s, %s, %s] Seal base: [%s]";

	/** Name of the package (Ex: com.hp.uca.common.clazz). */
	private String realPackage;

	/** Specification title. */
	private String specTitle;

	/** Specification version. */
	private String specVersion;

	/** Specification vendor. */
	private String specVendor;

	/** Implementation title. */
	private String implTitle;

	/** Implementation version. */
	private String implVersion;

	/** Implementation vendor. */
	private String implVendor;

	/** URL the package is sealed with, null when it is not sealed. */
	private URL sealBase;

	/** Trace Log (slf4j). */
	private static final Logger log = LoggerFactory.getLogger(PackageInformation.class);

	/**
	 * Construct package information.
	 * 
	 * @param realPackage
	 *            the package name
	 * @param specTitle
	 *            the specification title
	 * @param specVersion
	 *            the specification version
	 * @param specVendor
	 *            the specification vendor
	 * @param implTitle
	 *            the implementation title
	 * @param implVersion
	 *            the implementation version
	 * @param implVendor
	 *            the implementation vendor
	 * @param sealBase
	 *            the seal base URL, or null
	 */
	public PackageInformation(String realPackage, String specTitle,
			String specVersion, String specVendor, String implTitle,
			String implVersion, String implVendor, URL sealBase) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "PackageInformation()", realPackage);
		}

		this.realPackage = realPackage;
		this.specTitle = specTitle;
		this.specVersion = specVersion;
		this.specVendor = specVendor;
		this.implTitle = implTitle;
		this.implVersion = implVersion;
		this.implVendor = implVendor;
		this.sealBase = sealBase;

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "PackageInformation()");
		}
	}

	/**
	 * @return Returns the realPackage.
	 */
	public String getRealPackage() {
		return realPackage;
	}

	/**
	 * @return Returns the specTitle.
	 */
	public String getSpecTitle() {
		return specTitle;
	}

	/**
	 * @return Returns the specVersion.
	 */
	public String getSpecVersion() {
		return specVersion;
	}

	/**
	 * @return Returns the specVendor.
	 */
	public String getSpecVendor() {
		return specVendor;
	}

	/**
	 * @return Returns the implTitle.
	 */
	public String getImplTitle() {
		return implTitle;
	}

	/**
	 * @return Returns the implVersion.
	 */
	public String getImplVersion() {
		return implVersion;
	}

	/**
	 * @return Returns the implVendor.
	 */
	public String getImplVendor() {
		return implVendor;
	}

	/**
	 * @return Returns the sealBase.
	 */
	public URL getSealBase() {
		return sealBase;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return String.format(DISPLAY_FORMAT, getRealPackage(), getSpecTitle(),
				getSpecVersion(), getSpecVendor(), getImplTitle(),
				getImplVersion(), getImplVendor(), getSealBase());
	}
}
