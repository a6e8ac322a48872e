/*
 * Checks AlarmSequencer's arithmetic that splits one alarm period into an alarmed phase and a
 * cleared phase. It also checks the setters' range limits, and that the rate is lowered when a
 * measured sequence runs longer than its alarmed phase.
 */
package com.hp.uca.common.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AlarmSequencerTest {

	@Test
	void alarmAndClearDurationsFromRateAndPercentage() {
		AlarmSequencer sequencer = new AlarmSequencer(25, 120);

		// 120 alarms an hour gives 3600000 / 120 = 30000 ms per sequence. Clearing 25% of it gives
		// 7500 ms cleared and 22500 ms alarmed.
		assertEquals(30000, sequencer.getFullSequenceTimeMillis());
		assertEquals(7500, sequencer.getClearedTimeMillis());
		assertEquals(22500, sequencer.getAlarmedTimeMillis());
		assertEquals("Alarm Sequence: [%Clear:  25][Al/h: 120][Alarm time:    22500][Clear time:     7500]", sequencer.toString());

		// The remaining wait starts from the alarmed phase; after switchingSequence it comes from
		// the cleared phase.
		sequencer.computeRemainingTimeToWait();
		assertEquals(22500, sequencer.getRemainingTimeToWait());
		sequencer.switchingSequence();
		sequencer.computeRemainingTimeToWait();
		assertEquals(7500, sequencer.getRemainingTimeToWait());
	}

	@Test
	void settersIgnoreValuesOutOfRange() {
		AlarmSequencer sequencer = new AlarmSequencer(25, 120);
		// A percentage of 0 or 101 and a rate of 100000 an hour are refused, so the earlier values
		// stay.
		sequencer.setClearedPercentage(0);
		sequencer.setClearedPercentage(101);
		sequencer.setAlarmNumberPerHour(100000);
		assertEquals(25, sequencer.getClearedPercentage());
		assertEquals(120, sequencer.getAlarmNumberPerHour());

		sequencer.setClearedPercentage(100);
		sequencer.setAlarmNumberPerHour(60);
		// At 60 an hour a sequence lasts 60000 ms, and 100% cleared leaves nothing alarmed.
		assertEquals(60000, sequencer.getClearedTimeMillis());
		assertEquals(0, sequencer.getAlarmedTimeMillis());
	}

	@Test
	void aRateTooHighIsLowered() throws Exception {
		// 72000 an hour gives 50 ms per sequence, 25 ms of it alarmed, so a 60 ms run overruns.
		AlarmSequencer sequencer = new AlarmSequencer(50, 72000);
		sequencer.beginSequence();
		Thread.sleep(60);
		sequencer.endSequence();

		sequencer.computeRemainingTimeToWait();

		long delta = sequencer.getDeltaSequenceTimestamp();
		// The rate is divided by delta / 25 + 1; a delta of 60 gives 72000 / 3 = 24000. The
		// remaining wait is the new alarmed time minus the elapsed time, and it stays
		// non-negative.
		assertEquals(72000 / (delta / 25 + 1), sequencer.getAlarmNumberPerHour());
		assertEquals(sequencer.getAlarmedTimeMillis() - delta, sequencer.getRemainingTimeToWait());
		assertTrue(sequencer.getRemainingTimeToWait() >= 0);
	}
}
