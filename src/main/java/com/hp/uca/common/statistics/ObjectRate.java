package com.hp.uca.common.statistics;

import com.hp.uca.common.misc.DateTimeUtil;
import com.hp.uca.common.trace.LogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles the object rate for a burst:
 * <li>given a number of object processed</li>
 * <li>and duration</li>
 *
 */
@SuppressWarnings("serial")
public class ObjectRate {

	private final static Logger LOG = LoggerFactory.getLogger(ObjectRate.class);

	public static double ONE_MILLION = new Double(1000000);
	public static double ONE_BILLION = new Double(1000000000);
	private final static String OBJECT_RATE_FORMAT = "[ obj/s: %10.2f ][ NbObj: %10d ][ %10.2f ms ][ %16.0f ns][ at: %s ]";

	private double burstDurationNano = 0;
	private long nbObjectDuringBurst = 0;

	private Double objectRate = 0.0;

	/**
	 * The creation time, printed by toString. Consolidated rates are rebuilt for each burst, so
	 * for them this is the time of the last burst.
	 */
	private long timeStamp = System.currentTimeMillis();

	/**
	 * Constructor for rate ZERO.
	 *
	 */
	public ObjectRate() {
		// objectRate stays at its initial 0.0 because computeObjectRate is not called.
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "ObjectRate()");
		}

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "ObjectRate()");
		}
	}

	/**
	 * Constructor
	 * @param burstDurationNano  Duration in nanoseconds.
	 * @param nbObjectDuringBurst Number of objects to quantify.
	 */
	public ObjectRate(final double burstDurationNano, final long nbObjectDuringBurst) {
		if (LOG.isTraceEnabled()) {
			LogHelper.enter(LOG, "ObjectRate(double, long)", String.format("%s / %s", String.valueOf(burstDurationNano), String.valueOf(nbObjectDuringBurst)));
		}

		this.burstDurationNano = burstDurationNano;
		this.nbObjectDuringBurst = nbObjectDuringBurst;

		this.computeObjectRate();

		if (LOG.isTraceEnabled()) {
			LogHelper.exit(LOG, "ObjectRate(long, long)");
		}
	}

	/**
	 * Compute the Object rate.
	 */
	private void computeObjectRate() {
		// Objects per second, e.g. 500 objects * 1e9 / 250,000,000 ns = 2,000 obj/s. A zero
		// duration yields Infinity, or NaN when the count is also 0.
		this.objectRate = this.nbObjectDuringBurst * ONE_BILLION / this.burstDurationNano;
		if (LOG.isTraceEnabled()) {
			LogHelper.method(LOG, "computeObjectRate()", String.valueOf(this.objectRate));
		}
	}

	/**
	 * @return Double: the burstDurationNano
	 */
	public Double getBurstDurationNano() {
		return this.burstDurationNano;
	}

	/**
	 * @return Double: the burstDurationMillis
	 */
	public Double getBurstDurationMillis() {
		// Converts nanoseconds to milliseconds, e.g. 250,000,000 ns gives 250.0 ms.
		return this.burstDurationNano / ONE_MILLION;
	}

	/**
	 * @return long: the nbObjectDuringBurst
	 */
	public long getNbObjectDuringBurst() {
		return this.nbObjectDuringBurst;
	}

	/**
	 * @return Double: the objectRate
	 */
	public Double getObjectRate() {
		return this.objectRate;
	}

	/**
	 * Produce a formatted string of all object rate details.
	 *	Format is: <code>"[ obj/s: %10.2f ][ NbObj: %10d ][ %10.2f ms ][ %16.0f ns][ at: %s ]"</code>.
	 * @return The string with details.
	 */
	@Override
	public String toString() {
		return (String.format(OBJECT_RATE_FORMAT, this.getObjectRate(), this.getNbObjectDuringBurst(), this.getBurstDurationMillis(), this.getBurstDurationNano(), DateTimeUtil.toString(this.timeStamp)));
	}

}
