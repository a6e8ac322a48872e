/*
 * Exposes a retry timer to management: its wait periods in milliseconds, its iteration count and
 * limit, and operations that restart or cancel the current wait.
 */
package com.hp.uca.common.retry;

public interface RetryMechanismMXBean {
	/** Periods are in Millisecond */

	public long getFirstPeriod();
	public void setFirstPeriod(long _firstPeriod);
	public long getLastPeriod();
	public void setLastPeriod(long _lastPeriod);
	public long getCurrentPeriod();
	public boolean getPeriodIncrement();
	public void setPeriodIncrement(boolean _periodIncrement);
	public long getIterationNumber();
    public long getMaxIterationNumber();
	public void setMaxIterationNumber(long maxIterationNumber);    
	public void resetTimer();
	public void cancelTimer();
	
}
