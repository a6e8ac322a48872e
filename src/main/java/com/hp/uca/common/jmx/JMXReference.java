/*
 * Lists the three JMX reference names offered to callers.
 */
package com.hp.uca.common.jmx;

public enum JMXReference {
	Properties_uca_ebc,
	MainClassLoader,
	Properties_Application
}
