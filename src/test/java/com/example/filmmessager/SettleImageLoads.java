/*
 * Before each test's application set-up, polls every 20 ms, for at most 10 s, until no other
 * thread has an app class on its stack. The calling thread is skipped because this plug-in, which
 * lives in the same package, is always on its stack.
 */
package com.example.filmmessager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test helper (a Robolectric plug-in, listed in META-INF/services): before each test's set-up clears the main looper, lets
 * the app's threads that the previous test left running (picture loads, server calls) finish, so that their results are
 * dropped with the looper's queue instead of laying out the previous test's window while no application is set.
 */
public class SettleImageLoads implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		// After 10 s the wait ends without failing, so a stuck thread only delays each test. An
		// interrupt also ends the wait early.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && loading()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean loading() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement f : t.getValue()) {
				if (f.getClassName().startsWith("com.example.filmmessager.")) {
					return true;
				}
			}
		}
		return false;
	}
}
