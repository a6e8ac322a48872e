package com.hp.uca.common.properties.exception;

import com.hp.uca.common.exception.UcaException;

/**
 * Thrown when an XML configuration file or its schema cannot be read, validated
 * or written.
 */
public class ConfigurationFileException extends UcaException {

	/**
	 *  ID of the serial version of this class
	 */
	private static final long serialVersionUID = -2319542436128376417L;

	/**
	 * @param cause the exception cause
	 */
	public ConfigurationFileException(Throwable cause) {
		super(cause);
	}
}
