/*
 * Checks MainThread's static scheduler: a listener added with an interval is called with the
 * elapsed milliseconds until it is removed, and one that throws is dropped while the others go on.
 */
package de.daltatra.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MainThreadTest {

	@Test
	void callsRegisteredListenerOnItsScheduleUntilRemoved() throws Exception {
		// A Vector, because the listener runs on the scheduler's thread while the test reads the
		// list.
		Vector<Long> calls = new Vector<>();
		CountDownLatch three = new CountDownLatch(3);
		ThreadListener l = ms -> {
			calls.add(ms);
			three.countDown();
		};
		MainThread.addThreadListener(l, 50);
		assertTrue(three.await(5, TimeUnit.SECONDS), "listener not called three times");
		MainThread.removeThreadListener(l);
		// The pause lets a call already under way finish before the count is taken; the 300 ms
		// after it, six intervals, must add none.
		Thread.sleep(200);
		int after = calls.size();
		for (long ms : calls)
			assertTrue(ms >= 50, "called after " + ms + " ms, before its 50 ms");
		Thread.sleep(300);
		assertTrue(calls.size() == after, "removed listener still called");
	}

	@Test
	void listenerThatThrowsIsDroppedOthersGoOn() throws Exception {
		int[] bad = new int[1];
		CountDownLatch good = new CountDownLatch(5);
		ThreadListener failing = ms -> {
			bad[0]++;
			throw new RuntimeException("test");
		};
		ThreadListener ok = ms -> good.countDown();
		MainThread.addThreadListener(failing, 10);
		MainThread.addThreadListener(ok, 10);
		assertTrue(good.await(5, TimeUnit.SECONDS));
		MainThread.removeThreadListener(ok);
		// One call only: the failing listener was dropped after its first throw, although five
		// good calls came after it.
		assertTrue(bad[0] == 1, "throwing listener called " + bad[0] + " times");
	}
}
