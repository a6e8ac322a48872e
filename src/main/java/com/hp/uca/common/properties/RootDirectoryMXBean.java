/*
 * Declares the attribute contract that a JMX MXBean exposes for the directory layout. By MXBean
 * naming rules, each getX becomes attribute X, so a get and set pair such as getRootDirectory and
 * setRootDirectory forms one writable attribute, RootDirectory.
 */
package com.hp.uca.common.properties;

/**
 * JMX view of the root and data directory layout: each getter becomes a
 * read-only attribute, root and data directories are read-write.
 */
public interface RootDirectoryMXBean {

	public String getRootDirectory();

	/**
	 * This setter, together with setDataDirectory, is what makes those two attributes writable;
	 * every other attribute here has only a getter.
	 */
	public void setRootDirectory(String rootDir);

	public String getDataDirectory();

	public void setDataDirectory(String dataDir);

	public String getBinDirectory();

	public String getConfigurationDirectory();

	public String getConfigurationDefaultDirectory();

	public String getDefaultsDirectory();

	public String getSchemasDirectory();

	public String getValuePacksDirectory();

	public String getValuePacksDefaultDirectory();

	public String getArchiveDirectory();

	public String getDeployDirectory();

	public String getLibDirectory();

	public String getLog4jConfigurationFileUrl();

	public String getExternalLibDirectory();

	public String getLogDirectory();

	public String getUserDBDirectory();

	public String getLogDefaultDirectory();

	public String getApidocDirectory();

	public String getGettingStartedDirectory();

	public String getLicensesDirectory();

	public String getAlarmsDirectory();

	public String getWebappDirectory();
}
