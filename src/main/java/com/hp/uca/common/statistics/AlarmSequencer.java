package com.hp.uca.common.statistics;

import com.hp.uca.common.trace.LogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class computes the time sequence between fake alarm initiation.
 * <p>
 * It uses the 2 following inputs:
 * <ul>
 * <li>Alarms/hour</li>
 * <li>% of alarms to be cleared</li>
 * </ul>
 * 
 * <p>
 * Depending on the fact that we are clearing or alarming period, it will decide wait time.
 * For example, it would be easy to:<pre>
 * java.lang.Thread.sleep(getRemainingTimeToWait());
 * </pre> 
 * 
 * In case rate is too high (resulting into negative timers), it will downgrade the rate to a valid one.
 *
 */
public class AlarmSequencer {

	/**
	 * Comments below assume a caller loop of beginSequence, endSequence,
	 * computeRemainingTimeToWait, wait, then switchingSequence.
	 */
	private static final Logger log = LoggerFactory.getLogger(AlarmSequencer.class);

	private static final String COMPUTE_REMAINING_TIME_TO_WAIT = "computeRemainingTimeToWait(): [rem: %8d][cur: %8d][del: %5d]";
	private static final String DISPLAY_SEQUENCE = "Alarm Sequence: [%%Clear: %3d][Al/h: %3d][Alarm time: %8d][Clear time: %8d]";

	private static final int MIN_ALARM_NUMBER = 0;
	private static final int MAX_ALARM_NUMBER = 100000;
	private static final Double PERCENTAGE = new Double(100);

	private static final long ONE_HOUR_IN_MS = 3600000L;

	private int clearedPercentage;
	private int alarmNumberPerHour;

	private long alarmedTimeMillis;
	private long clearedTimeMillis;

	private long fullSequenceTimeMillis;

	private long startSequenceTimestamp;
	private long endSequenceTimestamp;

	private long deltaSequenceTimestamp;
	private long remainingTimeToWait;

	private boolean isClearPeriod = false;

	/**
	 * Default constructor.
	 */
	public AlarmSequencer() {
		// No sequence is computed here, so all durations stay 0 until setAlarmNumberPerHour or
		// setClearedPercentage accepts a value.
		if (AlarmSequencer.log.isTraceEnabled()) {
			LogHelper.enter(AlarmSequencer.log, "AlarmSequencer()");
		}
		if (AlarmSequencer.log.isTraceEnabled()) {
			LogHelper.exit(AlarmSequencer.log, "AlarmSequencer()");
		}
	}

	/**
	 * Constructor using alarm/hour rate and clearance percentage.
	 * @param clearedPercentage   The % of alarm should be cleared in sequence.
	 * @param alarmNumberPerHour  The number of alarms per hour.
	 */
	public AlarmSequencer(final int clearedPercentage, final int alarmNumberPerHour) {
		if (AlarmSequencer.log.isTraceEnabled()) {
			LogHelper.enter(AlarmSequencer.log, "AlarmSequencer(int, int)", String.format("%d / %d", clearedPercentage, alarmNumberPerHour));
		}

		// These assignments bypass the range checks in the setters, so any int is stored as given.
		this.clearedPercentage = clearedPercentage;
		this.alarmNumberPerHour = alarmNumberPerHour;
		this.computeAlarmSequence();

		if (AlarmSequencer.log.isTraceEnabled()) {
			LogHelper.exit(AlarmSequencer.log, "AlarmSequencer(int, int)");
		}
	}

	private void computeAlarmSequence() {
		if (AlarmSequencer.log.isTraceEnabled()) {
			LogHelper.enter(AlarmSequencer.log, "computeAlarmSequence()");
		}

		// One full alarm-plus-clear cycle, e.g. 3,600,000 / 120 al/h = 30,000 ms. A rate of 0
		// divides by double zero, giving Infinity, which longValue() turns into Long.MAX_VALUE.
		final Double sequenceTimeMs = new Double(AlarmSequencer.ONE_HOUR_IN_MS / new Double(this.alarmNumberPerHour));
		// Share of the cycle spent clearing, e.g. 30,000 * 25 / 100 = 7,500 ms.
		final Double clearedTimeMs = sequenceTimeMs * this.clearedPercentage / AlarmSequencer.PERCENTAGE;

		this.setFullSequenceTimeMillis(sequenceTimeMs.longValue());
		this.setClearedTimeMillis(clearedTimeMs.longValue());
		// Alarm time is taken as the remainder, so alarm plus clear always equals the full cycle
		// even after truncation (30,000 - 7,500 = 22,500 ms).
		this.setAlarmedTimeMillis(this.getFullSequenceTimeMillis() - this.getClearedTimeMillis());

		if (AlarmSequencer.log.isTraceEnabled()) {
			LogHelper.exit(AlarmSequencer.log, "computeAlarmSequence()");
		}
	}

	/**
	 * This method will compute the wait interval (in milliseconds) needed to keep the alarm rate.
	 */
	public void computeRemainingTimeToWait() {
		if (AlarmSequencer.log.isTraceEnabled()) {
			LogHelper.enter(AlarmSequencer.log, "computeRemainingTimeToWait()");
		}

		// Time left in the current period after the work measured between beginSequence and
		// endSequence. Before any endSequence the delta is 0, so the whole period is returned.
		this.setRemainingTimeToWait(this.getCurrentTimeduration() - this.getDeltaSequenceTimestamp());

		// Update sequence rate to match capabilities...
		if (this.getRemainingTimeToWait() < 0) {
			// ...using factor according to difference between current duration and automatic estimate duration. This factor is at least 1.
			Double factor = new Double(this.getDeltaSequenceTimestamp() / new Double(this.getCurrentTimeduration()));
			// The whole part of the ratio plus one, e.g. delta 20,000 against a 7,500 ms period
			// gives 2.67, so the factor is 3.
			factor = new Double(factor.longValue() + 1);
			// e.g. 120 al/h / 3 = 40 al/h. If the result truncates to 0 or below, the setter
			// ignores it and the rate and sequence stay unchanged.
			final Double newAlarmNumber = this.getAlarmNumberPerHour() / factor;
			this.setAlarmNumberPerHour(newAlarmNumber.intValue());
			this.computeAlarmSequence();

			AlarmSequencer.log.warn("Alarm Rate too high, switching to " + this.getAlarmNumberPerHour() + " al/h");
			if (AlarmSequencer.log.isDebugEnabled()) {
				AlarmSequencer.log.debug("Changing alarm rate using factor: " + factor);
			}

			// ...and then compute again remaining time to wait
			this.setRemainingTimeToWait(this.getCurrentTimeduration() - this.getDeltaSequenceTimestamp());
		}

		if (AlarmSequencer.log.isDebugEnabled()) {
			AlarmSequencer.log.debug(String.format(AlarmSequencer.COMPUTE_REMAINING_TIME_TO_WAIT, this.getRemainingTimeToWait(), this.getCurrentTimeduration(), this.getDeltaSequenceTimestamp()));
		}

		if (AlarmSequencer.log.isTraceEnabled()) {
			LogHelper.exit(AlarmSequencer.log, "computeRemainingTimeToWait()");
		}
	}

	/*
	 * Returns the time duration for current cycle : clearance or alarm.
	 * @return The time duration for current cycle (in ms).
	 */
	private long getCurrentTimeduration() {
		long currentTimeDuration;

		// The flag starts false, so the first period timed is the alarm period.
		if (this.isClearPeriod()) {
			currentTimeDuration = this.getClearedTimeMillis();
		} else {
			currentTimeDuration = this.getAlarmedTimeMillis();
		}

		if (AlarmSequencer.log.isTraceEnabled()) {
			LogHelper.method(AlarmSequencer.log, "getCurrentTimeduration()", String.valueOf(currentTimeDuration));
		}

		return currentTimeDuration;
	}

	/**
	 * Produce a formatted string with current sequence.
	 * Like: <code>"Alarm Sequence: [%%Clear: %3d][Al/h: %3d][Alarm time: %8d][Clear time: %8d]"</code>.
	 * @return A string with sequence definition.
	 */
	@Override
	public String toString() {
		return String.format(AlarmSequencer.DISPLAY_SEQUENCE, this.getClearedPercentage(), this.getAlarmNumberPerHour(), this.getAlarmedTimeMillis(), this.getClearedTimeMillis());
	}

	/**
	 * Start tracking time for current sequence.
	 */
	public void beginSequence() {
		this.setStartSequenceTimestamp(System.currentTimeMillis());
	}

	/**
	 * Switch one cycle.
	 * Example: if we were clearing, we switch to alarm and vice versa.
	 */
	public void switchingSequence() {
		// Only the period flag flips. Timestamps and delta are kept until the next begin or end
		// call.
		this.setClearPeriod(!this.isClearPeriod());
	}

	/**
	 * Stop tracking time for current sequence.
	 */
	public void endSequence() {
		// This also recomputes the delta against the last beginSequence, so beginSequence must be
		// called first for the delta to be meaningful.
		this.setEndSequenceTimestamp(System.currentTimeMillis());
	}

	/**
	 * @return int: the clearedPercentage
	 */
	public int getClearedPercentage() {
		return this.clearedPercentage;
	}

	/*
	 * sets the clearedPercentage
	 *
	 * @param clearedPercentage
	 *            the clearedPercentage to set
	 */
	public void setClearedPercentage(final int clearedPercentage) {
		// Accepts 1 to 100 only. Out-of-range values are ignored silently and the current sequence
		// is kept.
		if (clearedPercentage > AlarmSequencer.MIN_ALARM_NUMBER && clearedPercentage <= AlarmSequencer.PERCENTAGE) {
			this.clearedPercentage = clearedPercentage;
			this.computeAlarmSequence();
		}
	}

	/**
	 * @return int: the alarmNumberPerHour
	 */
	public int getAlarmNumberPerHour() {
		return this.alarmNumberPerHour;
	}

	/*
	 * sets the alarmNumberPerHour
	 *
	 * @param alarmNumberPerHour
	 *            the alarmNumberPerHour to set
	 */
	public void setAlarmNumberPerHour(final int alarmNumberPerHour) {
		// Accepts 1 to 99,999 only. Rejected values leave the rate untouched, and
		// computeRemainingTimeToWait depends on this when its reduced rate reaches 0.
		if (alarmNumberPerHour > AlarmSequencer.MIN_ALARM_NUMBER && alarmNumberPerHour < AlarmSequencer.MAX_ALARM_NUMBER) {
			this.alarmNumberPerHour = alarmNumberPerHour;
			this.computeAlarmSequence();
		}
	}

	/**
	 * @return long: the alarmedTimeMillis
	 */
	public long getAlarmedTimeMillis() {
		return this.alarmedTimeMillis;
	}

	/*
	 * sets the alarmedTimeMillis
	 *
	 * @param alarmedTimeMillis
	 *            the alarmedTimeMillis to set
	 */
	private void setAlarmedTimeMillis(final long alarmedTimeMillis) {
		this.alarmedTimeMillis = alarmedTimeMillis;
	}

	/**
	 * @return long: the clearedTimeMillis
	 */
	public long getClearedTimeMillis() {
		return this.clearedTimeMillis;
	}

	/*
	 * sets the clearedTimeMillis
	 *
	 * @param clearedTimeMillis
	 *            the clearedTimeMillis to set
	 */
	private void setClearedTimeMillis(final long clearedTimeMillis) {
		this.clearedTimeMillis = clearedTimeMillis;
	}

	/**
	 * @return long: the fullSequenceTimeMillis
	 */
	public long getFullSequenceTimeMillis() {
		return this.fullSequenceTimeMillis;
	}

	/*
	 * sets the fullSequenceTimeMillis
	 *
	 * @param fullSequenceTimeMillis
	 *            the fullSequenceTimeMillis to set
	 */
	private void setFullSequenceTimeMillis(final long fullSequenceTimeMillis) {
		this.fullSequenceTimeMillis = fullSequenceTimeMillis;
	}

	/**
	 * @return long: the startSequenceTimeMillis
	 */
	private long getStartSequenceTimestamp() {
		return this.startSequenceTimestamp;
	}

	/*
	 * sets the startSequenceTimeMillis
	 *
	 * @param startSequenceTimeMillis
	 *            the startSequenceTimeMillis to set
	 */
	private void setStartSequenceTimestamp(final long startSequenceTimestamp) {
		this.startSequenceTimestamp = startSequenceTimestamp;
	}

	/**
	 * @return long: the endSequenceTimeMillis
	 */
	public long getEndSequenceTimestamp() {
		return this.endSequenceTimestamp;
	}

	/*
	 * sets the endSequenceTimeMillis
	 *
	 * @param endSequenceTimeMillis
	 *            the endSequenceTimeMillis to set
	 */
	private void setEndSequenceTimestamp(final long endSequenceTimestamp) {
		this.endSequenceTimestamp = endSequenceTimestamp;
		// Both timestamps come from System.currentTimeMillis(), so the delta is in milliseconds,
		// like the period durations.
		this.setDeltaSequenceTimestamp(endSequenceTimestamp - this.getStartSequenceTimestamp());
	}

	/**
	 * @return boolean: the isClearPeriod
	 */
	public boolean isClearPeriod() {
		return this.isClearPeriod;
	}

	/*
	 * sets the isClearPeriod
	 *
	 * @param isClearPeriod
	 *            the isClearPeriod to set
	 */
	private void setClearPeriod(final boolean isClearPeriod) {
		this.isClearPeriod = isClearPeriod;
	}

	/**
	 * @return long: the remainingTimeToWait
	 */
	public long getRemainingTimeToWait() {
		return this.remainingTimeToWait;
	}

	/*
	 * sets the remainingTimeToWait
	 *
	 * @param remainingTimeToWait
	 *            the remainingTimeToWait to set
	 */
	private void setRemainingTimeToWait(final long remainingTimeToWait) {
		this.remainingTimeToWait = remainingTimeToWait;
	}

	/**
	 * @return long: the deltaSequenceTimeMillis
	 */
	public long getDeltaSequenceTimestamp() {
		return this.deltaSequenceTimestamp;
	}

	/*
	 * sets the deltaSequenceTimeMillis
	 *
	 * @param deltaSequenceTimeMillis
	 *            the deltaSequenceTimeMillis to set
	 */
	private void setDeltaSequenceTimestamp(final long deltaSequenceTimestamp) {
		this.deltaSequenceTimestamp = deltaSequenceTimestamp;
	}

}
