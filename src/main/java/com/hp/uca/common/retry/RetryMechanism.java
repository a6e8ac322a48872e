package com.hp.uca.common.retry;

import com.hp.uca.common.misc.DateTimeUtil;
import com.hp.uca.common.retry.exception.CanceledByUserException;
import com.hp.uca.common.retry.exception.MaxIterationReachedException;
import com.hp.uca.common.trace.LogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mechanism of consecutive retry.
 * 
 */
public class RetryMechanism implements RetryMechanismMXBean {

    /** Default maximum number of retry iterations. */
    public static final long DEFAULT_MAX_ITERATION_NUMBER = 100;
    
    /** Default maximum period between 2 repetitions in Milliseconds. */
    public static final long DEFAULT_LAST_PERIOD = 5 * 60 * 1000;

    /** Default timeout between 2 repetitions in Milliseconds. */
    public static final long DEFAULT_FIRST_PERIOD = 5 * 1000; // 5sec
    
    /**
     * Counter starts at zero; sleep() increments it after each completed wait.
     */
    public static final long DEFAULT_ITERATION_NUMBER = 0;
    
    /**
     * A factor of 1 makes the first wait equal the first period; sleep() doubles it after each
     * wait.
     */
    public static final double DEFAULT_FACTOR = 1;

    /** Cut retry period --> sleep: 500ms */
    private static final long SLEEP_PERIOD_FOR_SECONDS = 500;
    private static final Double SLEEP_PERIOD_FOR_SECONDS_DOUBLE = new Double(SLEEP_PERIOD_FOR_SECONDS);

    /** Cut retry period when the first period is below one second --> sleep: 50ms */
    private static final long SLEEP_PERIOD_FOR_MILLISECONDS = 50;
    private static final Double SLEEP_PERIOD_FOR_MILLISECONDS_DOUBLE = new Double(SLEEP_PERIOD_FOR_MILLISECONDS);

	/** Logger */
	final static Logger log = LoggerFactory.getLogger(RetryMechanism.class);

    /** First retry period. */
    private long firstPeriod = DEFAULT_FIRST_PERIOD;
    
    /** Retry period. */
    private long lastPeriod = DEFAULT_LAST_PERIOD;
    
    /** The maximum number of retries before failing. */
 	private long maxIterationNumber = DEFAULT_MAX_ITERATION_NUMBER;
 	
    private boolean periodIncrement = false;

 	private long iterationNumber = DEFAULT_ITERATION_NUMBER;
 	
 	private double factor = DEFAULT_FACTOR;
 	
    private boolean noMoreSleep = false;
    
    /**
     * Length of one Thread.sleep slice in subSleep(); the Double copy lets the period be divided
     * without integer truncation before flooring.
     */
    private long computedSleepPeriod;
    private Double computedSleepPeriodDouble;

    /** Boolean allows user to STOP waiting period. */
    private volatile boolean userCancel = false;
    
    /** Boolean keeping the current waiting period's sleep loop running. */
    private volatile boolean subSleep = true;

	/**
	 * Picks the slice: 50 ms when the first period is under one second, otherwise 500 ms. Must run
	 * again whenever firstPeriod changes, as the constructors and setFirstPeriod do.
	 */
	private void computeSleepPeriod() {
		
		if (getFirstPeriod() < DateTimeUtil.SECOND) {
			computedSleepPeriod = SLEEP_PERIOD_FOR_MILLISECONDS;
			computedSleepPeriodDouble = SLEEP_PERIOD_FOR_MILLISECONDS_DOUBLE;
		} else {
			computedSleepPeriod = SLEEP_PERIOD_FOR_SECONDS;
			computedSleepPeriodDouble = SLEEP_PERIOD_FOR_SECONDS_DOUBLE;
		}

	}
	
	
    public RetryMechanism() {
		if (log.isTraceEnabled()) {
	        LogHelper.enter(log, "RetryMechanism()");
		}

    	// Backoff from the default 5 s first period up to the default 5 min cap.
    	this.periodIncrement = true;

		computeSleepPeriod();
		
		if (log.isTraceEnabled()) {
            LogHelper.exit(log, "RetryMechanism()");
        }
    }

    /**
     * Period constructor.
     * 
     * @param _period
     *            Timeout in ms
     */
    public RetryMechanism(long _period) {
		if (log.isTraceEnabled()) {
	        LogHelper.enter(log, "RetryMechanism(long)", String.valueOf(_period));
		}

    	this.firstPeriod = _period;

		// Fixed mode: every wait lasts the given period; the factor still doubles but is not used.
		this.periodIncrement = false;
		
		computeSleepPeriod();
		
		if (log.isTraceEnabled()) {
            LogHelper.exit(log, "RetryMechanism(long)");
        }
    }
    
    /**
     * Period constructor.
     * 
     * @param _firstPeriod
     *            First Timeout in ms
     * @param _lastPeriod
     *            Last Timeout in ms
     */
    public RetryMechanism(long _firstPeriod, long _lastPeriod) {
		if (log.isTraceEnabled()) {
	        LogHelper.enter(log, "RetryMechanism(long, long)", String.format("1st: %s / last: %s", String.valueOf(_firstPeriod), String.valueOf(_lastPeriod)));
		}

		this.firstPeriod = _firstPeriod;

    	this.lastPeriod = _lastPeriod;

    	// Backoff mode: waits double from the first period and stop growing at the last period.
    	this.periodIncrement = true;
		
		computeSleepPeriod();

		if (log.isTraceEnabled()) {
            LogHelper.exit(log, "RetryMechanism(long, long)");
        }
    }

	/**
	 * Waits once per call. Returns false without waiting after displayRetrySuccess(); otherwise
	 * waits the current period and returns true. Throws before waiting once the count exceeds the
	 * maximum, so with the default of 100 the calls numbered 0 to 100 wait and the next one
	 * throws.
	 */
	public boolean sleep() throws InterruptedException, MaxIterationReachedException, CanceledByUserException {
		
		if (log.isTraceEnabled()) {
            LogHelper.enter(log, "sleep()");
        }
		
		boolean ret = true;
		
		// No more sleeping once a retry was reported as successful
		if(this.isNoMoreSleep()){
			ret = false;
		}
		else{
			log.debug("sleep(): Retry iteration: " + getIterationNumber()
						+ ", Waiting: " + getCurrentPeriod() + " ms");
				
			// Max number of retry is reached
			if( this.isMaxIterationReached()){
				throw new MaxIterationReachedException("Max Number of retry reached");
			}

			// Counter and factor advance only after a full wait; a cancel exception, or a
			// resetTimer() that ends the wait early, leaves both as they are.
			if (subSleep()) {
				synchronized (this) {
					// increase the number of retry for the current entity
					this.iterationNumber++;

					// increase the factor multiplicator
					this.setFactor(this.getFactor() * 2);
				}
			}

			log.debug("sleep(): will continue retry: " + ret);

		}
		if (log.isTraceEnabled()) {
            LogHelper.exit(log, "sleep()");
        }
		return ret;
    }


	/**
	 * Splits the wait into short slices so a cancel or resetTimer() takes effect within one slice
	 * instead of after the whole period. Returns false when resetTimer() ended the wait early.
	 */
	private boolean subSleep() throws InterruptedException, CanceledByUserException {

		// Example: 5000 ms / 500 ms gives 10; the loop sleeps once more than this count, so 11
		// slices. A zero period still sleeps one slice.
		Double subIterationDouble = new Double( getCurrentPeriod() /  getComputedSleepPeriodDouble());
		long subIteration = subIterationDouble.longValue();
		
		long i = 0;
		boolean completed = false;
			
		// Set here, so a resetTimer() that ran before this wait started does not shorten it.
		setSubSleep(true);
		while (isSubSleep()) {
			
			// Checked before every slice, including the first.
			if( isUserCancel()) {
				throw new CanceledByUserException("Canceled by User request");
			}
			Thread.sleep(getComputedSleepPeriod());
			
			
			if( i < subIteration) {
				i++;
			}
			else {
				// Ends the loop normally; resetTimer() does the same from another thread to cut a
				// wait short.
				setSubSleep(false);
				completed = true;
			}
		}
		return completed;
	}
	
	/**
	 * Strictly greater: a count equal to the maximum still gets one more wait.
	 */
	public boolean isMaxIterationReached(){
		return this.getIterationNumber() > this.getMaxIterationNumber();
	}

	/**
	 * Call after the retried action succeeds; later sleep() calls return false until reset().
	 */
	public void displayRetrySuccess() {
		if (log.isTraceEnabled()) {
            LogHelper.enter(log, "displayRetrySuccess()");
        }
		log.debug("Succesful retry... continuing the normal processing");

		// we succeeded so let's reset the number of iterations knowing that we won't sleep anymore
		reset();
		
		// Must follow reset(), which clears this flag.
		this.setNoMoreSleep(true);
		if (log.isTraceEnabled()) {
            LogHelper.exit(log, "displayRetrySuccess()");
        }
	}
	

	public synchronized void reset() {
		if (log.isTraceEnabled()) {
            LogHelper.enter(log, "reset()");
        }
		this.iterationNumber = DEFAULT_ITERATION_NUMBER;
		this.setFactor(DEFAULT_FACTOR);
		this.setSubSleep(true);
		this.setNoMoreSleep(false);
		this.setUserCancel(false);

		if (log.isTraceEnabled()) {
            LogHelper.exit(log, "reset()");
        }
		
	}
	
	/**
	 * Restarts backoff from the first period and ends any wait in progress without an exception;
	 * the cancel and success flags are kept.
	 */
	public synchronized void resetTimer() {
		if (log.isTraceEnabled()) {
            LogHelper.enter(log, "resetTimer()");
        }
		this.iterationNumber = DEFAULT_ITERATION_NUMBER;
		this.setFactor(DEFAULT_FACTOR);
		this.setSubSleep(false);
		
		if (log.isTraceEnabled()) {
            LogHelper.exit(log, "resetTimer()");
        }
		
	}
	
	public synchronized void cancelTimer() {
		if (log.isTraceEnabled()) {
            LogHelper.enter(log, "cancelTimer()");
        }
		reset();
		this.setUserCancel(true);
		if (log.isTraceEnabled()) {
            LogHelper.exit(log, "cancelTimer()");
        }
		
	}
	
	
	
	/**
	 * Fixed mode returns the first period. Backoff mode returns first period times factor, capped
	 * at the last period; e.g. 5000 ms first and 300000 ms last give 5000, 10000, ... 160000, then
	 * 320000 capped to 300000. Any fraction is truncated toward zero.
	 */
	public synchronized long getCurrentPeriod(){
        Double period = 0d;

        if(getPeriodIncrement()){
	        try {
	            period = getFirstPeriod() * getFactor();
	            // Also caps a product that has grown to infinity after many doublings.
	            if (period > getLastPeriod()) {
	                period = new Double(getLastPeriod());
	            }
	        }
	        catch (Exception e){
	            // for avoiding retry returns the first value
	            period = new Double(getFirstPeriod());
	        }
        }
        else
        	period = new Double(getFirstPeriod());
        
		if (log.isTraceEnabled()) {
            LogHelper.method(log, "getCurrentPeriod()", String.valueOf(period.longValue()));
        }
            
        return period.longValue();
    }
    
	public long getFirstPeriod() {
        return this.firstPeriod;
    }

    /**
     * Set the first Period on Retry Mechanism.
     * @param _firstPeriod
     *              Period in Millisecond
     */
    public void setFirstPeriod(long _firstPeriod) {
        firstPeriod = _firstPeriod;

		// The slice length depends on the first period.
		computeSleepPeriod();
    }
    
	public long getLastPeriod() {
        return this.lastPeriod;
    }

    /**
     * Set the last Period on Retry Mechanism.
     *
     * @param _lastPeriod
     *            Period in Millisecond
     */
    public void setLastPeriod(long _lastPeriod) {
        lastPeriod = _lastPeriod;
    }
    
    @Override
    public boolean getPeriodIncrement() {
        return periodIncrement;
    }
    
    public void setPeriodIncrement(boolean _periodIncrement) {
        periodIncrement = _periodIncrement;
    }
    
    public long getIterationNumber(){
    	return this.iterationNumber;
    }
    
    public void setNoMoreSleep(boolean noMoreSleep) {
        this.noMoreSleep = noMoreSleep;
		if (log.isTraceEnabled()) {
            LogHelper.method(log, "setNoMoreSleep()", String.valueOf(noMoreSleep));
        }

    }
    
    public boolean isNoMoreSleep() {
        return noMoreSleep;
    }
    

    public long getMaxIterationNumber() {
		return this.maxIterationNumber;
	}
    
    // method use by JMX
	public void setMaxIterationNumber(long maxIterationNumber) {
		this.maxIterationNumber = maxIterationNumber;
		
		if (log.isTraceEnabled()) {
            LogHelper.method(log, "setMaxIterationNumber()", String.valueOf(maxIterationNumber));
        }

	}

	public double getFactor() {
		return factor;
	}

	
	public void setFactor(double factor) {
		this.factor = factor;
	}

	private boolean isSubSleep() {
		return subSleep;
	}

	private void setSubSleep(boolean subSleep) {
		this.subSleep = subSleep;
		if (log.isTraceEnabled()) {
            LogHelper.method(log, "setSubSleep()", String.valueOf(subSleep));
        }

	}
	
	private boolean isUserCancel() {
		return userCancel;
	}	

	private void setUserCancel(boolean userCancel) {
		this.userCancel = userCancel;
		if (log.isTraceEnabled()) {
            LogHelper.method(log, "setUserCancel()", String.valueOf(userCancel));
        }

	}	
	
	private long getComputedSleepPeriod() {
		return computedSleepPeriod;
	}

	private Double getComputedSleepPeriodDouble() {
		return computedSleepPeriodDouble;
	}



	
}
