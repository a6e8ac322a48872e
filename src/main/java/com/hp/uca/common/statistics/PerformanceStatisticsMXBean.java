package com.hp.uca.common.statistics;

/**
 * This interface provides mapping so perf stats can be accessed via JMX.
 *
 */
public interface PerformanceStatisticsMXBean {

    /**
     * As an MXBean, the getters become read-only attributes and resetRates becomes an operation.
     */
    ObjectRate getLastRate();

	ObjectRate getHighestRate();

	ObjectRate getLongestBurstRate();

	ObjectRate getConsolidatedRate();

	long getNbOfMeasure();

	void resetRates();

	Double getActivityPercentage();

	String getTimeSinceStartup();

}
