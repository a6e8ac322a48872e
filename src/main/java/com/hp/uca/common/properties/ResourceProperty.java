/*
 * Loads java.util.Properties key/value files, either from the system classpath or from a given
 * directory with a classpath fallback. Both public overloads end in the private stream loader,
 * which takes ownership of the stream and closes it. A missing classpath resource or a read error
 * becomes a ResourcePropertyException.
 */
package com.hp.uca.common.properties;

import com.hp.uca.common.properties.exception.ResourcePropertyException;
import com.hp.uca.common.trace.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <i>Usages:</i> Load properties for external configuration. A very simple
 * and unsophisticated implementation of Property.
 * 
 */
public class ResourceProperty {
  private static final String CANNOT_LOAD_PROPERTY_FILE = "Cannot load property file";
  private static final String CANNOT_FIND_PROPERTY_FILE_IN_CLASSPATH = "Cannot find property file in classpath ";
  private static final String CANNOT_FIND_PROPERTY_FILE = "Cannot find property file ";

  private static final Logger log = LoggerFactory.getLogger(ResourceProperty.class);

  // ------------------------------------------
  // --- Private Method(s)
  // ------------------------------------------
  private static java.util.Properties load(final InputStream in) throws ResourcePropertyException {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log, "load(InputStream)");
    }

    java.util.Properties properties = new java.util.Properties();

    // The stream is closed after the load, even a failed one, so the caller hands over ownership
    // of it.
    try (in) {
      properties.load(in);
    } catch (IOException e) {
      log.error(CANNOT_LOAD_PROPERTY_FILE, e);
      throw new ResourcePropertyException(CANNOT_LOAD_PROPERTY_FILE, e);
    }

    if (log.isTraceEnabled()) {
      LogHelper.exit(log, "load(InputStream)");
    }

    return properties;
  }

  // ------------------------------------------
  public static java.util.Properties load(final String propertyFile) throws ResourcePropertyException {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log, "load(String)");
    }

    // Uses the system classloader, not the context classloader, so resources visible only to a
    // child classloader are not found here; a null result means the resource is absent.
    InputStream in = ClassLoader.getSystemResourceAsStream(propertyFile);

    if (in == null) {
      String message = CANNOT_FIND_PROPERTY_FILE_IN_CLASSPATH + propertyFile;
      log.error(message);
      throw new ResourcePropertyException(message);
    }

    if (log.isTraceEnabled()) {
      LogHelper.exit(log, "load(String)");
    }

    return load(in);
  }

  // ------------------------------------------
  public static java.util.Properties load(final String path, final String propertyFile) throws ResourcePropertyException {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log, "load(String, String)");
    }

    java.util.Properties properties;
    InputStream in = null;
    // For example, path /opt/conf and file a.properties give /opt/conf/a.properties on Unix.
    String fileName = path + File.separator + propertyFile;

    try {
      in = new FileInputStream(fileName);
    } catch (FileNotFoundException e1) {
      String message = CANNOT_FIND_PROPERTY_FILE + fileName;
      // A missing file is only a warning: in stays null and the classpath is tried next.
      log.warn(message);
    }

    if (in != null) {
      properties = load(in);
    } else {
      // The fallback looks up propertyFile alone on the classpath, without path, and throws if it
      // is not there either.
      properties = load(propertyFile);
    }

    if (log.isTraceEnabled()) {
      LogHelper.exit(log, "load(String, String)");
    }

    return properties;
  }

}
