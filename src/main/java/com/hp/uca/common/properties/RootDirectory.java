/*
 * Holds the product's root and data directories for the JVM and derives every standard
 * subdirectory path from them. The single instance is built lazily by getInstance. It reads the
 * two system properties, falls back to ./ with a warning when one is missing, and registers the
 * instance as a JMX MXBean so the values can be read and changed remotely. Installation content
 * such as bin, lib, schemas and defaults sits under the root directory, while runtime content such
 * as conf, logs, deploy, archive and users sits under the data directory. Getters concatenate
 * strings on each call, so a change made through a setter is seen by every later call.
 */
package com.hp.uca.common.properties;

import com.hp.uca.common.jmx.JMXPath;
import com.hp.uca.common.jmx.JMXReference;
import com.hp.uca.common.jmx.MBeanRegister;
import com.hp.uca.common.jmx.exception.UcaMXBeanException;
import com.hp.uca.common.trace.LogHelper;

import java.io.File;

import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing RootDirectoryMXBean is what lets registerMXBean expose these getters and setters
 * over JMX.
 */
public class RootDirectory implements RootDirectoryMXBean {
  // ---------------------------------------------------------------------------
  private final String ROOT_DIRECTORY_DEFAULT = "." + File.separator;
  /**
   * This is ./ on Unix and .\ on Windows; both defaults already end in a separator, like the
   * values derived from the properties.
   */
  private final String DATA_DIRECTORY_DEFAULT = "." + File.separator;
  
  /**
   * Only these two system properties are read; the environment variable names below appear only in
   * warning text.
   */
  public static final String ROOT_DIRECTORY_PROPERTY = "uca.expert.home";
  public static final String DATA_DIRECTORY_PROPERTY = "uca.expert.data";
  public static final String ROOT_DIRECTORY_ENV_VARIABLE = "UCA_EBC_HOME";
  public static final String DATA_DIRECTORY_ENV_VARIABLE = "UCA_EBC_DATA";
  /**
   * Each name is a single path segment appended to the root or the data directory;
   * DEFAULTS_DIRECTORY also prefixes the paths returned by the getters ending in DefaultDirectory.
   */
  public static final String DEFAULTS_DIRECTORY = "defaults";
  public static final String ALARMS_DIRECTORY = "alarms";
  public static final String APIDOC_DIRECTORY = "apidoc";
  public static final String ARCHIVE_DIRECTORY = "archive";
  public static final String BINARIES_DIRECTORY = "bin";
  public static final String CONFIGURATION_DIRECTORY = "conf";
  public static final String DEPLOY_DIRECTORY = "deploy";
  public static final String EXTERNAL_LIB_DIRECTORY = "externallib";
  public static final String GETTING_STARTED_DIRECTORY = "gettingStarted";
  public static final String LIB_DIRECTORY = "lib";
  public static final String LICENSES_DIRECTORY = "licenses";
  public static final String LOG_DIRECTORY = "logs";
  public static final String USERS_DIRECTORY = "users";
  public static final String SCHEMAS_DIRECTORY = "schemas";
  public static final String VALUE_PACKS_DIRECTORY = "valuepacks";
  public static final String WEBAPP_DIRECTORY = "webapp";

  // ---------------------------------------------------------------------------
  protected String rootDirectory = ROOT_DIRECTORY_DEFAULT;
  /**
   * Both fields end with a separator once the constructor or a setter has set them, which is why
   * the getters append a subdirectory name with nothing in between.
   */
  protected String dataDirectory = DATA_DIRECTORY_DEFAULT;
  
  static final Logger log = LoggerFactory.getLogger(RootDirectory.class);
  
  // ---------------------------------------------------------------------------
  private static volatile RootDirectory mySelf = null;

  // ---------------------------------------------------------------------------
  // --- Constructor(s)
  private RootDirectory() {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log,"RootDirectory() ");
    }

    // --- reads rootDirectory & dataDirectory in system property
    rootDirectory = System.getProperty(ROOT_DIRECTORY_PROPERTY);
    // Example: -Duca.expert.home=/opt/uca gives /opt/uca/ on Unix.
    if (rootDirectory != null) {
      rootDirectory += File.separator;
    } else {
      log.warn(ROOT_DIRECTORY_PROPERTY + " property not found. Please check that the "
               + ROOT_DIRECTORY_ENV_VARIABLE 
               + " environment variable is set in your environment. Using the root directory default value instead: "
               + ROOT_DIRECTORY_DEFAULT); 
      this.rootDirectory = ROOT_DIRECTORY_DEFAULT;
    }
    // The data directory is resolved independently, so either one can fall back to the default
    // while the other is set.
    dataDirectory = System.getProperty(DATA_DIRECTORY_PROPERTY);
    if (dataDirectory != null) {
      dataDirectory += File.separator;
    } else {
      log.warn(DATA_DIRECTORY_PROPERTY + " property not found. Please check that the "
               + DATA_DIRECTORY_ENV_VARIABLE 
               + " environment variable is set in your environment. Using the data directory default value instead: "
               + DATA_DIRECTORY_DEFAULT); 
      this.dataDirectory = DATA_DIRECTORY_DEFAULT;
    }
    if (log.isTraceEnabled()) {
      LogHelper.exit(log,"RootDirectory() ");
    }
  }

  // ---------------------------------------------------------------------------
  public static RootDirectory getInstance() {
    // Double-checked locking: the volatile field lets the unlocked first check see a fully built
    // instance, and the second check inside the lock stops two threads that both saw null from
    // building two instances and registering twice.
    if (mySelf == null) {
      synchronized (RootDirectory.class) {
        if (mySelf == null){
          if (log.isDebugEnabled()){
            log.debug("getInstance(): Building StaticRootDirectory");
          }
          mySelf = new RootDirectory();
          // Registration runs inside the lock after mySelf is assigned, because registerMXBean
          // reads that static field; so it happens once, together with the only construction.
          RootDirectory.registerMXBean();
        }
      }
    }
    return mySelf;
  }

  // ---------------------------------------------------------------------------
  private static void registerMXBean() {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log,"registerMXBean()");
    }
    try {
      // Builds the JMX object name from the product and properties references. A failure here or
      // during registration is only logged, so getInstance still returns a usable instance.
      ObjectName objectName = MBeanRegister.buildObjectname(log, JMXPath.uca_ebc.toString(), null, null, JMXReference.Properties_uca_ebc.toString());
      MBeanRegister.registerObject(log, mySelf, objectName);
    } catch (UcaMXBeanException e) {
      log.error("MXBean Register failed", e);
    }
    if (log.isTraceEnabled()) {
      LogHelper.exit(log,"registerMXBean()");
    }
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getBinDirectory() {
    // Example: root /opt/uca/ gives /opt/uca/bin; derived paths carry no trailing separator.
    final String tmpString = this.rootDirectory + BINARIES_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getBinDirectory()", tmpString);
    }
    return tmpString;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getConfigurationDirectory() {
    // Taken from the data directory, not the root: data /var/uca/ gives /var/uca/conf.
    final String tmpString = this.dataDirectory + CONFIGURATION_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getConfigurationDirectory()", tmpString);
    }
    return tmpString;
  }
  
  // ---------------------------------------------------------------------------
  @Override
  public String getConfigurationDefaultDirectory() {
    // Root-based counterpart of getConfigurationDirectory: root /opt/uca/ gives
    // /opt/uca/defaults/conf.
    final String tmpString = this.rootDirectory + DEFAULTS_DIRECTORY + File.separator + CONFIGURATION_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getConfigurationDefaultDirectory()", tmpString);
    }
    return tmpString;    
  }
  
  // ---------------------------------------------------------------------------
  @Override
  public String getDefaultsDirectory() {
    final String tmpString = this.rootDirectory + DEFAULTS_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getDefaultsDirectory()", tmpString);
    }
    return tmpString;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getSchemasDirectory() {
    final String tmpString = this.rootDirectory + SCHEMAS_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getSchemasDirectory()", tmpString);
    }
    return tmpString;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getValuePacksDirectory() {
    // Data-based, while getValuePacksDefaultDirectory below sits under the root's defaults
    // directory.
    final String tmpString = this.dataDirectory + VALUE_PACKS_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getValuePacksDirectory()", tmpString);
    }
    return tmpString;
  }
  
  // ---------------------------------------------------------------------------
  @Override
  public String getValuePacksDefaultDirectory() {
    final String tmpString = this.rootDirectory + DEFAULTS_DIRECTORY + File.separator + VALUE_PACKS_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getValuePacksDefaultDirectory()", tmpString);
    }
    return tmpString;    
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getArchiveDirectory() {
    // Archive, deploy, external lib, logs and users all resolve under the data directory, as conf
    // and valuepacks do.
    final String tmpString = this.dataDirectory + ARCHIVE_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getArchiveDirectory()", tmpString);
    }
    return tmpString;
  }
  
  // ---------------------------------------------------------------------------
  @Override
  public String getDeployDirectory() {
    final String tmpString = this.dataDirectory + DEPLOY_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getDeployDirectory()", tmpString);
    }
    return tmpString;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getRootDirectory() {
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getRootDirectory()", rootDirectory);
    }
    // Returned with its trailing separator, unlike the derived paths.
    return rootDirectory;
  }

  // ---------------------------------------------------------------------------
  @Override
  public void setRootDirectory(final String rootDir) {
    // Normalized so the trailing-separator rule the derived getters depend on still holds; a null
    // argument fails in checkAndAddDoubleBackslash.
    this.rootDirectory = checkAndAddDoubleBackslash(rootDir);
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"setRootDirectory()", this.rootDirectory);
    }
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getDataDirectory() {
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getDataDirectory()", dataDirectory);
    }
    return dataDirectory;
  }

  // ---------------------------------------------------------------------------
  @Override
  public void setDataDirectory(final String dataDir) {
    // Same normalization as setRootDirectory.
    this.dataDirectory = checkAndAddDoubleBackslash(dataDir);
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"setDataDirectory()", dataDirectory);
    }
  }
  
  // ---------------------------------------------------------------------------
  private String checkAndAddDoubleBackslash(final String str){
    // Appends one File.separator only when str lacks a trailing one: /opt/uca becomes /opt/uca/,
    // and /opt/uca/ is returned unchanged. str must not be null, since endsWith is called on it.
    LogHelper.enter(log,"checkAndAddDoubleBackslash()", str);
    String returnedStr = str;
    if (!str.endsWith(File.separator)) {
      returnedStr += File.separator;
    }
    if (log.isTraceEnabled()) {
      LogHelper.exit(log,"checkAndAddDoubleBackslash()", returnedStr);
    }
    return returnedStr;
  }
  
  // ---------------------------------------------------------------------------
  @Override
  public String getLibDirectory() {
    final String tmpString = this.rootDirectory + LIB_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getLibDirectory()", tmpString);
    }
    return tmpString;
  }
 
  // ---------------------------------------------------------------------------
  @Override
  public String getLog4jConfigurationFileUrl() {
    // Not tied to either directory: returns the log4j.configuration system property as given, or
    // the bare name log4j.properties when it is unset.
    String log4jConfiguration = System.getProperty("log4j.configuration");
    if(log4jConfiguration == null) {
      log4jConfiguration = "log4j.properties";
    }
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getLog4jConfigurationFileUrl()", log4jConfiguration);
    }
    return log4jConfiguration;
  }
  
  // ---------------------------------------------------------------------------
  @Override
  public String getExternalLibDirectory() {
    final String tmpString = this.dataDirectory + EXTERNAL_LIB_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getExternalLibDirectory()", tmpString);
    }
    return tmpString;
  }
  // ---------------------------------------------------------------------------
  @Override
  public String getLogDirectory() {
    final String tmpString = this.dataDirectory + LOG_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getLogDirectory()", tmpString);
    }
    return tmpString;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getUserDBDirectory() {
    final String tmpString = this.dataDirectory + USERS_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getUserDBDirectory()", tmpString);
    }
    return tmpString;
  }
  
  // ---------------------------------------------------------------------------
  @Override
  public String getLogDefaultDirectory() {
    // Example: root /opt/uca/ gives /opt/uca/defaults/logs, whereas getLogDirectory uses the data
    // directory.
    final String tmpString = this.rootDirectory + DEFAULTS_DIRECTORY + File.separator + LOG_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getLogDefaultDirectory()", tmpString);
    }
    return tmpString;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getApidocDirectory() {
    // Apidoc, gettingStarted, licenses, alarms and webapp all resolve under the root directory.
    final String tmpString = this.rootDirectory + APIDOC_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getApidocDirectory()", tmpString);
    }
    return tmpString;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getGettingStartedDirectory() {
    final String tmpString = this.rootDirectory + GETTING_STARTED_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getGettingStartedDirectory()", tmpString);
    }
    return tmpString;
  }
  
  // ---------------------------------------------------------------------------
  @Override
  public String getLicensesDirectory() {
    final String tmpString = this.rootDirectory + LICENSES_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getLicensesDirectory()", tmpString);
    }
    return tmpString;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getAlarmsDirectory() {
    final String tmpString = this.rootDirectory+ ALARMS_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getAlarmsDirectory()", tmpString);
    }
    return tmpString;
  }

  // ---------------------------------------------------------------------------
  @Override
  public String getWebappDirectory() {
    final String tmpString = this.rootDirectory + WEBAPP_DIRECTORY;
    if (log.isTraceEnabled()) {
      LogHelper.method(log,"getWebappDirectory()", tmpString);
    }
    return tmpString;
  }
  
  // ---------------------------------------------------------------------------
  public File getFileRelativeToRootDirectory(String pathName) {
    // An absolute pathName is returned as is. A relative one is joined to the root directory with
    // an extra separator; for example, root /opt/uca/ and conf/x.xml give the string
    // /opt/uca//conf/x.xml, which java.io.File on Unix normalizes to /opt/uca/conf/x.xml.
    File file = new File(pathName);
    if(!file.isAbsolute()) {
      file = new File(RootDirectory.getInstance().getRootDirectory() + File.separator + pathName);
    }
    return file;
  }

  public File getFileRelativeToDataDirectory(String pathName) {
    // Same rule as the root-based variant, applied against the data directory.
    File file = new File(pathName);
    if(!file.isAbsolute()) {
      file = new File(RootDirectory.getInstance().getDataDirectory() + File.separator + pathName);
    }
    return file;
  }
}
