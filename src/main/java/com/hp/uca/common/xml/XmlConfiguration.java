package com.hp.uca.common.xml;

import com.hp.uca.common.properties.exception.ConfigurationFileException;
import com.hp.uca.common.trace.LogHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Class that allows the implementation of reading xml configuration files and
 * transforms the information to specific objects and vice-versa.
 * 
 */
public abstract class XmlConfiguration {
	/**
	 * Extension of the xml files.
	 */
	private static final String XML_SUFFIX = ".xml";

	/**
	 * Object factory property of the JAXB Unmarshaller.
	 */
	private static final String COM_SUN_XML_BIND_OBJECT_FACTORY = "com.sun.xml.bind.ObjectFactory";

	/**
	 * Property that defines if XML is output with or without line breaks and
	 * indentation.
	 */
	private static final String JAXB_FORMATTED_OUTPUT_PROPERTY = "jaxb.formatted.output";

	/**
	 * Logger.
	 */
	private static final Logger log = LoggerFactory
			.getLogger(XmlConfiguration.class);

	/**
	 * The configuration file.
	 */
	private File configurationFile = null;

	/**
	 * The schema file.
	 */
	private File schemaFile = null;

	/**
	 * The class of the objects that will be saved to/created from the xml file.
	 */
	private Class<?> objectClass = null;

	/**
	 * The JAXB unmarshaller.
	 */
	private Unmarshaller unmarshaller = null;

	/**
	 * The JAXB marshaller.
	 */
	private Marshaller marshaller = null;

	/**
	 * The JAXB ObjectFactory.
	 */
	private Object objectFactory = null;

	/**
	 * The Java object that contains the XML configuration.
	 */
	private Object theObject;

	/**
	 * Updated only at refreshFromFile().
	 */
	private long lastRefreshTime = 0;

	/**
	 * Empty constructor. Clients must then call method initialize().
	 */
	protected XmlConfiguration() {
	}

	/**
	 * Constructor.
	 * 
	 * @param objectClass
	 *            encapsulates objects to save to and recover from from the xml
	 *            file.
	 * @param objectFactory
	 *            factory object of the xml file.
	 */
	protected XmlConfiguration(Class<?> objectClass, Object objectFactory) {
		this.objectClass = objectClass;
		this.objectFactory = objectFactory;
	}

	/**
	 * Initialize method. Configuration readers need to fetch config files from
	 * classpath. Note that the schema file needs an actual file to work when
	 * validating the configuration file so it should always be a file. But we
	 * allow it to come from the classpath. So here server resources are located
	 * (config and schema files).
	 * 
	 * @param resourceFileName
	 *            the name of the file used as configuration. It is contained in
	 *            the classpath.
	 * @throws ConfigurationFileException
	 *             configuration file exception
	 */
	protected final void initialize(String resourceFileName)
			throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "initialize(String)");
		}

		// no schema.
		initialize(fileFromResourceName(resourceFileName), null);

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "initialize(String)");
		}
	}

	/**
	 * Initialize method. Configuration readers need to fetch config files from
	 * classpath. Note that the schema file needs an actual file to work when
	 * validating the configuration file so it should always be a file. But we
	 * allow it to come from the classpath. So here server resources are located
	 * (config and schema files).
	 * 
	 * @param resourcefileName
	 *            the full path + name of the configuration file
	 * @param resourceSchemaName
	 *            the full path + name of the schema file
	 * @throws ConfigurationFileException
	 *             configuration file exception
	 */
	protected final void initialize(String resourcefileName,
			String resourceSchemaName) throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "initialize(String,String)");
		}

		initialize(fileFromResourceName(resourcefileName),
				fileFromResourceName(resourceSchemaName));

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "initialize(String,String)");
		}
	}

	/**
	 * Initialize method. Does everything needed to use a particular
	 * configuration file. Note that the schema file needs an actual file to
	 * work when validating the configuration file so it should always be a
	 * file. No classpath allowed here! cause it does not make sense.
	 * 
	 * @param configurationFile
	 *            the full path + name of the configuration file
	 * @param schemaFile
	 *            the full path + name of the schema. Active validation is set
	 *            up if a Schema schemaFile is provided.
	 * @throws ConfigurationFileException
	 *             Cannot find or parse schema file
	 */
	@SuppressWarnings("deprecation")
	protected final void initialize(File configurationFile, File schemaFile)
			throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "initialize(File, File)");
		}

		setConfigurationFile(configurationFile);
		setSchemaFile(schemaFile);

		if (log.isDebugEnabled()) {
			// The configuration file must already be non-null here, or debug logging throws.
			log.debug("configuration file: "
					+ getConfigurationFile().toString());
			if (getSchemaFile() != null) {
				log.debug("schema file: " + getSchemaFile().toString());
			}
		}

		try {
			// Create a JAXBContext capable of handling classes
			JAXBContext jaxbContext = JAXBContext.newInstance(objectClass);

			setUnmarshaller(jaxbContext.createUnmarshaller());

			// This property name is specific to the JAXB reference implementation. Another
			// implementation may reject it with a PropertyException, which is a JAXBException and
			// surfaces as ConfigurationFileException.
			if (getObjectFactory() != null) {
				getUnmarshaller().setProperty(COM_SUN_XML_BIND_OBJECT_FACTORY,
						getObjectFactory());
			}

			setMarshaller(jaxbContext.createMarshaller());

			// if we need to validate
			if (getSchemaFile() != null) {

				// The JAXBContext is able to handle classes generated by the
				// JAXB reference implementation
				SchemaFactory sf = SchemaFactory
						.newInstance("http://www.w3.org/2001/XMLSchema");

				Schema schema;
				try {
					schema = sf.newSchema(schemaFile);
				} catch (SAXException saxException) {
					log.error("Caught SAXException", saxException);
					throw new ConfigurationFileException(saxException);
				}

				// The same schema goes on both sides, so a document that fails validation fails
				// both unmarshal and marshal.
				getUnmarshaller().setSchema(schema);
				getMarshaller().setSchema(schema);
			}

			// Output line breaks and indentation.
			getMarshaller().setProperty(
					JAXB_FORMATTED_OUTPUT_PROPERTY, Boolean.TRUE);

		} catch (UnmarshalException unmarshalException) {
			log.error("Caught UnmarshalException", unmarshalException);
			throw new ConfigurationFileException(unmarshalException);
		} catch (JAXBException jaxbException) {
			log.error("Caught JAXBException", jaxbException);
			throw new ConfigurationFileException(jaxbException);
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "initialize(File, File)");
		}
	}

	/**
	 * Method used to read the file and convert the information to beans of the
	 * type of beans contained in the package.
	 * 
	 * @return The java object representing the xml
	 * @throws ConfigurationFileException
	 *             thrown when problems happen at unmarshalling
	 */
	protected final Object unmarshal() throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "unmarshal()");
		}

		Object jaxbObject = null;

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(getConfigurationFile());
			jaxbObject = getUnmarshaller().unmarshal(fis);

		} catch (JAXBException jaxbException) {
			log.error("Caught JAXBException", jaxbException);
			throw new ConfigurationFileException(jaxbException);
		} catch (FileNotFoundException fileNotFoundException) {
			log.error("Caught FileNotFoundException", fileNotFoundException);
			throw new ConfigurationFileException(fileNotFoundException);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
				}
			}
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "unmarshal()");
		}

		return jaxbObject;
	}

	/**
	 * Method used to convert a java object into a xml file.
	 * 
	 * @param object
	 *            The java object representing the xml content
	 * @return always null
	 * @throws ConfigurationFileException
	 *             thrown when problems happen at marshalling or when the file
	 *             is cannot be found
	 */
	protected final Object marshal(Object object)
			throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "marshal()");
		}

		Object jaxbObject = marshal(object, getConfigurationFile());

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "marshal()");
		}

		return jaxbObject;
	}

	/**
	 * Method used to convert a java object into a xml file.
	 * 
	 * @param object
	 *            The java object representing the xml content
	 * @param fileName
	 *            The file name where you want to persist your data
	 * @return always null
	 * @throws ConfigurationFileException
	 *             thrown when problems happen at marshalling
	 */
	protected final Object marshal(Object object, File fileName)
			throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "marshal(Object, File)");
		}

		FileOutputStream fos = null;

		try {
			// Marshalled into memory first, so that a failure leaves the target untouched; opening
			// the stream then truncates it.
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			getMarshaller().marshal(object, xml);
			fos = new FileOutputStream(fileName);
			xml.writeTo(fos);

		} catch (FileNotFoundException fileNotFoundException) {
			log.error("Caught FileNotFoundException", fileNotFoundException);
			throw new ConfigurationFileException(fileNotFoundException);
		} catch (IOException ioException) {
			log.error("Caught IOException", ioException);
			throw new ConfigurationFileException(ioException);
		} catch (JAXBException jaxbException) {
			log.error("Caught JAXBException", jaxbException);
			throw new ConfigurationFileException(jaxbException);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
				}
			}
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "marshal(Object, File)");
		}

		return null;
	}

	/**
	 * Get the file from the supplied resource name. The resource can be an
	 * external file or a resource inside a jar or ear file.
	 * 
	 * @param resourceName
	 *            Resource file name, or jar entry pathsearched in the
	 *            classpath.
	 * @return The file that supossedly exists in the filesystem
	 */
	protected static File fileFromResourceName(String resourceName) {
		if (log.isDebugEnabled()) {
			LogHelper
					.enter(log, "fileFromResourceName(String)", resourceName);
		}

		File toReturn = null;

		// this may be a path name fetched from the classpath, if so, it may
		// contain '\' if running under a Windows environment.
		String resourceFiltered = resourceName.replace('\\', '/');

		URL resourceUrl = Thread.currentThread().getContextClassLoader()
				.getResource(resourceFiltered);

		if (log.isDebugEnabled()) {
			log.debug("resourceUrl " + resourceUrl);
		}

		if (resourceUrl != null) {
			if (resourceUrl.toString().startsWith("jar:")) {

				if (log.isDebugEnabled()) {
					log
							.debug("found resource is in jar file. Must be extracted");
				}
				ZipInputStream zipInputStream = null;
				try {
					// resourceUrl is like
					// jar:file:/C:/dev/trunk/config/modules/uca.cml.ear!/resource
					URL jarNameUrl = new URL(resourceUrl.toString().substring(
							4, resourceUrl.toString().indexOf('!')));

					if (log.isDebugEnabled()) {
						log.debug("extracting resource from : " + jarNameUrl);
					}

					FileInputStream fis = new FileInputStream(new File(jarNameUrl
							.toURI()));
					BufferedInputStream bis = new BufferedInputStream(fis);
					zipInputStream = new ZipInputStream(bis);
					ZipEntry zipEntry = null;
					while ((zipEntry = zipInputStream.getNextEntry()) != null) {

						if (zipEntry.isDirectory()) {
							continue;
						}
						if (log.isDebugEnabled()) {
							log.debug("zip Entry = " + zipEntry.getName());
						}
						// The match uses the name as given, not the '/'-converted form. A name
						// written with '\' finds no entry here and falls through to the plain path
						// at the end. If several entries match, each one is extracted and the last
						// one wins.
						if (zipEntry.getName().equals(resourceName)) {
							// An entry header written before its data (with a data descriptor, as the
							// jar tool writes) records no size (-1): the entry is then read to its end.
							// The int cast limits the entry to under 2 GB.
							int size = (int) zipEntry.getSize();
							byte[] data = size < 0 ? zipInputStream.readAllBytes() : new byte[size];
							int bytesRead = 0;
							int chunk = 0;
							// One read may return fewer bytes than asked, so this loops until the
							// buffer is full. A -1 ends the loop early and leaves the rest of the
							// buffer as zeros.
							while ((size - bytesRead) > 0) {
								chunk = zipInputStream.read(data, bytesRead,
										size - bytesRead);
								if (chunk == -1) {
									break;
								} else {
									bytesRead += chunk;
								}
							}
							// The entry name without its folders becomes the temp file prefix, which
							// File.createTempFile needs to be at least three characters long.
							// For example, "conf/app.xml" gives the prefix "app.xml", and the
							// nanoTime digits are appended as the suffix.
							String fileName = zipEntry.getName().substring(
									zipEntry.getName().lastIndexOf('/') + 1);
							toReturn = File.createTempFile(fileName, Long
									.toString(System.nanoTime()));
							try (FileOutputStream fos = new FileOutputStream(
									toReturn)) {
								fos.write(data);
							}
						}

					}
				} catch (FileNotFoundException e) {
					LogHelper.logErrorDebug(log,
							"getResource from Classloader problem, file: "
									+ resourceUrl, e);
				} catch (IOException e) {
					LogHelper.logErrorDebug(log,
							"getResource from Classloader problem, file: "
									+ resourceUrl, e);
				} catch (URISyntaxException e) {
					LogHelper.logErrorDebug(log,
							"getResource from Classloader problem, file: "
									+ resourceUrl, e);
				} finally {
					// Also closes the jar file stream under it.
					if (zipInputStream != null) {
						try {
							zipInputStream.close();
						} catch (IOException ex) {
						}
					}
				}

			}
			else {
				// this is just a file in the file system.
				try {
					// URL.getFile() keeps percent-escapes, so it is decoded to get a real path.
					// For example, "/opt/my%20dir/a.xml" becomes "/opt/my dir/a.xml".
					toReturn = new File(URLDecoder.decode(resourceUrl.getFile(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					LogHelper.logErrorDebug(log,
							"getResource from Classloader problem, file: "
									+ resourceUrl, e);
				}
			}
		}

		// This path resolves against the working directory and may not exist. Callers find out
		// only when the file is opened.
		if (toReturn == null) {
			// Try with just the resource name !
			toReturn = new File(resourceFiltered);
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "fileFromResourceName(String)", toReturn
					.getAbsolutePath());
		}
		return toReturn;
	}

	protected final void setObjectClass(Class<?> objectClass) {
		this.objectClass = objectClass;
	}

	/**
	 * Reads the configuration file into the Java object and records the
	 * refresh time.
	 * 
	 * @throws ConfigurationFileException
	 *             thrown when problems happen at unmarshalling
	 */
	public void refreshFromFile() throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "refreshFromFile()");
		}

		synchronized (this) {
			setTheObject(unmarshal());

			// The time is taken after the parse ends. A change whose file timestamp falls before
			// this moment is therefore not reported by needsRefresh.
			lastRefreshTime = System.currentTimeMillis();
		}

		if (log.isDebugEnabled()) {
			// This runs outside the lock, so another thread may already have replaced the object
			// being logged.
			log.debug(getTheObject().toString());
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "refreshFromFile()");
		}
	}

	/**
	 * Method used to convert a java object into a xml file. This function will
	 * do a backup copy of the current file before saving.
	 * 
	 * @param createBackupFile
	 *            the boolean. to do or not the backup
	 * 
	 * @throws ConfigurationFileException
	 *             when the file is not found
	 */
	public void saveToFile(boolean createBackupFile)
			throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "saveToFile()");
		}

		synchronized (this) {

			if (createBackupFile) {
				// backupFile copies the current file aside. A later failure leaves the
				// configuration file as it was.
				backupFile();
			}

			marshal(getTheObject());
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "saveToFile()");
		}
	}

	/**
	 * Method used to convert a java object into a xml file. This function will
	 * do a backup copy of the current file before saving.
	 * 
	 * @param xml
	 *            Used as File content
	 * @param createBackupFile
	 *            the boolean. to do or not the backup
	 * 
	 * @throws ConfigurationFileException
	 *             when the file is not found
	 */
	@Deprecated
	public void saveToFile(String xml, boolean createBackupFile)
			throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "saveToFile()");
		}

		synchronized (this) {

			if (createBackupFile) {
				backupFile();
			}

			try {
				// The XML text is written without validation, in UTF-8.
				FileUtils.writeStringToFile(getConfigurationFile(), xml, StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new ConfigurationFileException(e);
			}
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "saveToFile()");
		}
	}

	/**
	 * Method used to convert a java object into a xml file. This function will
	 * do a backup copy of the current file before saving.
	 * <p/>
	 * <p/>
	 * NOTE: If refreshFromFile need to be done when config svec file saved
	 * 
	 * @param xml
	 *            Used as File content
	 * @param createBackupFile
	 *            the boolean. to do or not the backup
	 * @param refreshFromFile
	 *            Is used to do or no refreshFromFile
	 * @throws ConfigurationFileException
	 *             when the file is not found
	 */
	public void saveToFile(String xml, boolean createBackupFile,
			boolean refreshFromFile) throws ConfigurationFileException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "saveToFile()");
		}

		synchronized (this) {

			if (createBackupFile) {
				backupFile();
			}

			try {
				FileUtils.writeStringToFile(getConfigurationFile(), xml, StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new ConfigurationFileException(e);
			}
			// The new text is already on disk when the refresh runs. If the text does not parse,
			// the exception propagates, but the file keeps the new content. Calling
			// refreshFromFile under this lock is fine because Java monitors are reentrant.
			if (refreshFromFile) {
				refreshFromFile();
			}
		}
		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "saveToFile()");
		}
	}

	/**
	 * Makes a backup copy of the current file.
	 * 
	 * @throws ConfigurationFileException
	 */
	private void backupFile() throws ConfigurationFileException {
		String newFileName = com.hp.uca.common.file.FileUtils.buildBackupFileName(
				getConfigurationFile().getAbsolutePath(), XML_SUFFIX);
		File backUpFile = new File(newFileName);

		try {
			FileUtils.copyFile(getConfigurationFile(), backUpFile);
		} catch (IOException e) {
			throw new ConfigurationFileException(e);
		}
	}

	/**
	 * Accessor.
	 */
	protected final File getConfigurationFile() {
		return configurationFile;
	}

	/**
	 * Mutator.
	 */
	protected final void setConfigurationFile(File configurationFile) {
		this.configurationFile = configurationFile;
	}

	/**
	 * Accessor.
	 */
	protected final File getSchemaFile() {
		return schemaFile;
	}

	/**
	 * Mutator.
	 */
	protected final void setSchemaFile(File schemaFile) {
		this.schemaFile = schemaFile;
	}

	/**
	 * Accessor.
	 */
	protected final Unmarshaller getUnmarshaller() {
		return unmarshaller;
	}

	/**
	 * Mutator.
	 */
	protected final void setUnmarshaller(Unmarshaller unmarshaller) {
		this.unmarshaller = unmarshaller;
	}

	/**
	 * Accessor.
	 */
	protected final Marshaller getMarshaller() {
		return marshaller;
	}

	/**
	 * Mutator.
	 */
	protected final void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	/**
	 * @return the objectFactory
	 */
	public final Object getObjectFactory() {
		return objectFactory;
	}

	/**
	 * @param objectFactory
	 *            the objectFactory to set
	 */
	public final void setObjectFactory(Object objectFactory) {
		this.objectFactory = objectFactory;
	}

	/**
	 * @return the theObject
	 */
	public final Object getTheObject() {
		return theObject;
	}

	/**
	 * @param theObject
	 *            the theObject to set
	 */
	public final void setTheObject(Object theObject) {
		this.theObject = theObject;
	}

	/**
	 * @return the objectClass
	 */
	public final Class<?> getObjectClass() {
		return objectClass;
	}

	/**
	 * Config file name accessor.
	 */
	public final String getName() {
		// This throws before initialize has set a configuration file.
		return getConfigurationFile().getName();
	}

	/**
	 * Check if file configurationFile has been modified since the last
	 * refreshFromFile().
	 * 
	 * @see java.io.File#lastModified()
	 * @return true if file configurationFile has been modified since the last
	 *         refreshFromFile().
	 */
	public boolean needsRefresh() {
		// This returns false before initialize has set a file, rather than throwing.
		if (configurationFile == null) {
			return false;
		} else {
			synchronized (this) {
				// Both values are milliseconds since the epoch. File systems with coarse
				// timestamps may round lastModified down, which can hide a change made just after
				// a refresh.
				return configurationFile.lastModified() > lastRefreshTime;
			}
		}
	}
}
