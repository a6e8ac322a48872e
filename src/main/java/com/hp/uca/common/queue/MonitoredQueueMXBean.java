package com.hp.uca.common.queue;

import java.util.List;

/**
 * JMX view of a MonitoredQueue: its high water mark and history, totals and
 * last dates, and resetQueueHistory as an operation.
 */
public interface MonitoredQueueMXBean {

	public void resetQueueHistory();

	public long getTotalObjectsSinceLastHighWaterMark();

	public int getHighWaterMark();

	public List<String> getSizeHistory();

	public long getTotalObjects();

	public long getNumberZeroedSinceLastHighWaterMark();

	public boolean getHighWaterMarkStillIncreasing();

	public String getDateLastHighWaterMark();

	public String getDateLastSubscribe();

	public String getDateLastPublish();

	public String getDateLastZeroed();
}
