package com.example.filmmessager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test helper (a Robolectric plug-in, listed in META-INF/services): before each test's set-up clears the main looper, lets
 * the picture loads that the previous test left running (ImageHelper's threads) finish, so that their results are
 * dropped with the looper's queue instead of laying out the previous test's window while no application is set.
 */
public class SettleImageLoads implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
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
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("ImageHelper") && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}
}
