package com.hp.uca.common.clazz;

import com.hp.uca.common.misc.Constants;
import com.hp.uca.common.trace.LogHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClassViewer utility.
 * <p>
 * <ul>
 * <li>Dump Class content (constructors, methods, interfaces)</li>
 * </ul>
 * <p>
 * 
 */

public class ClassViewer {
	private static final String CONST_TITLE_FORMAT = "Constructors for [%s]\n";

	private static final String METHOD_TITLE_FORMAT = "Methods of [%s]\n";

	private static final String METHOD_FORMAT = "Method #%s\t%s\n";

	private static final String INTERFACE_TITLE_FORMAT = "Interfaces of [%s]\n";

	private static final String INTERFACE_FORMAT = "Interface #%s\t%s\n";

	private static final String CLASS_DESC_FORMAT = "Class Description [%s]\n";

	/** Trace Log (slf4j). */
	private static final Logger log = LoggerFactory.getLogger(ClassViewer.class);

	/**
	 * Display class description.
	 * 
	 * @param myClass
	 *            the Class to display
	 * @param jarFile
	 *            the path of JarFile where the class is stored (optional)
	 * @return String the class description
	 */
	public static String displayClass(Class<?> myClass, String jarFile) {

		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "displayClass()");
		}

		// The whole description is built in one buffer and returned as a single string; nothing is
		// written to the log here.
		StringBuilder buf = new StringBuilder();
		buf.append(Constants.GROUP_SEPARATOR.val());

		// An exception at any step stops the description at that point. Its message is appended
		// and the closing separator is left out.
		try {
			buf.append(Constants.GROUP_NAME_PREPEND.val()
					+ String.format(CLASS_DESC_FORMAT, myClass.getName()));

			// The jar path is optional. With null, as passed by the one-argument overload, the
			// JarFile line is omitted.
			if (jarFile != null) {
				buf.append(String.format("JarFile: [%s]\n", jarFile));
			}

			// Package info
			buf.append("Class package: " + myClass.getPackage().getName() + "\n");
			// Hashcode
			buf.append("Class code: " + myClass.hashCode() + "\n");
			// ClassLoader infos
			buf.append("ClassLoader: " + myClass.getClassLoader() + "\n");
            
			// Constructors
			buf.append(displayConstructors(myClass));

			// Methods
			buf.append(displayMethods(myClass));

			// Interfaces
			buf.append(displayInterfaces(myClass));

			// Reached only if every section above completed without an exception.
			buf.append(Constants.GROUP_SEPARATOR.val());

		} catch (Exception e) {
			buf.append("Problem while displaying class: " + e.getMessage());
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "displayClass()");
		}

		return buf.toString();
	}

	/**
	 * Display class description.
	 * 
	 * @param myClass
	 *            the Class to display
	 * @return String the class description
	 */
	public static String displayClass(Class<?> myClass) {
		return displayClass(myClass, null);
	}

	/**
	 * Display Constructors of class.
	 * 
	 * @param myClass
	 *            the Class to display
	 * @return String the class constructors
	 */
	private static String displayConstructors(Class<?> myClass) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "displayConstructors()");
		}

		StringBuilder buf = new StringBuilder();
		buf.append(Constants.GROUP_ALT1_SEPARATOR.val());
		buf.append(Constants.GROUP_ALT1_NAME_PREPEND.val()
				+ String.format(CONST_TITLE_FORMAT, myClass.getName()));

		// Each helper catches its own exceptions. A failure in one section keeps that section's
		// title in the output, and the next section still runs.
		try {
			// Declared constructors include non-public ones but none inherited. Numbering starts
			// at 0 and follows the array returned by reflection, whose order is unspecified.
			Constructor<?>[] ctorlist = myClass.getDeclaredConstructors();
			for (int i = 0; i < ctorlist.length; i++) {
				Constructor<?> constructor = ctorlist[i];

				buf.append(Constants.GROUP_ALT2_NAME_PREPEND.val()
						+ String.format("Constructor #%s [%s]\n", i, constructor.getName()));

				// Declarer
				buf.append(String.format("Declaring Class\t[%s]\n", constructor
						.getDeclaringClass()));

				// Parameters
				Class<?>[] paramTypes = constructor.getParameterTypes();
				for (int j = 0; j < paramTypes.length; j++) {
					buf.append(String.format("Param #%s\t[%s]\n", j,
							paramTypes[j]));
				}

				// Exceptions
				Class<?>[] exceptionTypes = constructor.getExceptionTypes();
				for (int j = 0; j < exceptionTypes.length; j++) {
					buf.append(String.format("Excep #%s\t[%s]\n", j,
							exceptionTypes[j]));
				}
			}
		} catch (Exception e) {
			buf.append("Problem while getting constructors: " + e.getMessage());
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "displayConstructors()");
		}

		return buf.toString();
	}

	/**
	 * Display Methods of a class.
	 * 
	 * @param myClass
	 *            the Class to display
	 * @return String the class methods
	 */
	private static String displayMethods(Class<?> myClass) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "displayMethods()");
		}

		StringBuilder buf = new StringBuilder();
		buf.append(Constants.GROUP_ALT1_SEPARATOR.val());
		buf.append(Constants.GROUP_ALT1_NAME_PREPEND.val()
				+ String.format(METHOD_TITLE_FORMAT, myClass.getName()));

		try {
			// Declared methods include private ones and exclude inherited ones; their order is
			// unspecified.
			Method[] methods = myClass.getDeclaredMethods();

			for (int i = 0; i < methods.length; i++) {
				buf.append(String.format(METHOD_FORMAT, i, methods[i]
						.toString()));
			}
		} catch (Exception e) {
			buf.append("Problem while getting methods: " + e.getMessage());
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "displayMethods()");
		}

		return buf.toString();
	}

	/**
	 * Display Interfaces of a class.
	 * 
	 * @param myClass
	 *            the Class to display
	 * @return String the class interfaces names
	 */
	private static String displayInterfaces(Class<?> myClass) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "displayInterfaces()");
		}

		StringBuilder buf = new StringBuilder();
		buf.append(Constants.GROUP_ALT1_SEPARATOR.val());
		buf.append(Constants.GROUP_ALT1_NAME_PREPEND.val()
				+ String.format(INTERFACE_TITLE_FORMAT, myClass.getName()));

		try {
			// Only interfaces the class names directly, in declaration order; interfaces
			// implemented by superclasses are not listed.
			Class<?>[] interfaces = myClass.getInterfaces();

			for (int i = 0; i < interfaces.length; i++) {
				buf.append(String.format(INTERFACE_FORMAT, i, interfaces[i]
						.getName()));
			}
		} catch (Exception e) {
			buf.append("Problem while getting interfaces: " + e.getMessage());
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "displayInterfaces()");
		}

		return buf.toString();
	}
}
