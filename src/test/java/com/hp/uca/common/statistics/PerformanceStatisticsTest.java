/*
 * Checks how PerformanceStatistics turns bursts, each a duration in nanoseconds and an object
 * count, into rates. It keeps the last, highest and longest burst, and a consolidated rate over
 * all bursts. It also checks the share of elapsed time that measured bursts take up.
 */
package com.hp.uca.common.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PerformanceStatisticsTest {

	@Test
	void burstsFeedLastHighestLongestAndConsolidatedRates() {
		PerformanceStatistics statistics = new PerformanceStatistics();
		// 1e9 ns with 500 objects is 500 obj/s; 5e8 ns with 1000 objects is 2000 obj/s.
		statistics.newBurst(1e9, 500);
		ObjectRate longest = statistics.getLastRate();
		statistics.newBurst(5e8, 1000);

		assertEquals(2000.0, statistics.getLastRate().getObjectRate());
		// The highest and longest rates are the very ObjectRate instances of those bursts.
		assertSame(statistics.getLastRate(), statistics.getHighestRate());
		assertSame(longest, statistics.getLongestBurstRate());
		// The consolidated rate is 1500 objects over 1500 ms, or 1000 obj/s, and getRate returns
		// the same value.
		assertEquals(1000.0, statistics.getConsolidatedRate().getObjectRate());
		assertEquals(1500.0, statistics.getConsolidatedRate().getBurstDurationMillis());
		assertEquals(1000.0, statistics.getRate());
		assertEquals(2, statistics.getNbOfMeasure());
		assertTrue(statistics.toString().contains("\nnumberOfMeasures =  [ 2 ]"));
		assertTrue(longest.toString().startsWith("[ obj/s:     500.00 ][ NbObj:        500 ][    1000.00 ms ][       1000000000 ns][ at: "));

		statistics.resetRates();
		assertEquals(0, statistics.getNbOfMeasure());
		assertEquals(0.0, statistics.getConsolidatedRate().getObjectRate());
	}

	@Test
	void measureAndActivityPercentage() throws Exception {
		PerformanceStatistics statistics = new PerformanceStatistics();
		// The sleep makes the time since construction exceed the measured burst, so the percentage
		// lands between 0 and 100.
		Thread.sleep(20);
		statistics.startMeasure();
		statistics.finalizeMeasure(10);
		assertEquals(1, statistics.getNbOfMeasure());
		assertEquals(10, statistics.getLastRate().getNbObjectDuringBurst());
		assertTrue(statistics.getLastRate().getBurstDurationNano() > 0);

		double before = statistics.getActivityPercentage();
		assertTrue(before > 0 && before < 100, String.valueOf(before));
		// A 1000 s burst exceeds the elapsed time, and the percentage goes above 100 with no cap.
		statistics.newBurst(1e12, 1);
		assertTrue(statistics.getActivityPercentage() > 100);
		statistics.resetRates();
		assertEquals(0.0, statistics.getActivityPercentage());
	}
}
