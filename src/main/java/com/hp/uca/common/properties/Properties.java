/*
 * Binds an XML configuration file to JAXB-generated objects and writes them back. A subclass first
 * registers its JAXB object factory class through the static setter, then calls one of the
 * initialize overloads. Resource names are resolved to files, and the file-based overload builds
 * one unmarshaller and one marshaller from a single JAXBContext, attaching an XSD schema to both
 * when a schema file is given. After that, unmarshal reads the stored configuration file, and
 * marshal writes an object either to that file or to another one. JAXB, SAX and I/O failures are
 * logged and rethrown as ConfigurationFileException.
 */
package com.hp.uca.common.properties;

import com.hp.uca.common.properties.exception.ConfigurationFileException;
import com.hp.uca.common.trace.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public abstract class Properties {
  // -----------------------------------------------------------------
  private static final String JAXB_FORMATTED_OUTPUT_PROPERTY = "jaxb.formatted.output";
  // -----------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger(Properties.class);

  /**
   * Read by unmarshal and used as the default target of marshal; it stays null until initialize
   * sets it.
   */
  private File  configurationFile = null;
  /**
   * Optional: when null, no schema is attached, so documents are not validated on read or on
   * write.
   */
  private File  schemaFile = null;
  /**
   * Static, so one factory class is shared by every subclass and instance; whichever value was set
   * last is the one any later initialize call uses to build its JAXBContext.
   */
  private static Class<?> objectFactoryClass = null;

  /**
   * Both stay null until initialize succeeds, so calling unmarshal or marshal earlier ends in a
   * NullPointerException.
   */
  private Unmarshaller unmarshaller = null;
  private Marshaller   marshaller   = null;

  // -----------------------------------------------------------------
  // --- Constructor(s)
  protected Properties() {
  }

  // -----------------------------------------------------------------
  // --- Initialization Method(s)
  protected void initialize(final String resourceFileName) throws ConfigurationFileException {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log,"initialize(String)");
    }
    // Passing a null schema file skips validation entirely.
    initialize(fileFromResourceName(resourceFileName), null);
    if (log.isTraceEnabled()) {
      LogHelper.exit(log,"initialize(String)");
    }
  }

  // -----------------------------------------------------------------
  protected void initialize(final String resourcefileName, final String resourceSchemaName) throws ConfigurationFileException {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log,"initialize(String,String)");
    }
    // Both names go through the same lookup, so each may be a classpath resource or a plain file
    // path.
    initialize(fileFromResourceName(resourcefileName), fileFromResourceName(resourceSchemaName));
    if (log.isTraceEnabled()) {
      LogHelper.exit(log,"initialize(String,String)");
    }
  }

  // -----------------------------------------------------------------
  protected void initialize(final File configurationFile, final File schemaFile) throws ConfigurationFileException {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log,"initialize(File, File)");
    }
    // --- Set configuration file & Schema file
    setConfigurationFile(configurationFile);
    setSchemaFile(schemaFile);

    if (log.isDebugEnabled()){
      log.debug("configuration file: " + getConfigurationFile().toString());
      if (getSchemaFile() != null) {
        log.debug("schema file: " +  getSchemaFile().toString());
      }
    }

    try {
      // setObjectFactoryClass must already have been called, because the context is built from
      // that one class alone.
      JAXBContext jaxbContext = JAXBContext.newInstance(Properties.objectFactoryClass);
      setUnmarshaller(jaxbContext.createUnmarshaller());
      setMarshaller(jaxbContext.createMarshaller());

      if (getSchemaFile() != null) {
        // --- Create a Schema Factory capable of creating W3C XSD schemas
        SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

        // --- Load a XML Schema using the factory
        Schema schema = null;
        try {
          schema = schemaFactory.newSchema(schemaFile);
        } catch (org.xml.sax.SAXException ue) {
          log.error("Caught SAXException", ue);
          throw new ConfigurationFileException(ue);
        }

        // --- associate this schema to unmarshaller & marshaller
        getUnmarshaller().setSchema(schema);
        // Attaching the same schema to the marshaller means an object that breaks the schema is
        // rejected on save as well as on load.
        getMarshaller().setSchema(schema);
      }

      // --- Enable jaxb formatted output
      getMarshaller().setProperty(JAXB_FORMATTED_OUTPUT_PROPERTY, true);
    } catch (javax.xml.bind.UnmarshalException ue) {
      // UnmarshalException is a subclass of JAXBException, so its catch has to come first; both
      // paths end in the same wrapped exception.
      log.error("Caught UnmarshalException", ue);
      throw new ConfigurationFileException(ue);
    } catch (javax.xml.bind.JAXBException je) {
      log.error("Caught JAXBException", je);
      throw new ConfigurationFileException(je);
    }

    if (log.isTraceEnabled()) {
      LogHelper.exit(log,"initialize(File, File)");
    }
  }

  // -----------------------------------------------------------------
  // --- Protected Method(s)
  protected Object unmarshal() throws ConfigurationFileException {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log,"unmarshal()");
    }

    Object jaxbObject = null;

    // --- unmarshal
    try {
      // Returns the root object of whatever type the context maps the document to, and the caller
      // casts it. When a schema is set, an invalid document fails here.
      jaxbObject = getUnmarshaller().unmarshal(getConfigurationFile());
    } catch (javax.xml.bind.JAXBException je) {
      log.error("Caught JAXBException", je);
      throw new ConfigurationFileException(je);
    }

    if (log.isTraceEnabled()) {
      LogHelper.exit(log,"unmarshal()");
    }

    return jaxbObject;
  }

  // -----------------------------------------------------------------
  protected Object marshal(final Object object) throws ConfigurationFileException {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log,"marshal()");
    }

    // Writes back over the same file that unmarshal reads, so a save followed by a reload
    // round-trips the content.
    Object jaxbObject = marshal(object, getConfigurationFile());

    if (log.isTraceEnabled()) {
      LogHelper.exit(log,"marshal()");
    }

    return jaxbObject;
  }

  // -----------------------------------------------------------------
  protected Object marshal(final Object object, final File fileName) throws ConfigurationFileException {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log,"marshal(Object, File)");
    }

    // --- marshal into memory first, so that a marshal failure leaves the file untouched
    final ByteArrayOutputStream xml = new ByteArrayOutputStream();
    try {
      getMarshaller().marshal(object, xml);
    } catch (javax.xml.bind.JAXBException je) {
      log.error("Caught JAXBException", je);
      throw new ConfigurationFileException(je);
    }
    FileOutputStream fos = null;
    try {
      // Opening the stream creates or truncates the file.
      fos = new FileOutputStream(fileName);
    } catch (FileNotFoundException e1) {
      log.error("Caught FileNotFoundException", e1);
      throw new ConfigurationFileException(e1);
    }
    try {
      xml.writeTo(fos);
    } catch (IOException e) {
      log.error("Caught IOException", e);
      throw new ConfigurationFileException(e);
    } finally {
      try {
        // Reached only with an open stream, because a failed open has already thrown; a failing
        // close is also rethrown as ConfigurationFileException.
        fos.close();
      } catch (IOException e) {
        log.error("Caught IOException", e);
        throw new ConfigurationFileException(e);
      }
    }
    if (log.isTraceEnabled()) {
      LogHelper.exit(log,"marshal(Object, File)");
    }

    // The result is always null; the outcome is carried only by the written file.
    return null;
  }

  // -----------------------------------------------------------------
  // --- Private Method(s)
  private File fileFromResourceName(final String resourceName) {
    if (log.isTraceEnabled()) {
      LogHelper.enter(log, "fileFromResourceName(String)", resourceName);
    }

    File toReturn = null;
    // --- Replace '\' by '/' because java classloader.getResource
    // needs the filename as a unix path.
    final String resourceFiltered = resourceName.replace('\\', '/');

    // A null resourceName throws a NullPointerException at the replace above. For example,
    // conf\app.xml becomes conf/app.xml and is then looked up through the calling thread's context
    // classloader.
    final URL resourceUrl = Thread.currentThread().getContextClassLoader().getResource(resourceFiltered);
    // Resolve the resource through the context classloader first
    if(resourceUrl != null) {
      try {
        // The URL path is percent-encoded, so decoding turns %20 back into a space before the File
        // is built. Any failure is logged and falls through to the plain-path case.
        toReturn = new File(URLDecoder.decode(resourceUrl.getFile(), "UTF-8"));
      } catch(Exception e) {
        LogHelper.logErrorDebug(log, "getResource from Classloader problem, file: " + resourceUrl, e);
      }
    }
    // Try to open the file the standard way
    if(toReturn == null) {
      // Used when the classloader has no such resource; a relative name then resolves against the
      // process working directory.
      toReturn = new File(resourceFiltered);
    }
    if (log.isTraceEnabled()) {
      LogHelper.exit(log, "fileFromResourceName(String)", toReturn.getAbsolutePath());
    }
    return toReturn;
  }

  // -----------------------------------------------------------------
  protected static void setObjectFactoryClass(final Class<?> objectFactoryClass) {
    Properties.objectFactoryClass = objectFactoryClass;
  }

  /**
   * Left to subclasses; the protected unmarshal and marshal are the helpers they have for reading
   * and writing the configured file.
   */
  public abstract void refreshFromFile() throws ConfigurationFileException;
  
  public abstract void saveToFile() throws ConfigurationFileException;
  
  // -----------------------------------------------------------------
  // --- setter&getter(s) method(s)
  // -----------------------------------------------------------------
  private File getConfigurationFile() {
    return configurationFile;
  }

  private void setConfigurationFile(final File configurationFile) {
    this.configurationFile = configurationFile;
  }

  private File getSchemaFile() {
    return schemaFile;
  }

  private void setSchemaFile(final File schemaFile) {
    this.schemaFile = schemaFile;
  }

  private Unmarshaller getUnmarshaller() {
    return unmarshaller;
  }

  private void setUnmarshaller(final Unmarshaller unmarshaller) {
    this.unmarshaller = unmarshaller;
  }

  private Marshaller getMarshaller() {
    return marshaller;
  }

  private void setMarshaller(final Marshaller marshaller) {
    this.marshaller = marshaller;
  }

}
