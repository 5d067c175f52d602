package com.example.filmmessager.logic.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
		String code = api.sendCode("13900000001").getCode();
		ModelMember registered = api.register("13900000001", code);
		assertNotEquals(0, registered.getId());

		// register sets the password 123456; login hashes the typed one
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
		String code = api.sendCode("13900000002").getCode();
		assertEquals(0, api.register("13900000002", code.equals("000000") ? "000001" : "000000").getId());
		assertNotEquals(0, api.register("13900000002", code).getId());
		assertEquals(0, api.register("13900000002", api.sendCode("13900000002").getCode()).getId());
	}
}
