package com.hp.uca.common.properties.exception;

import com.hp.uca.common.exception.UcaException;

/**
 * Thrown when a .properties file can be found neither in the given directory
 * nor in the classpath, or cannot be loaded.
 */
public class ResourcePropertyException extends UcaException {

	/**
	 *  ID of the serial version of this class
	 */
	private static final long serialVersionUID = 6385147210364559832L;

	/**
	 * @param message the exception message
	 */
	public ResourcePropertyException(String message) {
		super(message);
	}

	/**
	 * @param message the exception message
	 * @param cause the exception cause
	 */
	public ResourcePropertyException(String message, Throwable cause) {
		super(message, cause);
	}
}
