package com.hp.uca.common.clazz;

import com.hp.uca.common.clazz.exception.ClassLoaderException;
import com.hp.uca.common.misc.Constants;
import com.hp.uca.common.trace.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects Java classes, Java resources and packages stored in various Jar
 * Files and keeps the mapping between class/resource names, their URLs and the
 * Jar files in memory.
 * <p>
 * 
 */
public class UcaClassDeclaration {

	private static final String CLASS_IS_ALREADY_DISCOVERED_FORMAT = "Class is already discovered, cancelled: [%s] from jarFile [%s]. The Class is already found in jarFile [%s] from url [%s]";

	/** The path of Jar Files is not a directory (Exception message). */
	protected static final String THE_PATH_OF_JAR_FILES_IS_NOT_A_DIRECTORY = "The path of Jar Files is not a directory";

	/** Display format for Trace log. */
	private static final String DISCOVERED_CLASSES_PACKAGES_S = "ClassLoader discovered classes: [%s], packages [%s]";

	/** String when information is not available. ("N/A"). */
	private static final String N_A = "N/A";

	/** Load failed for Jar file. */
	private static final String LOAD_FAILED_FOR_JAR = "Load failed for jar: ";

	/** The main lib directory (from where are stored the Jar files). */
	public String libraryPath;

	/** The list of JarFiles read by this ClassLoader. */
	private File[] jarFiles;

	/**
	 * The list of all found classes in each Jar File(and where to find them).
	 */
	Map<String, ClassInformation> hashClasses;

	/**
	 * The list of all resources, keyed by their name, their relative path and,
	 * for classes, their packaged name.
	 */
	Map<String, SetUrl> hashResources;

	/** Loaded packages. */
	Map<String, PackageInformation> loadedPackages;

	/** JarFiles referenced in current ClassLoader (Mapping). */
	Map<String, JarFile> jarFilesMap;

	/** Trace Log (slf4j). */
	private static final Logger log = LoggerFactory.getLogger(UcaClassDeclaration.class);

	/**
	 * Constructor: Declare all classes and packages in ClassLoader.
	 * 
	 * @param jarFiles
	 *            the list of JarFile to use
	 * @exception ClassLoaderException
	 */
	public UcaClassDeclaration(File[] jarFiles) throws ClassLoaderException {
		super();

		// The maps must exist before declareClasses() runs below, because every declare method
		// writes into them through the getters.
		hashClasses = new HashMap<String, ClassInformation>();
		hashResources = new HashMap<String, SetUrl>();
		loadedPackages = new HashMap<String, PackageInformation>();
		jarFilesMap = new HashMap<String, JarFile>();

		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "UcaClassDeclaration()");
		}

		// Search all classes/jars
		setJarFiles(jarFiles);
		// All files are indexed during construction, in array order. A ClassLoaderException from
		// any jar aborts construction.
		declareClasses(getJarFiles());

		if (log.isDebugEnabled()) {
			log.debug(String.format(DISCOVERED_CLASSES_PACKAGES_S,
					getHashClasses().size(), getLoadedPackages().size()));
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "UcaClassDeclaration()");
		}
	}

	/**
	 * Dispose all resources of ClassLoader.
	 * 
	 */
	public void dispose() {
		// After dispose() every map and the file list are null, so any later declaration or lookup
		// through the getters fails. Call it once, when the loader is no longer used.
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "dispose()");
		}

		// Close files now
		for (JarFile jarFile : getJarFilesMap().values()) {
			// A close failure is only logged at debug level, so the remaining jars are still
			// closed.
			try {
				jarFile.close();
			} catch (IOException e) {
				log.debug("Exception when closing Jar file: "
						+ jarFile.getName(), e);
			}
		}
		// free memory
		jarFilesMap.clear();
		jarFilesMap = null;

		// free memory
		hashClasses.clear();
		hashClasses = null;

		// free memory
		hashResources.clear();
		hashResources = null;

		// free memory
		loadedPackages.clear();
		loadedPackages = null;

		jarFiles = null;

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "dispose()");
		}
	}

	/**
	 * Add a class in given JarFile in ClassLoader.
	 * 
	 * @param name
	 *            of the class
	 * @param classUrl
	 *            the Url to the class
	 * @param jar
	 *            the JarFile where the class is found
	 */
	private void declareClass(String name, URL classUrl, JarFile jar) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "declareClass()", name);
		}

		// Each class is indexed under three resource keys: its packaged name, its entry name, and
		// convertClassFileToPackage(name, false). These keys are added even for duplicate classes,
		// so one SetUrl can hold the URL from each jar.
		String packagedClassName = UcaClassLoaderTools
				.buildPackagedClassName(name);

		log.debug("Discovering: " + packagedClassName);
		ClassInformation classInformation = new ClassInformation(
				packagedClassName, classUrl, jar);

		// The first jar that declares a class wins and later copies are only logged. Jars are read
		// in array order, so that order decides which copy is kept.
		if (getHashClasses().get(packagedClassName) == null) {
			getHashClasses().put(packagedClassName, classInformation);
		} else {
			// Class already found: the first declaration is kept
			ClassInformation temp = getHashClasses().get(packagedClassName);
			String message = String.format(
					CLASS_IS_ALREADY_DISCOVERED_FORMAT, packagedClassName, jar
							.getName(), temp.getJarFile().getName(), temp
							.getClassUrl().toExternalForm());
			log.debug(message);
		}

		// Store resource per class packagedClassName
		addResourceInHashResources(packagedClassName, classUrl);

		// Also store resource per class name only
		addResourceInHashResources(name, classUrl);

		// Also store a long version of the classname (classpath/classname)
		addResourceInHashResources(UcaClassLoaderTools.convertClassFileToPackage(name, false), classUrl);

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "declareClass()");
		}
	}

	/**
	 * Add a resource in hashResources.
	 * 
	 * @param resource
	 *            to add
	 */
	private synchronized void declareResource(URL resource) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "declareResource()", resource.toExternalForm());
		}
		// Add resource with just name
		String name = UcaClassLoaderTools.extractNameOnlyFromUrl(resource);
		addResourceInHashResources(name, resource);

		// Also define resource with package/filename
		String relativePath = UcaClassLoaderTools
				.extractRelativePathFromUrl(resource);
		if (relativePath != null) {
			addResourceInHashResources(relativePath, resource);
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "declareResource()");
		}
	}

	/**
	 * Add a reference to a new resource in hashResources.
	 * 
	 * @param key
	 *            (class name or resource name)
	 * @param url
	 *            of Resource
	 */
	private void addResourceInHashResources(String key, URL url) {
		// Keys map to sets: the same URL under one key is stored once, while different URLs
		// accumulate.
		SetUrl setUrl = getHashResources().get(key);
		if (setUrl == null) {
			// First time: create a new list
			setUrl = new SetUrl();
		}
		setUrl.add(url);
		getHashResources().put(key, setUrl);
	}

	/**
	 * Declare all classes in the Jar file.
	 * 
	 * @param jarFile
	 *            the Jar file to get classes
	 * @throws ClassLoaderException
	 *             in case of problem (Jar file not found, IO problem reading
	 *             file)
	 */
	protected void declareJar(File jarFile) throws ClassLoaderException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "declareJar()", jarFile.getName());
		}

		if (log.isDebugEnabled()) {
			log.debug(Constants.GROUP_SEPARATOR.val());
			log.debug(Constants.GROUP_NAME_PREPEND.val()
					+ "Opening Jar File: " + jarFile.getName());
		}

		try {
			// The Jar file is kept open, it is closed in dispose()
			JarFile jar = new JarFile(jarFile);
			getJarFilesMap().put(jar.getName(), jar);

			// Base URL from which every entry URL of this jar is built below.
			URL jarFileURL = jarFile.toURI().toURL();

			Enumeration<JarEntry> entries = jar.entries();
			JarEntry entry;
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();

				// Build correct URL
				URL resource = UcaClassLoaderTools.buildFromJarEntry(jarFileURL,
						entry);

				// Only the ".class" suffix decides the branch. Directory entries and all other
				// files go through declareResource().
				if (entry.getName().endsWith(UcaClassLoaderTools.CLASS_EXTENSION)) {
					// Declare package
					declarePackage(entry.getName());
					// Store Java class
					declareClass(entry.getName(), resource, jar);
				} else {
					// Store resource
					declareResource(resource);
				}
			}
		} catch (FileNotFoundException e) {
			// Both catch blocks wrap the error with the jar name. The first jar that fails stops
			// declaration of all later files.
			throw new ClassLoaderException(LOAD_FAILED_FOR_JAR
					+ jarFile.getName(), e);
		} catch (IOException e) {
			throw new ClassLoaderException(LOAD_FAILED_FOR_JAR
					+ jarFile.getName(), e);
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "declareJar()");
		}
	}

	/**
	 * Declare the given files: Jar files are read, other files are stored as
	 * resources.
	 * 
	 * @param files
	 *            the list of files to read
	 * @throws ClassLoaderException
	 *             in case of problem (Jar file not found, IO problem reading
	 *             file)
	 */
	public void declareClasses(File[] files) throws ClassLoaderException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "declareClasses(File[])");
		}

		for (File file : files) {
			// Files that isValidJar() rejects are kept as plain resources rather than skipped.
			if (UcaClassLoaderTools.isValidJar(file)) {
				declareJar(file);
			} else {
				try {
					URL resource = UcaClassLoaderTools.buildFromFile(file);
					// Store resource in hash
					declareResource(resource);
				} catch (MalformedURLException e) {
					// A file whose URL cannot be built is skipped, and the loop continues with the
					// next file.
					e.printStackTrace();
				}
			}
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "declareClasses(File[])");
		}
	}

	/**
	 * Declare all files stored in the given directory.
	 * 
	 * @param path
	 *            where are stored all the JarFiles.
	 * @throws ClassLoaderException
	 *             in case of problem (path is not a directory, Jar file not
	 *             found, IO problem reading file)
	 */
	public void declareClasses(String path) throws ClassLoaderException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "declareClasses(String)");
		}

		// Directory that contains the Jar files
		File libPath = new File(path);

		// Checked up front so a wrong path fails with a ClassLoaderException that names it.
		if (!libPath.isDirectory()) {
			throw new ClassLoaderException(THE_PATH_OF_JAR_FILES_IS_NOT_A_DIRECTORY
					+ "[" + path + "]");
		}

		// listFiles() gives no guaranteed order, so which jar wins for a duplicate class can
		// differ between systems.
		declareClasses(libPath.listFiles());

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "declareClasses(String)");
		}
	}

	/**
	 * Declare a package present in a Jar.
	 * 
	 * @param newPackage
	 *            Package reference from Jar entry (Ex:
	 *            com/hp/ucmdb/ebc/dto/mapping/objects/underline/)
	 */
	private void declarePackage(String newPackage) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "declarePackage()", newPackage);
		}

		String realPackage = UcaClassLoaderTools.convertClassFileToPackage(
				newPackage, true);

		String specTitle = N_A;
		String specVersion = N_A;
		String specVendor = N_A;
		String implTitle = N_A;
		String implVersion = N_A;
		String implVendor = N_A;
		URL sealBase = null;

		// A package is declared once, on its first class; every attribute is N/A and there is no
		// seal base.
		if (!getLoadedPackages().containsKey(realPackage)) {
			try {
				PackageInformation packageInformation = new PackageInformation(
						realPackage, specTitle, specVersion, specVendor,
						implTitle, implVersion, implVendor, sealBase);
				getLoadedPackages().put(realPackage, packageInformation);
				log.debug("Package declared: " + realPackage);
			} catch (IllegalArgumentException e) {
				// A rejected package stays undeclared, so each later class of the same package
				// tries again and logs another warning.
				log.warn("Impossible to declare package: " + realPackage);
			}
		} else {
			// Already known from us
			log.debug("Package already declared: " + realPackage);
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "declarePackage()");
		}
	}

	/**
	 * @return the jarFiles
	 */
	protected File[] getJarFiles() {
		return jarFiles;
	}

	/**
	 * @param jarFiles
	 *            the jarFiles to set
	 */
	protected void setJarFiles(File[] jarFiles) {
		this.jarFiles = jarFiles;
	}

	/**
	 * @return the hashClasses
	 */
	protected Map<String, ClassInformation> getHashClasses() {
		return hashClasses;
	}

	/**
	 * @return the loadedPackages
	 */
	protected Map<String, PackageInformation> getLoadedPackages() {
		return loadedPackages;
	}

	/**
	 * @return the hashResources
	 */
	protected Map<String, SetUrl> getHashResources() {
		return hashResources;
	}

	/**
	 * @return the jarFilesMap
	 */
	private Map<String, JarFile> getJarFilesMap() {
		return jarFilesMap;
	}
}
