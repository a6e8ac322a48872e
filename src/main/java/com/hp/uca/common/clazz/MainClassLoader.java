package com.hp.uca.common.clazz;

import com.hp.uca.common.clazz.exception.ClassLoaderException;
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
 * A UcaClassLoaderBase that also registers itself as an MXBean once the base constructor has
 * finished.
 */
public class MainClassLoader
    extends UcaClassLoaderBase {

    /** Trace Log (slf4j). */
    private static final Logger log = LoggerFactory.getLogger(MainClassLoader.class);
    
    /**
     * Constructor to accept a PathFile name (Must reference only JAR files).
     * 
     * @param libPathStr
     *            The Path File for UCA classes
     * @param applicationClassLoader
     *            The application ClassLoader to use
     * @exception ClassLoaderException
     */
    public MainClassLoader(String libPathStr, ClassLoader applicationClassLoader) throws ClassLoaderException {
        super(libPathStr, applicationClassLoader);
        // Registration comes after super() so the bean is exposed only for a fully built loader. A
        // ClassLoaderException from the base means no registration is attempted.
        registerMXBean();
    }

    /**
     * Constructor from library Path file object.
     * 
     * @param jarFile
     *            The JarFile to use
     * @param applicationClassLoader
     *            The application ClassLoader to use
     * @exception ClassLoaderException
     */
    public MainClassLoader(File jarFile, ClassLoader applicationClassLoader) throws ClassLoaderException {
        super(jarFile, applicationClassLoader);
        registerMXBean();
    }
    
    /**
     * Every instance builds the same ObjectName from JMXPath.uca_ebc and
     * JMXReference.MainClassLoader. A UcaMXBeanException is only logged, so construction still
     * succeeds.
     */
    private void registerMXBean() {
        // Register MX Bean
        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "registerMXBean()");
        }
        
        try {
            ObjectName objectName = MBeanRegister.buildObjectname(log, JMXPath.uca_ebc.toString(), null, null, JMXReference.MainClassLoader.toString());
            MBeanRegister.registerObject(log, this, objectName);
        } catch (UcaMXBeanException e) {
            // Registration failure is logged only
            log.error("MXBean register failed", e);
        }
        
        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "registerMXBean()");
        }
    }
}
