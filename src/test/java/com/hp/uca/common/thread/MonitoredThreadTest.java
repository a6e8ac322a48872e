/*
 * Checks that a MonitoredThread records each status change in its SelfManagementStatus history,
 * newest first, and skips a status equal to the current one. It also checks that resetting the
 * self-management status returns the thread to Starting and empties the same history list in
 * place.
 */
package com.hp.uca.common.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.uca.common.selfmanagement.SelfManagementStatus;

import java.util.List;

import org.junit.jupiter.api.Test;

class MonitoredThreadTest {

	@Test
	void statusHistoryIsNewestFirstWithoutRepeats() {
		MonitoredThread thread = new MonitoredThread("worker");
		SelfManagementStatus status = thread.getSelfManagementStatus();
		assertEquals("worker", status.getEntity());
		assertEquals(ThreadStatus.Starting, thread.getStatus());

		// Starting is already current and Running repeats, so only Running and Stopping are
		// recorded.
		thread.setStatus(ThreadStatus.Starting);
		thread.setStatus(ThreadStatus.Running);
		thread.setStatus(ThreadStatus.Running);
		thread.setStatus(ThreadStatus.Stopping);

		assertEquals(ThreadStatus.Stopping, thread.getStatus());
		List<String> history = status.getStatusHistory();
		assertEquals(2, history.size());
		// Each entry ends with the status padded to a fixed width.
		assertTrue(history.get(0).endsWith(" | Stopping       "));
		assertTrue(history.get(1).endsWith(" | Running        "));
		assertTrue(status.toString().endsWith("\n[ " + history.get(0) + " ]\n[ " + history.get(1) + " ]\n"));

		status.resetSelfManagement();
		assertEquals(ThreadStatus.Starting, thread.getStatus());
		// The list fetched before the reset is now empty, so the reset clears it in place.
		assertEquals(0, history.size());
	}
}
