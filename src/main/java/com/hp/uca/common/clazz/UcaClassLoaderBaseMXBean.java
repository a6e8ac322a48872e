/*
 * Declares the inspection operations UcaClassLoaderBase exposes: counts, sorted name lists and
 * text dumps of its classes, packages, jars and resources, plus lookups in this loader alone or
 * across its parent hierarchy.
 */
package com.hp.uca.common.clazz;

public interface UcaClassLoaderBaseMXBean {
	public String dumpClasses();

	public String dumpResources();

	public int getTotalLoadedClasses();

	public int getTotalErrorClasses();

	public int getTotalLoadedPackages();

	public String[] getListClasses();

	public String[] getListErrorClasses();

	public String[] getListErrorResources();

	public String[] getListFullPackages();

	public String[] getListValuePackPackages();

	public String[] getListJarFiles();

	/**
	 * The implementation calls loadClass, so this can define the class as a side effect.
	 */
	public String dumpFullClass(String className);

	public String getResourceInfo(String resource);

	public String getResourceInfoAllHierarchy(String resource);

	public String getClassInfo(String className);

	public String getClassInfoAllHierarchy(String className);
}
