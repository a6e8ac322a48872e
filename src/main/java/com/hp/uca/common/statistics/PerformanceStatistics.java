package com.hp.uca.common.statistics;

import com.hp.uca.common.misc.Constants;
import com.hp.uca.common.misc.DateTimeUtil;
import com.hp.uca.common.trace.LogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles statistics linked to performance counters:
 * <br>- Number of measures
 * <br>- Creation time
 * <br>- Current rate
 * <br>-  etc...
 *  
 */
@SuppressWarnings("serial")
public class PerformanceStatistics implements PerformanceStatisticsMXBean {

	static final Logger log = LoggerFactory.getLogger(PerformanceStatistics.class);

	/**
	 * Holds the creation instant in epoch milliseconds, not an elapsed time.
	 */
	private long timeSinceStartup = System.currentTimeMillis();

	private ObjectRate lastRate = new ObjectRate();
	private ObjectRate highestRate = new ObjectRate();
	private ObjectRate longestBurstRate = new ObjectRate();
	private ObjectRate consolidatedRate = new ObjectRate();

	private long startTimeNano = 0;
	private long endTimeNano = 0;

	private long nbOfMeasure = 0;

	/**
	 * Constructor
	 */
	public PerformanceStatistics() {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "PerformanceStatistics()");
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "PerformanceStatistics()");
		}
	}

	/**
	 * This method has to be called first in order to trigger the measuring
	 */
	public void startMeasure() {
		if (log.isTraceEnabled()) {
			LogHelper.method(log, "startMeasure()", DateTimeUtil.toString(System.currentTimeMillis()));
		}

		// System.nanoTime() has an arbitrary origin. If this is not called before finalizeMeasure,
		// the burst duration is the raw nanoTime value.
		startTimeNano = System.nanoTime();
	}

	/**
	 * This method ends the burst and computes nano second measure.
	 * It then triggers  a new burst.
	 * <br>It uses the burstDurationNano value to compute this rate.
	 * 
	 * @see #newBurst(double, long)
	 * @param nbObjectDuringBurst total amount of objects measured in this burst.
	 */
	public void finalizeMeasure(final long nbObjectDuringBurst) {
		endTimeNano = System.nanoTime();

		// Elapsed nanoseconds, e.g. start 1,000 and end 2,000,001,000 give 2,000,000,000 ns (2 s).
		final double nbNano = (endTimeNano - startTimeNano);

		this.newBurst(nbNano, nbObjectDuringBurst);

		if (log.isDebugEnabled()) {
			log.debug("Last:" + this.getLastRate().toString() + "  Conso:" + this.getConsolidatedRate().toString());
		}

		if (log.isTraceEnabled()) {
			LogHelper.method(log, "finalizeMeasure()", String.valueOf(nbNano));
		}
	}

	/**
	 * This submits a new burst and re-compute consolidated rates.
	 * This also updates last, highest and longest rates.
	 * 
	 * @param burstDurationNano duration of burst in nanoseconds.
	 * @param nbObjectDuringBurst total amount of objects measured in this burst.
	 */
	public void newBurst(final double burstDurationNano, final long nbObjectDuringBurst) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "newBurst()", String.format("%s / %s",String.valueOf(burstDurationNano), String.valueOf(nbObjectDuringBurst)));
		}

		// Counts every burst, including those submitted directly through newBurst.
		nbOfMeasure++;

		lastRate = new ObjectRate(burstDurationNano, nbObjectDuringBurst);

		// Update highest rate
		if (lastRate.getObjectRate().doubleValue() > highestRate.getObjectRate().doubleValue()) {
			// Aliases lastRate. ObjectRate exposes no setters, so the two cannot diverge.
			highestRate = lastRate;
		}

		// Update longest burst
		if (lastRate.getBurstDurationNano().doubleValue() > longestBurstRate.getBurstDurationNano().doubleValue()) {
			longestBurstRate = lastRate;
		}

		// Consolidate overall...
		consolidatedRate = new ObjectRate(consolidatedRate.getBurstDurationNano().doubleValue() + burstDurationNano, consolidatedRate.getNbObjectDuringBurst() + nbObjectDuringBurst);

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "newBurst()");
		}
	}

	/**
	 * Clears up rates.
	 */
	@Override
	public void resetRates() {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "resetRates()");
		}

		// Startup time is not reset, so activity percentage afterwards sets only new bursts
		// against the whole uptime.
		lastRate = new ObjectRate();
		highestRate = new ObjectRate();
		longestBurstRate = new ObjectRate();
		consolidatedRate = new ObjectRate();
		nbOfMeasure = 0;

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "resetRates()");
		}
	}

	/**
	 * Provide an indented  dump, of all rates.
	 * Like :<pre>
	 * +--------------------------------------+
	 * | Performance Statistics               |
	 * +--------------------------------------+
	 * consolidatedRate =  [ rate, nbObj, durationInMs, durationInNs, timestamp ]
	 *      lastRate         =  [ rate, nbObj, durationInMs, durationInNs, timestamp ]
	 *      highestRate      =  [ rate, nbObj, durationInMs, durationInNs, timestamp ]
	 *      longestBurstRate =  [ rate, nbObj, durationInMs, durationInNs, timestamp ]
	 *      numberOfMeasures =  [ ... ]
	 *      aliveSince       =  [ dateAndTime ]
	 *      timeActivityPerc =  [ % ]
	 * ---
	 * </pre>
	 * @return The indented dump.
	 * @see ObjectRate#toString()
	 */
	@Override
	public String toString() {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "toString()");
		}

		final StringBuilder buf = new StringBuilder();

		synchronized (this) {

			buf.append(Constants.GROUP_ALT2_SEPARATOR.val());
			buf.append(Constants.GROUP_ALT2_NAME_PREPEND.val() + " Performance Statistics");
			buf.append(Constants.GROUP_ALT2_SEPARATOR.val());

			// Data
			buf.append("\nconsolidatedRate =  [ " + getConsolidatedRate().toString() + " ]");
				buf.append(Constants.GROUP_ALT1_NAME_PREPEND.val());
			buf.append("\nlastRate         =  [ " + getLastRate().toString() + " ]");
			buf.append("\nhighestRate      =  [ " + getHighestRate().toString() + " ]");
			buf.append("\nlongestBurstRate =  [ " + getLongestBurstRate().toString() + " ]");
			buf.append("\nnumberOfMeasures =  [ " + this.getNbOfMeasure() + " ]");

			buf.append("\naliveSince       =  [ " + getTimeSinceStartup() + " ]");
			buf.append("\ntimeActivityPerc =  [ " + getActivityPercentage() + " ]");

			buf.append("\n"); // Blank line
		}

		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "toString()");
		}

		return (buf.toString());
	}

	/**
	 * @return The ObjectRate: the lastRate
	 */
	@Override
	public ObjectRate getLastRate() {
		return lastRate;
	}

	/**
	 * @return The ObjectRate: the highestRate
	 */
	@Override
	public ObjectRate getHighestRate() {
		return highestRate;
	}

	/**
	 * @return The ObjectRate: the longestBurstRate
	 */
	@Override
	public ObjectRate getLongestBurstRate() {
		return longestBurstRate;
	}

	/**
	 * @return The ObjectRate: the consolidatedRate
	 */
	@Override
	public ObjectRate getConsolidatedRate() {
		return consolidatedRate;
	}

	/**
	 * Not declared in the MXBean interface, so it is not exposed through JMX.
	 */
	public Double getRate() {
		return this.getConsolidatedRate().getObjectRate();
	}

	/**
	 * @return long: the nbOfMeasure
	 */
	@Override
	public final long getNbOfMeasure() {
		return nbOfMeasure;
	}

    private final long getTimeSinceStartupMilli() {
        return timeSinceStartup;
    }

    @Override
    public String getTimeSinceStartup() {
        return DateTimeUtil.toString(timeSinceStartup);
    }

    @Override
    public Double getActivityPercentage() {
        // Elapsed wall time since creation, in ms.
        final double deltaTime = (System.currentTimeMillis() - getTimeSinceStartupMilli());
        // Burst time as a share of uptime, e.g. 3e10 ns / (60,000 ms * 1e6) * 100 = 50%. At zero
        // elapsed ms this gives Infinity or NaN.
        return (getConsolidatedRate().getBurstDurationNano()
            / (deltaTime * ObjectRate.ONE_MILLION) * 100d);
    }

}
