package com.hp.uca.common.clazz;

import com.hp.uca.common.clazz.exception.ClassLoaderException;
import com.hp.uca.common.misc.Constants;
import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.common.trace.internal.LevelString;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads classes and resources from its own jars once the parent loader has failed. It keeps a
 * per-loader record of classes that failed the validity check. A nesting counter lets a failure
 * deep in a superclass chain be logged once, as a whole tree.
 */
public class UcaClassLoaderBase extends ClassLoader implements
		UcaClassLoaderBaseMXBean {
	protected static final String FILE_PROTOCOL = "file";
	/** Base use of classes **/
	private UcaClassDeclaration ucaClassDeclaration;
	/** If a Class is not built successfully, we put it in this hash */
	private Map<String, Boolean> hashErrorClasses = new HashMap<String, Boolean>();
	/** Resources that could not be found */
	private Map<String, Boolean> hashErrorResources = new HashMap<String, Boolean>();

	private static final Logger log = LoggerFactory
			.getLogger(UcaClassLoaderBase.class);
	/**
	 * Off by default, so findClass skips verifyDefinedClass unless a subclass turns it on.
	 */
	private boolean checkValidity = false;

	/** Is defined to true if an error occurred during loadClass */
	private boolean errorDuringLoadHierarchy = false;

	/** Nested counter for loadClass */
	private int loadLevel = 0;

	/** String builder to catch and report issues after all loading processes */
	private StringBuilder loadStackTrace;

	/** Auxiliary class to format and report exception in the log */
	private LevelString levelString = new LevelString(40, true);

	/**
	 * Main constructor: loads the jars of the given directory (or of the
	 * parent directory when a file is given).
	 * 
	 * @throws ClassLoaderException
	 */
	public UcaClassLoaderBase(String libPathStr, ClassLoader applicationClassLoader)
			throws ClassLoaderException {
		super(applicationClassLoader);
		if (log.isTraceEnabled())
			LogHelper.enter(log, "UcaClassLoader(String)");
		File libPath = new File(libPathStr);
		// A path that is not a directory is taken as a file, and the whole parent directory is
		// loaded, so sibling jars come in too. Such a path must have a parent component.
		if (!libPath.isDirectory()) {
			File dir = libPath.getParentFile();
			ucaClassDeclaration = new UcaClassDeclaration(dir.listFiles());
		} else
			ucaClassDeclaration = new UcaClassDeclaration(libPath.listFiles());
		// Packages are defined before any class, so the first defineClass finds them with their
		// manifest data.
		this.definePackages();
		if (log.isDebugEnabled())
			log.debug(dumpClasses());

		if (log.isTraceEnabled())
			LogHelper.exit(log, "UcaClassLoader(String)");
	}

	/** Constructor with a single Jar */
	public UcaClassLoaderBase(File jarFile, ClassLoader applicationClassLoader)
			throws ClassLoaderException {
		super(applicationClassLoader);
		if (log.isTraceEnabled())
			LogHelper.enter(log, "UcaClassLoaderBase(File)");
		File[] files = new File[1];
		files[0] = jarFile;
		ucaClassDeclaration = new UcaClassDeclaration(files);

		this.definePackages();
		if (log.isDebugEnabled())
			log.debug(dumpClasses());

		if (log.isTraceEnabled())
			LogHelper.exit(log, "UcaClassLoaderBase(File)");
	}

	/**
	 * Clears and nulls the maps, so this must be the last call on the loader; any later lookup
	 * fails on the null fields.
	 */
	public void dispose() {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "dispose()");
		ucaClassDeclaration.dispose();

		hashErrorClasses.clear();
		hashErrorClasses = null;

		hashErrorResources.clear();
		hashErrorResources = null;

		ucaClassDeclaration = null;
		if (log.isTraceEnabled())
			LogHelper.exit(log, "dispose()");
	}

	/**
	 * Find first Resource inside jars file under "file" protocol, call by class
	 * loader
	 */
	@Override
	protected URL findResource(String name) {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "findResource()", name);
		URL urlToReturn = null;
		SetUrl setUrl = getUcaClassDeclaration().getHashResources().get(name);
		// An unknown name returns null, and the parent's result stands.
		if (setUrl != null) {
			/** Returning first "file" found */
			for (URL url : setUrl.getSet()) {
				// A "file" URL wins over others, e.g. a jar: URL and a file: URL for the same name
				// give the file: one. Among several "file" URLs, the set's iteration order
				// decides.
				if (url.getProtocol().compareTo(FILE_PROTOCOL) == 0) {
					urlToReturn = url;
					break;
				}
			}
			/** If no "file" protocol, take the first found */
			if (urlToReturn == null) {
				urlToReturn = setUrl.getFirst();
			}
		} else {
			getHashErrorResources().put(name, true);
		}
		if (log.isTraceEnabled())
			LogHelper.exit(log, "findResource()", name);
		return urlToReturn;
	}

	/** Find all resources of the given name, whatever their protocol */
	@Override
	protected Enumeration<URL> findResources(String name) throws IOException {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "findResources()", name);
		Enumeration<URL> enumToReturn = null;
		SetUrl setUrl = getUcaClassDeclaration().getHashResources().get(name);
		// An unknown name yields null, not an empty enumeration.
		if (setUrl != null) {
			/** Constructing a vector */
			Vector<URL> vector = new Vector<URL>();
			for (URL url : setUrl.getSet()) {
				vector.add(url);
			}
			enumToReturn = vector.elements();
		}
		if (setUrl == null) {
			log.debug("findResources(): Unable to find " + name);
		}
		if (log.isTraceEnabled())
			LogHelper.exit(log, "findResources()", name);
		return enumToReturn;
	}

	/**
	 * FindClass is called by hierarchical classloader when parent fails. From
	 * this class, we look in the local class declaration, and if found it calls
	 * dynamicClassBuild
	 */
	@Override
	protected Class<?> findClass(String className)
			throws ClassNotFoundException {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "findClass()", className);
		Class<?> classEntry = null;
		ClassInformation classInformation = getHashClasses().get(className);
		// The parent has already failed by now, so a class absent from the local hash is not found
		// anywhere.
		if (classInformation == null) {
			String message = "Class not found in hash: " + className;
			log.debug(message);
			throw new ClassNotFoundException(message);
		}
		try {
			classEntry = dynamicClassBuild(classInformation);
			log.debug("Class built: " + className);
		} catch (IOException e1) {
			String message = "Dynamic build error: " + className;
			log.error(message);
			// Build errors reach the caller as ClassNotFoundException with the IOException as
			// cause; the full hierarchy trace is logged separately.
			throw new ClassNotFoundException(message, e1);
		}
		/** at this step, we have to check again the loaded class */
		if (isCheckValidity() && !verifyDefinedClass(classEntry)) {
			// Only classes rejected here are listed by getListErrorClasses; build failures are not
			// recorded.
			getHashErrorClasses().put(className, true);
			String message = "Class has not been created succesfully: "
					+ className;
			log.error(message);
			throw new ClassNotFoundException(message);
		}
		if (log.isTraceEnabled())
			LogHelper.exit(log, "findClass()");
		return classEntry;
	}

	/**
	 * Called directly from findClass(). Reads the class bytes from its jar,
	 * then defines and links the class.
	 */
	private Class<?> dynamicClassBuild(ClassInformation classInformation)
			throws IOException {

		if (log.isTraceEnabled())
			LogHelper.enter(log, "dynamicClassBuild()",
					classInformation.getPackagedName());
		/*
		 * Open the connection to the jar file Java May internally keep a cache
		 * of the jar, So we must not use cached version of jar file
		 */
		JarURLConnection jarURLConnection = (JarURLConnection) classInformation
				.getClassUrl().openConnection();
		// Without this, the JVM may hand back a cached JarFile, serving old bytes after a jar is
		// replaced and keeping the file open.
		jarURLConnection.setUseCaches(false);
		// This sets the default for later URLConnections as well, not only this one.
		jarURLConnection.setDefaultUseCaches(false);
		InputStream stream = jarURLConnection.getInputStream();
		byte[] classBytes = null;
		Class<?> classEntry = null;
		/**
		 * In case of error in defineClass, we dump a long log of the whole
		 * loading hierarchy
		 */
		if (getLoadLevel() == 0) {
			setLoadStackTrace(new StringBuilder());

			/**
			 * Set to false, it will set to true if anything weird happen during
			 * building classes hierarchy
			 */
			setErrorDuringLoadHierarchy(false);
		}

		incLoadLevel();

		getLoadStackTrace().append(
				"\n" + getLevelString().get(getLoadLevel())
						+ classInformation.getPackagedName());

		// The array is sized from the entry length the jar reports.
		int entrySize = jarURLConnection.getContentLength();
		classBytes = new byte[entrySize];
		int readSoFar = 0;

		while (true) {
			// Once the buffer is full, the requested length is 0, read returns 0 and the loop
			// ends. End of stream (-1) ends it too.
			int bytesRead = stream.read(classBytes, readSoFar, entrySize
					- readSoFar);
			/** While we can read bytes from the stream, we read the class */
			if (bytesRead > 0) {
				readSoFar += bytesRead;
			} else {
				/** When no more bytes to read, we break and build the class */
				break;
			}
		}

		/** class stream is now closed */
		stream.close();
		/** building the class from a bytes array */
		try {
			log.debug("Building the class from Jar using defineClass()");
			// This can re-enter this loader for the superclass and interfaces, raising loadLevel
			// further before it returns.
			classEntry = this.defineClass(classInformation.getPackagedName(),
					classBytes, 0, entrySize);

			log.debug("Linking the class using resolveClass()");
			this.resolveClass(classEntry);
		} catch (ClassFormatError e) {
			log.error(e.getMessage());
			getLoadStackTrace().append(
					"\n" + getLevelString().get(getLoadLevel())
							+ " => ClassFormatError");
			setErrorDuringLoadHierarchy(true);
			throw new IOException(e);
		} catch (ClassCircularityError e) {
			String message = String.format("ClassCircularityError due to [%s]",
					e.getMessage().replace('/', '.'));
			log.error(message);
			getLoadStackTrace().append(
					"\n" + getLevelString().get(getLoadLevel()) + " => "
							+ message);
			setErrorDuringLoadHierarchy(true);
			throw new IOException(message, e);
		} catch (NoClassDefFoundError e) {
			String message = String.format("NoClassDefFoundError for [%s]", e
					.getMessage().replace('/', '.'));
			log.error(message);
			getLoadStackTrace().append(
					"\n" + getLevelString().get(getLoadLevel()) + " => "
							+ message);
			setErrorDuringLoadHierarchy(true);
			throw new IOException(message, e);
		} catch (Exception t) {
			String message = String.format("Error: Cause: [%s] due to [%s]", t
					.getClass().getName(), t.getMessage().replace('/', '.'));
			log.error(message);
			getLoadStackTrace().append(
					"\n" + getLevelString().get(getLoadLevel()) + " => "
							+ message);
			setErrorDuringLoadHierarchy(true);
			throw new IOException(message, t);
		} finally {
			// Runs on success and failure alike, so the counter stays balanced. Back at level 0,
			// the whole accumulated tree is logged if any level failed.
			decLoadLevel();
			if (getLoadLevel() == 0) {
				if (isErrorDuringLoadHierarchy())
					log.error("Classes hierarchy building problem: "
							+ getLoadStackTrace().toString());
			}
		}

		if (log.isTraceEnabled())
			LogHelper.exit(log, "dynamicClassBuild()",
					classInformation.getPackagedName());
		return classEntry;
	}

	/**
	 * This method Define packages, (in the sense of JVM, not business rules)
	 * and add Manifest information.
	 */
	protected void definePackages() {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "definePackages()");
		for (PackageInformation packageInformation : getLoadedPackages()
				.values()) {
			try {
				// getPackage also asks ancestor loaders, so a package already known up the
				// hierarchy is not defined again here.
				Package pkg = getPackage(packageInformation.getRealPackage());
				if (pkg != null) {
					log.debug("Package already exist "
							+ packageInformation.getRealPackage());
				} else {
					log.debug("definePackage() for "
							+ packageInformation.toString());
					definePackage(packageInformation.getRealPackage(),
							packageInformation.getSpecTitle(),
							packageInformation.getSpecVersion(),
							packageInformation.getSpecVendor(),
							packageInformation.getImplTitle(),
							packageInformation.getImplVersion(),
							packageInformation.getImplVendor(),
							packageInformation.getSealBase());
				}
			} catch (IllegalArgumentException e) {
				log.debug("Problem while defining package"
						+ packageInformation.getRealPackage());
			}
		}

		if (log.isTraceEnabled())
			LogHelper.exit(log, "definePackages()");
	}

	/** Get Jar name for a given Class name */
	public String getJarName(String className) {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "getJarName()", className);
		// Returned when the class is not held by this loader.
		String toreturn = "Unknown";
		ClassInformation classInformation = this.getHashClasses()
				.get(className);
		if (classInformation != null) {
			toreturn = classInformation.getJarFile().getName();
		}
		if (log.isTraceEnabled())
			LogHelper.exit(log, "getJarName()", toreturn);
		return toreturn;
	}

	/** Return a String containing a list of all resources found in Classloader */
	public String dumpResources() {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "dumpResources()");
		StringBuilder buf = new StringBuilder();
		buf.append(Constants.GROUP_NAME_PREPEND.val()
				+ "Resources found in ClassLoader\n");
		for (Map.Entry<String, SetUrl> entry : getUcaClassDeclaration()
				.getHashResources().entrySet()) {
			buf.append(Constants.GROUP_NAME_PREPEND.val() + entry.getKey());
			buf.append("\n");
			for (URL url : entry.getValue().getSet()) {
				buf.append("\t" + url);
				buf.append("\n");
			}
		}
		if (log.isTraceEnabled())
			LogHelper.exit(log, "dumpResources()");
		return buf.toString();
	}

	/** Return a String containing a list of all class and packages */
	public String dumpClasses() {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "dumpClasses()");
		StringBuilder buf = new StringBuilder();
		buf.append(Constants.GROUP_NAME_PREPEND.val()
				+ "Packages found in ClassLoader\n");
		for (String pack : PackageViewer.dumpPackages(this.getPackages()))
			buf.append(pack + "\n");
		buf.append(Constants.GROUP_NAME_PREPEND.val()
				+ "Classes found in ClassLoader\n");
		for (String clazz : getListClasses()) {
			buf.append(clazz + "\n");
		}
		if (log.isTraceEnabled())
			LogHelper.exit(log, "dumpClasses()");
		return buf.toString();
	}

	/**
	 * Used only to dump a full class content into log file with all java
	 * elements
	 */
	public String dumpFullClass(String className) {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "dumpFullClass()", className);
		StringBuilder buf = new StringBuilder();
		ClassInformation classInformation = getHashClasses().get(className);
		try {
			// loadClass delegates to the parent first, so the dumped Class may come from another
			// loader while the jar name comes from this one.
			Class<?> c = this.loadClass(classInformation.getPackagedName());
			buf.append(ClassViewer.displayClass(c, classInformation
					.getJarFile().getName()));
		} catch (ClassNotFoundException e) {
			buf.append(String.format("ClassNotFound for [%s]\n", className));
		} catch (Exception e) {
			// Also reached when this loader holds no class of that name.
			buf.append(String.format("ClassNotFound for [%s]\n", className));
		}
		if (log.isTraceEnabled())
			LogHelper.exit(log, "dumpFullClass()");
		return buf.toString();
	}

	/**
	 * In this methods, we use getter of the constructed class using differents
	 * method to ensure consitency of this constructed class.
	 */
	protected boolean verifyDefinedClass(Class<?> classEntry) {
		boolean valid = false;
		if (classEntry.getDeclaredConstructors() != null)
			valid = true;
		if (classEntry.getConstructors() != null)
			valid = true;
		if (classEntry.getDeclaredClasses() != null)
			valid = true;
		if (classEntry.getDeclaredFields() != null)
			valid = true;
		if (classEntry.getDeclaredMethods() != null)
			valid = true;
		if (classEntry.getMethods() != null)
			valid = true;
		if (classEntry.getFields() != null)
			valid = true;
		if (classEntry.getDeclaredFields() != null)
			valid = true;
		return valid;
	}

	/** Returning a list of all Classes found in all Jar managed by this class */
	public String[] getListClasses() {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "getListClasses()");
		// The array is sized from the same map it is filled from, so every slot is set before
		// sorting.
		String[] list = new String[getHashClasses().size()];
		int i = 0;
		for (ClassInformation classInformation : getHashClasses().values()) {
			list[i] = classInformation.getPackagedName();
			i++;
		}
		// A fresh sorted copy on each call; callers may change it freely.
		Arrays.sort(list);
		if (log.isTraceEnabled())
			LogHelper.exit(log, "getListClasses()");
		return list;
	}

	/**
	 * Returning a list of all Class names that contained error during loading
	 */
	public String[] getListErrorClasses() {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "getListErrorClasses()");
		String[] list = new String[getHashErrorClasses().size()];
		int i = 0;
		for (String errorClass : getHashErrorClasses().keySet()) {
			list[i] = errorClass;
			i++;
		}
		Arrays.sort(list);
		if (log.isTraceEnabled())
			LogHelper.exit(log, "getListErrorClasses()");
		return list;
	}

	/** Returning a list of all Resources names no found */
	public String[] getListErrorResources() {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "getListErrorResources()");
		String[] list = new String[getHashErrorResources().size()];
		int i = 0;
		for (String errorResource : getHashErrorResources().keySet()) {
			list[i] = errorResource;
			i++;
		}
		Arrays.sort(list);
		if (log.isTraceEnabled())
			LogHelper.exit(log, "getListErrorResources()");
		return list;
	}

	/** Returning a String containing information about a given class */
	public String getClassInfo(String className) {
		StringBuilder toReturn = new StringBuilder();
		ClassInformation classInformation = this.getHashClasses()
				.get(className);
		if (classInformation != null) {
			toReturn.append(Constants.GROUP_NAME_PREPEND.val()
					+ getClass().getSimpleName() + "\n");
			toReturn.append(classInformation.toString());
		} else {
			toReturn.append("No class found in this classloader\n");
		}
		return toReturn.toString();
	}

	/** Returning a String containing information about a given resource */
	public String getResourceInfo(String resource) {
		StringBuilder toReturn = new StringBuilder();
		SetUrl setUrl = getUcaClassDeclaration().getHashResources()
				.get(resource);
		if (setUrl != null) {
			toReturn.append(Constants.GROUP_NAME_PREPEND.val()
					+ getClass().getSimpleName() + "\n");
			for (URL url : setUrl.getSet()) {
				toReturn.append(url.toString() + "\n");
			}
		}
		if (setUrl == null) {
			toReturn.append("No resource found in this ClassLoader\n");
		}
		return toReturn.toString();
	}

	/**
	 * Returning a String containing information about a given class on all
	 * hierarchy
	 */
	public String getClassInfoAllHierarchy(String className) {
		StringBuilder toReturn = new StringBuilder();
		Class<?> theClass = null;
		try {
			// Searches parents first, then this loader; a miss leaves theClass null and yields the
			// fallback text.
			theClass = loadClass(className);
			if (theClass != null) {
				toReturn.append(Constants.GROUP_NAME_PREPEND.val()
						+ "All Classloaders" + "\n");
				toReturn.append(theClass.getName());
			}
		} catch (ClassNotFoundException e) {
		}

		if (theClass == null) {
			toReturn.append("No class found in all CL hierarchy\n");
		}
		return toReturn.toString();
	}

	/**
	 * Returning a String containing information about a given resource on all
	 * hierarchy
	 */
	public String getResourceInfoAllHierarchy(String resource) {
		StringBuilder toReturn = new StringBuilder();
		Enumeration<URL> en = null;
		try {
			// Covers parents and this loader; no match, or a dropped IOException, leaves the text
			// empty.
			en = getResources(resource);
			if (en.hasMoreElements()) {
				toReturn.append(Constants.GROUP_NAME_PREPEND.val()
						+ "All Classloaders" + "\n");
				while (en.hasMoreElements()) {
					URL url = en.nextElement();
					toReturn.append(url.toString() + "\n");
				}
			}
		} catch (IOException e) {
		}
		if (toReturn.length() == 0) {
			toReturn.append("No resource found in all CL hierarchy\n");
		}
		return toReturn.toString();
	}

	/** Getters */
	protected Map<String, ClassInformation> getHashClasses() {
		return this.ucaClassDeclaration.getHashClasses();
	}

	private Map<String, PackageInformation> getLoadedPackages() {
		return this.ucaClassDeclaration.getLoadedPackages();
	}

	protected Map<String, Boolean> getHashErrorClasses() {
		return hashErrorClasses;
	}

	protected Map<String, Boolean> getHashErrorResources() {
		return hashErrorResources;
	}

	@Override
	public int getTotalLoadedClasses() {
		return getHashClasses().size();
	}

	@Override
	public int getTotalLoadedPackages() {
		return getLoadedPackages().size();
	}

	@Override
	public int getTotalErrorClasses() {
		return getHashErrorClasses().size();
	}

	public UcaClassDeclaration getUcaClassDeclaration() {
		return this.ucaClassDeclaration;
	}

	@Override
	public String[] getListFullPackages() {
		return PackageViewer.dumpPackages(getPackages());
	}

	@Override
	public String[] getListValuePackPackages() {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "getListValuePackPackages()");
		// Holds package names from this loader's jars only; getListFullPackages also includes
		// packages seen through parents.
		String[] list = new String[getLoadedPackages().size()];
		int i = 0;
		for (PackageInformation packageInformation : getLoadedPackages()
				.values()) {
			list[i] = packageInformation.getRealPackage();
			i++;
		}
		Arrays.sort(list);
		if (log.isTraceEnabled())
			LogHelper.exit(log, "getListValuePackPackages()");
		return list;
	}

	@Override
	public String[] getListJarFiles() {
		if (log.isTraceEnabled())
			LogHelper.enter(log, "getListJarFiles()");
		// Holds file names only, without directories, so two jars with the same name in different
		// directories show up twice.
		String[] list = new String[ucaClassDeclaration.getJarFiles().length];
		int i = 0;
		for (File jarFile : ucaClassDeclaration.getJarFiles()) {
			list[i] = jarFile.getName();
			i++;
		}
		Arrays.sort(list);
		if (log.isTraceEnabled())
			LogHelper.exit(log, "getListJarFiles()");
		return list;
	}

	protected boolean isCheckValidity() {
		return checkValidity;
	}

	protected void setCheckValidity(boolean checkValidity) {
		this.checkValidity = checkValidity;
	}

	private int getLoadLevel() {
		return loadLevel;
	}

	private void incLoadLevel() {
		this.loadLevel++;
	}

	private void decLoadLevel() {
		this.loadLevel--;
	}

	private StringBuilder getLoadStackTrace() {
		return loadStackTrace;
	}

	private void setLoadStackTrace(StringBuilder loadStackTrace) {
		this.loadStackTrace = loadStackTrace;
	}

	private LevelString getLevelString() {
		return levelString;
	}

	private boolean isErrorDuringLoadHierarchy() {
		return errorDuringLoadHierarchy;
	}

	private void setErrorDuringLoadHierarchy(boolean errorDuringLoadHierarchy) {
		this.errorDuringLoadHierarchy = errorDuringLoadHierarchy;
	}
}
