/*
 * Holds a per-thread valuepack name for log output; get returns an empty string when the current
 * thread has none set, or after unset.
 */
package com.hp.uca.common.log;

public class UcaLogThreadLocal
{
	public static final ThreadLocal<String> userThreadLocal = new ThreadLocal<String>();
 
    public static void set(String valuepackName)
    {
	userThreadLocal.set(valuepackName);
    }
 
    public static void unset()
    {
	userThreadLocal.remove();
    }
 
    public static String get()
    {
    	final String vpname = userThreadLocal.get();
    	return vpname == null ? "" : vpname;
    }
}
