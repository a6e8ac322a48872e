/*
 * Bootstraps the application. main builds a UcaLauncher, and its constructor does all the work: it
 * installs a MainClassLoader over the lib directory as the thread's context class loader, then
 * declares classes from the configuration, schemas and external lib directories. It then loads the
 * class named by args[0] through that loader and invokes that class's no-argument start() method.
 * No instance state is used once the constructor returns.
 */
package com.hp.uca.common.launch;

import com.hp.uca.common.clazz.MainClassLoader;
import com.hp.uca.common.clazz.exception.ClassLoaderException;
import com.hp.uca.common.file.FileUtils;
import com.hp.uca.common.properties.RootDirectory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.LoggerFactory;

public class UcaLauncher
{
	/**
	 * Must stay equal to the length of partypes, because invoke checks the argument count against
	 * start()'s parameter list.
	 */
	private static final int NB_CALLBACK_ARGUMENTS = 0;
	
	
	private MainClassLoader mainClassLoader;
	
	
    public UcaLauncher (String[] args ) throws ClassLoaderException, ClassNotFoundException ,InstantiationException, IllegalAccessException, SecurityException,NoSuchMethodException, IllegalArgumentException, InvocationTargetException
    {
        LoggerFactory.getLogger(UcaLauncher.class);
        
        Class<?> partypes[] = new Class[0];

        this.mainClassLoader = new MainClassLoader(RootDirectory.getInstance().getLibDirectory(), Thread.currentThread().getContextClassLoader());
        // Set before any class is declared or loaded, so code reached from start() that asks for
        // the context class loader gets mainClassLoader.
        Thread.currentThread().setContextClassLoader(mainClassLoader);
        this.mainClassLoader.getUcaClassDeclaration().declareClasses(RootDirectory.getInstance().getConfigurationDirectory());
        this.mainClassLoader.getUcaClassDeclaration().declareClasses(RootDirectory.getInstance().getSchemasDirectory());
        String externalLibDirectory = RootDirectory.getInstance().getExternalLibDirectory();
        FileUtils.createDirectoryIfItDoesntExist(externalLibDirectory);
        this.mainClassLoader.getUcaClassDeclaration().declareClasses(externalLibDirectory);
        
        // args[0] names the bootstrap class whose static start() method is invoked
        Class<?> myBoostrapClass = mainClassLoader.loadClass(args[0]);
        
        Method theStartMethod = myBoostrapClass.getMethod("start",partypes);
        Object[] passedArgs = new Object[NB_CALLBACK_ARGUMENTS];
        // A null target only works for a static start(); for an instance method invoke would throw
        // NullPointerException.
        theStartMethod.invoke(null, passedArgs);
    }
     
    public static void main(String[] args)
    {
	try
	{
	    // An exception thrown by start() arrives wrapped in InvocationTargetException and is
	    // printed; a missing args[0] and other unlisted runtime failures escape main.
	    new UcaLauncher(args );
	}
	catch (SecurityException e)
	{
	    e.printStackTrace();
	}
	catch (IllegalArgumentException e)
	{
	    e.printStackTrace();
	}
	catch (NoSuchMethodException e)
	{
	    e.printStackTrace();
	}
	catch (InvocationTargetException e)
	{
	    e.printStackTrace();
	}
	catch (InstantiationException e)
	{
	    e.printStackTrace();
	}
	catch (IllegalAccessException e)
	{
	    e.printStackTrace();
	}
	catch (ClassLoaderException e)
    {
        e.printStackTrace();
    }
	catch (ClassNotFoundException e)
    {
        e.printStackTrace();
    }
        
    }

}
