/*
 * Stand-in for the application that UcaLauncher starts, which lies outside this project.
 * Its static start() prints the class loader that loaded it and what that loader declares,
 * read through the loader's own calls.
 */
package stubs;

import com.hp.uca.common.clazz.UcaClassLoaderBase;

import java.util.Arrays;

public class StandInApplication {

	public static void start() {
		UcaClassLoaderBase loader = (UcaClassLoaderBase) StandInApplication.class.getClassLoader();
		System.out.println("Started by: " + loader.getClass().getName());
		System.out.println("Jar files: " + Arrays.toString(loader.getListJarFiles()));
		System.out.println("Loaded from: " + loader.getJarName(StandInApplication.class.getName()));
		System.out.println("Packages: " + Arrays.toString(loader.getListValuePackPackages()));
	}
}
