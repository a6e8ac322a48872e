package com.hp.uca.common.exception;

/**
 * Generic checked exception thrown by UCA components.
 */
public class UcaException extends Exception {
	
	/**
	 *  ID of the serial version of this class 
	 */
	private static final long serialVersionUID = 2167321141295865802L;

	public UcaException() {
		super();
	}

	public UcaException(String message) {
		super(message);
	}

	/**
	 * Throwable sets the message to cause.toString() when only a cause is given.
	 */
	public UcaException(Throwable cause) {
		super(cause);
	}
	
	public UcaException(String message, Throwable cause) {
		super (message, cause);
	}

	
	
}
