package com.hp.uca.common.thread;

import com.hp.uca.common.selfmanagement.SelfManagementStatus;
import com.hp.uca.common.statistics.PerformanceStatistics;
import com.hp.uca.common.trace.LogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MonitoredThread class extends Thread and is to be used as a single place where status of a thread can be defined
 * and retrieved.
 * 
 * 
 */
public class MonitoredThread extends Thread {
	static final Logger log = LoggerFactory.getLogger(MonitoredThread.class);
	private static final String UCA_THREAD = "UcaThread";
	/**
	 * Every constructor sets the entity, either to the thread id or to "UcaThread" when no id is
	 * given.
	 */
	private SelfManagementStatus selfManagementStatus = new SelfManagementStatus();
	/**
	 * This default instance is replaced when a constructor receives statistics; a null argument is
	 * stored as is, and getStatistics then returns null.
	 */
	private PerformanceStatistics statistics = new PerformanceStatistics();

	/**
	 * Default constructor
	 */
	public MonitoredThread() {
		super();
		// Guarding with isTraceEnabled skips the LogHelper call when trace is off; LogHelper
		// checks the level again itself.
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "MonitoredThread()");
		}
		selfManagementStatus.setEntity(UCA_THREAD);
		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "MonitoredThread()");
		}
	}

	/**
	 * Constructor with the thread name
	 * 
	 * @param threadId
	 *            String ID of the thread
	 */
	public MonitoredThread(String threadId) {
		super(threadId);
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "MonitoredThread(String)");
		}
		selfManagementStatus.setEntity(threadId);
		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "MonitoredThread(String)");
		}
	}

	/**
	 * Constructor with an existing performance statistics structure
	 * 
	 * @param statistics
	 *            PerformanceStatistics of the thread to be used
	 */
	public MonitoredThread(PerformanceStatistics statistics) {
		super();
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "MonitoredThread(PerformanceStatistics)");
		}
		selfManagementStatus.setEntity(UCA_THREAD);
		this.statistics = statistics;
		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "MonitoredThread(PerformanceStatistics)");
		}
	}

	/**
	 * Constructor with the thread name and an existing performance statistics structure
	 * 
	 * @param threadId
	 *            String ID of the thread
	 * @param statistics
	 *            PerformanceStatistics of the thread to be used
	 */
	public MonitoredThread(String threadId, PerformanceStatistics statistics) {
		super(threadId);
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "MonitoredThread(String, PerformanceStatistics)");
		}
		selfManagementStatus.setEntity(threadId);
		this.statistics = statistics;
		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "MonitoredThread(String, PerformanceStatistics)");
		}
	}

	/**
	 * Method that returns the SelfManagementStatus structure of the thread
	 * 
	 * @return SelfManagementStatus was requested
	 */
	public SelfManagementStatus getSelfManagementStatus() {
		return selfManagementStatus;
	}

	/**
	 * Method that returns the ThreadStatus enumerate of the thread
	 * 
	 * @return ThreadStatus was requested
	 */
	public ThreadStatus getStatus() {
		// The status is not held in the thread; it is read from and written to the
		// SelfManagementStatus.
		return selfManagementStatus.getStatus();
	}

	/**
	 * Method that sets the thread status
	 * 
	 * @param threadStatus
	 *            the ThreadStatus to define
	 */
	public void setStatus(ThreadStatus threadStatus) {
		if (log.isTraceEnabled()) {
			// threadStatus must be non-null when trace is enabled, since toString is called on it
			// here.
			LogHelper.method(log, "setStatus()", threadStatus.toString());
		}
		selfManagementStatus.setStatusAndLog(threadStatus);
	}

	/**
	 * Method that returns the thread performance statistics structure
	 * 
	 * @return PerformanceStatistics structure
	 */
	public PerformanceStatistics getStatistics() {
		return statistics;
	}
}
