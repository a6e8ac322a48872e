/*
 * Checks RetryMechanism's waits: a fixed period, or one that doubles up to a limit, plus a cap on
 * iterations. It also checks the two ways another thread can end a wait early. cancelTimer makes
 * sleep throw CanceledByUserException; resetTimer makes it return at once. The later helper starts
 * a thread that sleeps and then calls the given method.
 */
package com.hp.uca.common.retry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.uca.common.retry.exception.CanceledByUserException;
import com.hp.uca.common.retry.exception.MaxIterationReachedException;

import org.junit.jupiter.api.Test;

class RetryMechanismTest {

	/** Runs the action in another thread after the delay. */
	private static void later(long delay, Runnable action) {
		new Thread(() -> {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			action.run();
		}).start();
	}

	@Test
	void periodsAreFixedOrDoubleUpToTheLast() throws Exception {
		RetryMechanism fixed = new RetryMechanism(10);
		assertTrue(fixed.sleep());
		assertEquals(10, fixed.getCurrentPeriod());
		assertEquals(1, fixed.getIterationNumber());

		// A first period of 10 and a limit of 35 give 10, then 20, then 35 instead of 40.
		RetryMechanism backoff = new RetryMechanism(10, 35);
		assertEquals(10, backoff.getCurrentPeriod());
		backoff.sleep();
		assertEquals(20, backoff.getCurrentPeriod());
		backoff.sleep();
		assertEquals(35, backoff.getCurrentPeriod());
	}

	@Test
	void pastTheMaximumSleepThrows() throws Exception {
		RetryMechanism retry = new RetryMechanism(1);
		// With a maximum of 1, two sleeps pass and the third throws; reset restarts the count.
		retry.setMaxIterationNumber(1);
		retry.sleep();
		retry.sleep();
		assertThrows(MaxIterationReachedException.class, retry::sleep);
		retry.reset();
		assertTrue(retry.sleep());
	}

	@Test
	void cancelEndsALongWaitWithAnException() {
		RetryMechanism retry = new RetryMechanism(5000);
		later(150, retry::cancelTimer);

		assertThrows(CanceledByUserException.class, retry::sleep);
		// A canceled wait is not counted as an iteration.
		assertEquals(0, retry.getIterationNumber());
	}

	@Test
	void resetTimerEndsTheWaitAndSuccessStopsSleeping() throws Exception {
		RetryMechanism retry = new RetryMechanism(5000, 60000);
		// With a factor of 4, an early wake still leaves the period at 5000 instead of multiplying
		// it.
		retry.setFactor(4);
		later(150, retry::resetTimer);
		long start = System.nanoTime();

		assertTrue(retry.sleep());
		// Returning well before the first period proves the wait was cut short.
		assertTrue((System.nanoTime() - start) / 1000000 < retry.getFirstPeriod());
		assertEquals(5000, retry.getCurrentPeriod());

		// After a reported success, sleep returns false without waiting and the iteration count
		// goes back to 0.
		retry.displayRetrySuccess();
		assertFalse(retry.sleep());
		assertEquals(0, retry.getIterationNumber());
	}
}
