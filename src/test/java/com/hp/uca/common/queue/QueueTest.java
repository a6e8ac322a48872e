/*
 * Checks the blocking Queue and its MonitoredQueue subclass. It covers FIFO order with an optional
 * capacity, a subscribe that can wait for the first item, and how publish handles an interrupt on
 * a full queue. It also covers the monitored high-water mark, totals and size history, which can
 * be read and reset over JMX.
 */
package com.hp.uca.common.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.uca.common.jmx.MBeanRegister;
import com.hp.uca.common.misc.DateTimeUtil;
import com.hp.uca.common.statistics.PerformanceStatistics;

import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class QueueTest {

	@Test
	void publishesAndSubscribesInOrder() throws Exception {
		Queue<String> queue = new Queue<>(5);
		queue.publish("a");
		queue.publish("b");
		queue.publish("c");

		// Without waiting, subscribe takes at most two items. "c" stays, so DumpStats shows a size
		// of 1 against a capacity of 5.
		assertEquals(List.of("a", "b"), queue.subscribe(2, false));
		assertEquals("( 1 / 5 )", queue.DumpStats());
		// clean discards what is left, so the next subscribe returns an empty list.
		queue.clean();
		assertEquals(List.of(), queue.subscribe(2, false));

		// Without a capacity, DumpStats reports 0 as the limit.
		Queue<String> unbounded = new Queue<>();
		new Thread(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			unbounded.publish("late");
		}).start();
		// In waiting mode subscribe blocks until the other thread publishes "late" about 50 ms
		// later, then returns what is there.
		assertEquals(List.of("late"), unbounded.subscribe(10, true));
		assertEquals("( 0 / 0 )", unbounded.DumpStats());
	}

	@Test
	void aPublisherInterruptedOnAFullQueueKeepsItsInterruptStatus() throws Exception {
		// The same interrupt check runs against both classes.
		for (Queue<String> queue : List.of(new Queue<String>(1), new MonitoredQueue<String>(1, new PerformanceStatistics()))) {
			queue.publish("a");
			// With the flag set and the queue full, publish returns without blocking and "b" is
			// not added. The flag is still set afterwards. Thread.interrupted reads it and also
			// clears it, so the next loop pass and later tests start clean.
			Thread.currentThread().interrupt();
			queue.publish("b");
			assertTrue(Thread.interrupted());
			assertEquals(List.of("a"), queue.subscribe(2, false));
		}
	}

	@Test
	void monitoredQueueKeepsItsHighWaterMarkHistoryAndBursts() throws Exception {
		PerformanceStatistics statistics = new PerformanceStatistics();
		MonitoredQueue<String> queue = new MonitoredQueue<>(10, statistics);
		queue.publish("a");
		queue.publish("b");
		queue.publish("c");
		// The mark is still climbing while each publish raises the peak size.
		assertTrue(queue.getHighWaterMarkStillIncreasing());

		// Draining three items records one measure with a burst of 3 objects and counts one drop
		// to zero.
		assertEquals(List.of("a", "b", "c"), queue.subscribe(10, false));
		assertEquals(1, statistics.getNbOfMeasure());
		assertEquals(3, statistics.getLastRate().getNbObjectDuringBurst());
		assertEquals(1, queue.getNumberZeroedSinceLastHighWaterMark());

		// The first publish after the drain ends the climb at a peak of 3. One history line
		// records totals since the previous mark, and the since-mark counters restart at 0.
		queue.publish("d");
		assertFalse(queue.getHighWaterMarkStillIncreasing());
		assertEquals(3, queue.getHighWaterMark());
		assertEquals(4, queue.getTotalObjects());
		assertEquals(1, queue.getSizeHistory().size());
		assertTrue(queue.getSizeHistory().get(0).endsWith(" [High: 3][Total: 4][Total_LHWM: 4][Nb0_LHWM: 1]"));
		assertEquals(0, queue.getTotalObjectsSinceLastHighWaterMark());
		assertEquals(0, queue.getNumberZeroedSinceLastHighWaterMark());
		// The size grows to 2 without passing the peak of 3, so no new history line is added.
		queue.publish("e");
		assertEquals(1, queue.getSizeHistory().size());

		String dump = queue.toString();
		assertTrue(dump.contains("\nhighWaterMark                      =  [ 3 ]"));
		assertTrue(dump.contains("\n[ " + queue.getSizeHistory().get(0) + " ]"));
		// DISPLAY_DATE_FORMAT is the format of getDateLastPublish, so parsing that text gives back
		// the millisecond timestamp.
		long published = DateTimeUtil.parse(queue.getDateLastPublish(), MonitoredQueue.DISPLAY_DATE_FORMAT).getTimeInMillis();
		assertEquals(queue.getDateLastPublishAsTimeStamp(), published);

		// The reset clears counters and history but keeps the queued items "d" and "e".
		queue.resetQueueHistory();
		assertEquals(0, queue.getHighWaterMark());
		assertEquals(0, queue.getTotalObjects());
		assertEquals(List.of(), queue.getSizeHistory());
		assertEquals(2, queue.getCurrentSize());
	}

	@Test
	void monitoredQueueIsReadThroughJmx() throws Exception {
		MonitoredQueue<String> queue = new MonitoredQueue<>(new PerformanceStatistics());
		queue.publish("a");
		queue.publish("b");
		ObjectName name = new ObjectName("uca_test:name=MonitoredQueue");
		// Once registered, the getters and methods are reachable as attributes and operations of
		// the same names.
		MBeanRegister.registerObject(LoggerFactory.getLogger(QueueTest.class), queue, name);

		assertEquals(2, ManagementFactory.getPlatformMBeanServer().getAttribute(name, "HighWaterMark"));
		ManagementFactory.getPlatformMBeanServer().invoke(name, "resetQueueHistory", null, null);
		assertEquals(0, queue.getHighWaterMark());
		// Unregistering frees the name for any later registration in the same JVM.
		MBeanRegister.unregisterObject(ManagementFactory.getPlatformMBeanServer(), LoggerFactory.getLogger(QueueTest.class), name);
	}
}
