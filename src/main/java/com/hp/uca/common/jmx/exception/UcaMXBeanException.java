/*
 * Exception type for the JMX MXBean layer; it adds nothing of its own and passes message and cause
 * straight to UcaException's matching constructors.
 */
package com.hp.uca.common.jmx.exception;

import com.hp.uca.common.exception.UcaException;

public class UcaMXBeanException extends UcaException
{

	private static final long serialVersionUID = -6806756156291718252L;

	public UcaMXBeanException ()
	{
	    super();
	}

	public UcaMXBeanException (String message)
	{
	    super (message);
	}

	public UcaMXBeanException (Throwable cause)
	{
	    super (cause);
	}

	public UcaMXBeanException (String message, Throwable cause)
	{
	    super (message, cause);
	}


}
