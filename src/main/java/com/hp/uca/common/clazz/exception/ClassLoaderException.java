package com.hp.uca.common.clazz.exception;

import com.hp.uca.common.exception.UcaException;

/**
 * Thrown when the UCA class loaders cannot declare their classes: a path of Jar
 * files that is not a directory, or a Jar file that cannot be read.
 */
public class ClassLoaderException extends UcaException {

	/**
	 *  ID of the serial version of this class
	 */
	private static final long serialVersionUID = 4410257683716924582L;

	/**
	 * @param message the exception message
	 */
	public ClassLoaderException(String message) {
		super(message);
	}

	/**
	 * @param message the exception message
	 * @param cause the exception cause
	 */
	public ClassLoaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
