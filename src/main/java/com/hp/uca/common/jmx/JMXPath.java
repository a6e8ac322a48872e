/*
 * Holds the single JMX path constant offered to callers.
 */
package com.hp.uca.common.jmx;

public enum JMXPath {
	uca_ebc
}
