package com.hp.uca.common.retry.exception;

import com.hp.uca.common.exception.UcaException;

/**
 * Thrown by RetryMechanism when a user cancel is seen before a sleep slice; the interrupted wait
 * does not advance the retry counter or the backoff factor.
 */
public class CanceledByUserException extends UcaException  {
    /**
     * Serial Version UID.
     */
	private static final long serialVersionUID = 1748954532467260589L;

	/**
     * CanceledByUserException constructor.
     */
    public CanceledByUserException() {
        super();
    }

    /**
     * CanceledByUserException constructor.
     * @param message the exception message
     */
    public CanceledByUserException(String message) {
       super(message);
    }

    /**
     * CanceledByUserException constructor.
     * @param cause the exception cause
     */
    public CanceledByUserException(Throwable cause) {
        super(cause);
    }

    /**
     * CanceledByUserException constructor.
     * @param message the exception message
     * @param cause the exception cause
     */
    public CanceledByUserException(String message, Throwable cause) {
       super(message, cause);
    }
	
}
