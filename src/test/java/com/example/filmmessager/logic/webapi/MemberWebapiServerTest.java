package com.example.filmmessager.logic.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.example.filmmessager.logic.model.ModelMember;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

// Login and register through MemberWebapi against the stand-in backend (contract: paths, params, sign, envelope).
public class MemberWebapiServerTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("filmmessager.api", server.baseUrl() + "/api/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void loginChecksThePasswordOfTheRegisteredPhone() {
		MemberWebapi api = new MemberWebapi();
		api.sendCode("13900000001");
		ModelMember registered = api.register("13900000001", server.smsCode("13900000001"), "123456");
		assertNotEquals(0, registered.getId());

		// register and login both send the hash of the typed password
		ModelMember mm = new MemberWebapi().login("13900000001", "123456");
		assertEquals(registered.getId(), mm.getId());
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", mm.getUserPwd());
		try {
			new MemberWebapi().login("13900000001", "654321");
			fail("a refused login must reach LoginActivity's NullPointerException path");
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void registerRefusesAWrongCodeAndATakenPhone() {
		MemberWebapi api = new MemberWebapi();
		assertNull(api.sendCode("13900000002").getCode()); // the code goes by SMS only
		String code = server.smsCode("13900000002");
		assertEquals(0, api.register("13900000002", code.equals("000000") ? "000001" : "000000", "123456").getId());
		assertNotEquals(0, api.register("13900000002", code, "123456").getId());
		api.sendCode("13900000002");
		assertEquals(0, api.register("13900000002", server.smsCode("13900000002"), "123456").getId());
	}
}
