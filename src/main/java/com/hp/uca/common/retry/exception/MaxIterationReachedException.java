package com.hp.uca.common.retry.exception;

import com.hp.uca.common.exception.UcaException;

/**
 * Thrown by RetryMechanism.sleep() before waiting once the iteration count exceeds the maximum;
 * every later call throws again until reset() or resetTimer() sets the count back to zero.
 */
public class MaxIterationReachedException extends UcaException  {
    /**
     * Serial Version UID.
     */
	private static final long serialVersionUID = -4671446282635237694L;

	/**
     * MaxIterationReachedException constructor.
     */
    public MaxIterationReachedException() {
        super();
    }

    /**
     * MaxIterationReachedException constructor.
     * @param message the exception message
     */
    public MaxIterationReachedException(String message) {
       super(message);
    }

    /**
     * MaxIterationReachedException constructor.
     * @param cause the exception cause
     */
    public MaxIterationReachedException(Throwable cause) {
        super(cause);
    }

    /**
     * MaxIterationReachedException constructor.
     * @param message the exception message
     * @param cause the exception cause
     */
    public MaxIterationReachedException(String message, Throwable cause) {
       super(message, cause);
    }
	
}
