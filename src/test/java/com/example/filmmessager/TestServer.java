/*
 * Keeps one StubServer per Robolectric sandbox and rewrites on every start() the system properties
 * the app reads for its server addresses. loginNewMember registers a member through the app's own
 * MemberWebapi and makes it the app's user. waitFor is how tests wait for worker threads and
 * main-looper messages together.
 */
package com.example.filmmessager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.MemberWebapi;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Test helper: the stand-in server, started once per sandbox, with the app's outside addresses pointed at it. */
public final class TestServer {
	/**
	 * Static and guarded by the synchronized start(), so all tests in one sandbox share one
	 * server, together with the members and codes it holds.
	 */
	private static StubServer server;

	public static synchronized StubServer start() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		// set on every call: a test in another graphics mode runs in its own sandbox, with its own server
		String base = server.baseUrl();
		System.setProperty("filmmessager.api", base + "/api/");
		System.setProperty("filmmessager.site", base + "/");
		System.setProperty("filmmessager.voip.url", base);
		System.setProperty("filmmessager.voip.host", "127.0.0.1");
		System.setProperty("filmmessager.voip.port", "" + server.port());
		return server;
	}

	/** Registers a member by the app's own calls (password 123456) and logs it in as the app's user. */
	public static ModelMember loginNewMember(String phone) throws Exception {
		start();
		MemberWebapi api = new MemberWebapi();
		api.sendCode(phone);
		// The SMS code is read from the server, because sendCode's answer does not carry it.
		api.register(phone, server.smsCode(phone), "123456");
		ModelMember m = new MemberWebapi().login(phone, "123456");
		((MyApplication) RuntimeEnvironment.getApplication()).setLoginInfo(m);
		return m;
	}

	/** Runs the main looper until the condition holds (worker threads and server answers), at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass idles the looper before checking, so a condition that is already true
			// returns at once; waitFor(() -> true) just drains the looper once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is tested only after a failed check. After 15 s the test fails with an
			// AssertionError.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
