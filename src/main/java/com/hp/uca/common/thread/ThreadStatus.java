package com.hp.uca.common.thread;

/**
 * 
 * The ThreadStatus is an enum to map all the thread status
 * 
 * 
 */
public enum ThreadStatus {

	/** Thread starting */
	Starting,
	/** Thread running */
	Running,
	/** Thread requested to stop */
	CancelRequested,
	/** Thread if free at the moment but a synchronisation of data is going on */
	ResyncOnGoing,
	/** Impacted so some degraded work */
	Failover,
	/** Degraded to some impacted work */
	Degraded,
	/** Has detected an error and is not working as normal */
	Error,
	/** Thread is stopping */
	Stopping,
	/** Thread stopped -> terminate soon */
	Stopped;
}
