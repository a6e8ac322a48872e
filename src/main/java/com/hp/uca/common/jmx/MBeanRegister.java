package com.hp.uca.common.jmx;

import com.hp.uca.common.jmx.exception.UcaMXBeanException;
import com.hp.uca.common.trace.LogHelper;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBeanRegister {
	/**
	 * Constant string to build JMX name string separator (,)
	 */
	private static final String JMX_COLON_SEPARATOR = ",";

	/**
	 * Constant string to build JMX name string root separator (:)
	 */
	private static final String JMX_ROOT_SEPARATOR = ":";

	/**
	 * Constant string to build JMX name string name separator (name=)
	 */
	private static final String JMX_NAME_SEPARATOR = "name=";

	/**
	 * Constant string to build JMX name string side separator (side=)
	 */
	private static final String JMX_SIDE_SEPARATOR = "side=";

	/**
	 * Error message for mbean NOT registered
	 * @see #unregisterObject(MBeanServer, Logger, ObjectName)
	 */
	private static final String INSTANCE_NOT_FOUND = "Instance not found: ";

	/**
	 * Constant string to build JMX name string type separator (type=)
	 */
	private static final String JMX_TYPE_SEPARATOR = "type=";

	/**
	 * Error message for an invalid mbean name
	 */
	private static final String INVALID_NAME = "Invalid name: ";

	/**
	 * Error message when mbean already registered
	 * @see #registerObject(MBeanServer, Logger, Object, ObjectName)
	 */
	private static final String INSTANCE_ALREADY_EXIST = "Instance already exist: ";

	/**
	 * Constant string to build JMX name string standard error start 
	 */
	private static final String ERROR_CREATING = "Error creating: ";

	/**
	 * Slf4j logger for this class
	 **/
	private static final Logger log = LoggerFactory.getLogger(MBeanRegister.class);

	public MBeanRegister() {
		super();
	}

	public static void registerObject(Logger log, Object objectToRegister, ObjectName mbeanName) throws UcaMXBeanException {
		if (log.isTraceEnabled()) {
			// Trace gating uses the caller's logger, while enter and exit lines go to this class's
			// logger.
			LogHelper.enter(MBeanRegister.log, "registerObject(Log, Object, ObjectName)", mbeanName.getCanonicalName());
		}
				
		// Registers on the JVM-wide platform MBean server.
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		registerObject(mbs, log, objectToRegister, mbeanName);
		
		if (log.isTraceEnabled()) {
			LogHelper.exit(MBeanRegister.log, "registerObject(Log, Object, ObjectName)");
		}
	}

	public static void registerObject(MBeanServer mbs, Logger log, Object objectToRegister, ObjectName mbeanName) throws UcaMXBeanException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(MBeanRegister.log, "registerObject(MBeanServer, Logger, Object, ObjectName)", mbeanName.getCanonicalName());
		}

		try {
			// Non-compliant beans and registration failures are logged and rethrown wrapped in
			// UcaMXBeanException.
			mbs.registerMBean(objectToRegister, mbeanName);
		} catch (NotCompliantMBeanException e) {
			LogHelper.logErrorDebug(log, ERROR_CREATING, e);
			throw new UcaMXBeanException(e);
		} catch (MBeanRegistrationException e) {
			LogHelper.logErrorDebug(log, ERROR_CREATING, e);
			throw new UcaMXBeanException(e);
		} catch (InstanceAlreadyExistsException e) {
			// An existing registration under the same name is replaced: it is unregistered and
			// registration is retried. If the unregister fails, its UcaMXBeanException propagates.
			log.warn(INSTANCE_ALREADY_EXIST + mbeanName.getCanonicalName());
			unregisterObject(mbs, log, mbeanName);
			registerObject(mbs, log, objectToRegister, mbeanName);
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(MBeanRegister.log, "registerObject(MBeanServer, Logger, Object, ObjectName)");
		}
	}

	/**
	 * Delete the current registered Mbeans into mBeanServer
	 * 
	 * @param mbs
	 *            The MBeanServer to unregister, outputs a
	 *            javax.management.InstanceNotFoundException exception if the
	 *            instance does not exist in mBeanServer
	 * @param log
	 *            The logger for report exception
	 */
	public static void unregisterObject(MBeanServer mbs, Logger log, ObjectName mbeanName) throws UcaMXBeanException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(MBeanRegister.log, "unregisterObject(MBeanServer, Logger, ObjectName)", mbeanName.getCanonicalName());
		}

		try {
			mbs.unregisterMBean(mbeanName);
		} catch (InstanceNotFoundException e) {
			// A missing instance is only a warning in the log but still reaches the caller as
			// UcaMXBeanException.
			log.warn(INSTANCE_NOT_FOUND + mbeanName.getCanonicalName());
			throw new UcaMXBeanException(e);
		} catch (MBeanRegistrationException e) {
			LogHelper.logErrorDebug(log, ERROR_CREATING, e);
			throw new UcaMXBeanException(e);
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(MBeanRegister.log, "unregisterObject(MBeanServer, Logger, ObjectName)");
		}
	}


	public static ObjectName buildObjectname(Logger log, String root, String type, String side, String name) throws UcaMXBeanException {
		if (log.isTraceEnabled()) {
			LogHelper.enter(MBeanRegister.log, "buildObjectname()", name);
		}
		ObjectName mbeanName = null;

		// Root is mandatory, while type, side and name are each optional.
		if (root == null) {
			UcaMXBeanException e = new UcaMXBeanException(INVALID_NAME + " JMX root is null");
			LogHelper.logErrorDebug(log, INVALID_NAME, e);
			throw e;
		}
		StringBuilder buf = new StringBuilder();

		boolean needColon = false;

		buf.append(root);
		buf.append(JMX_ROOT_SEPARATOR);

		// Keys are added in the order type, side, name, joined by commas. Example: root "uca",
		// type "T", side null and name "N" give "uca:type=T,name=N".
		if (type != null) {
			// make sure we start with colon but not end with one
			buf.append(JMX_TYPE_SEPARATOR);
			buf.append(type);
			needColon = true;
		}
		if (side != null) {
			// make sure we start with colon but not end with one
			if (needColon)
				buf.append(JMX_COLON_SEPARATOR);
			buf.append(JMX_SIDE_SEPARATOR);
			buf.append(side);
			needColon = true;

		}
		if (name != null) {
			// make sure we start with colon but not end with one
			if (needColon)
				buf.append(JMX_COLON_SEPARATOR);
			buf.append(JMX_NAME_SEPARATOR);
			// Values are appended unquoted, so a comma, equals sign or colon in them breaks or
			// changes the name.
			buf.append(name);

		}

		try {
			// If type, side and name are all null, the string has no key property, which
			// ObjectName rejects as malformed.
			mbeanName = new ObjectName(buf.toString());
		} catch (MalformedObjectNameException e) {
			LogHelper.logErrorDebug(log, INVALID_NAME, e);
			throw new UcaMXBeanException(e);
		}
		
		if (log.isTraceEnabled()) {
			LogHelper.exit(MBeanRegister.log, "buildObjectname()");
		}
		
		return mbeanName;
	}

}
