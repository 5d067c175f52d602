/*
 * Runs MemberWebapi, WebapiBase, SharedWebapi and SettingsWebapi against one StubServer for the
 * whole class, as plain JUnit without Robolectric. The API base URL reaches the app through the
 * filmmessager.api property, set before any test runs. The server exposes the SMS code it issued
 * so that registration can complete. Refusals come back in different shapes: a refused register
 * returns a member with id 0, a refused login throws a NullPointerException, and a refused add
 * returns false.
 */
package com.example.filmmessager.logic.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelShared;
import com.example.filmmessager.view.models.FilmModel;
import com.example.filmmessager.view.models.ModelSignature;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

// Login and register through MemberWebapi, and WebapiBase's reads, posts and deletes, against the stand-in backend
// (contract: paths, params, sign, envelope).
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
		// register needs the code from an earlier sendCode for the same phone, handed over by
		// smsCode.
		ModelMember registered = api.register("13900000001", server.smsCode("13900000001"), "123456");
		assertNotEquals(0, registered.getId());

		// register and login both send the hash of the typed password
		ModelMember mm = new MemberWebapi().login("13900000001", "123456");
		assertEquals(registered.getId(), mm.getId());
		// getUserPwd returns the hashed password, which is the digest StringHelperMd5Test pins for
		// the same input.
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", mm.getUserPwd());
		try {
			// The NullPointerException is the expected outcome: the catch swallows it and the test
			// passes.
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
		// The wrong code always differs from the real one: if the real code is 000000, the test
		// sends 000001, so the refusal can never pass by chance.
		assertEquals(0, api.register("13900000002", code.equals("000000") ? "000001" : "000000", "123456").getId());
		assertNotEquals(0, api.register("13900000002", code, "123456").getId());
		// A fresh, valid code for a phone that is already registered still gives id 0.
		api.sendCode("13900000002");
		assertEquals(0, api.register("13900000002", server.smsCode("13900000002"), "123456").getId());
	}

	/**
	 * Each request parameter is a two-entry map under PARAMS_KEY and PARAMS_VALUE, and the calls
	 * below take one such map per parameter.
	 */
	private static Map<String, Object> param(String key, Object value) {
		Map<String, Object> p = new HashMap<>();
		p.put(WebapiBase.PARAMS_KEY, key);
		p.put(WebapiBase.PARAMS_VALUE, value);
		return p;
	}

	@Test
	public void listsAndModelsAreReadAsTheClassAsked() {
		WebapiBase api = new WebapiBase();
		Map<String, Object> sign = param("sign", api.makeSignature());
		// The server must list at least one film, or get(0) throws. Reading that film by its Id
		// must give the same title.
		FilmModel first = api.getWebList(FilmModel.class, "Film", sign).get(0);
		FilmModel one = api.getWebModel(FilmModel.class, "Film", param("Id", first.getId()), sign);
		assertEquals(first.getTitle(), one.getTitle());
	}

	// A post's title and content reach the server as typed, whatever they hold; its author deletes it.
	@Test
	public void postKeepsItsTextAndIsDeletedByItsAuthor() throws Exception {
		MemberWebapi members = new MemberWebapi();
		members.sendCode("13900000003");
		ModelMember m = members.register("13900000003", server.smsCode("13900000003"), "123456");
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		ModelShared post = new ModelShared();
		post.setUserId(m.getId());
		// The title and content mix characters that mean something in form and URL encoding (&, =,
		// #, +, %) with non-ASCII text, so reading them back unchanged shows they are encoded on
		// the way.
		post.setTitle("A&B=1 #1");
		post.setContent("正文 c+d 100%");
		SharedWebapi api = new SharedWebapi();
		assertTrue(api.AddModelwithImage(post, Collections.singletonList(photo.getPath())));
		ModelShared stored = api.getShared(1, m.getId()).get(0);
		assertEquals("A&B=1 #1", stored.getTitle());
		assertEquals("正文 c+d 100%", stored.getContent());

		WebapiBase.userid = String.valueOf(m.getId()); // as MyApplication.setLoginInfo
		// userid is set first, so the delete goes out as the author's. The result 1 counts one
		// deleted post.
		assertEquals(1, api.DeletePhysical(ModelShared.class, "FilmFeelings", param("id", stored.getId()),
				param("sign", api.makeSignature())));
	}

	@Test
	public void aRefusedSignatureIsReportedAsFailed() {
		// commonAddMethod must turn the server's refusal into false instead of throwing or
		// reporting success.
		ModelSignature s = new ModelSignature();
		s.setTitle("hello");
		assertFalse(new SettingsWebapi().commonAddMethod(s, ModelSignature.class, "FilmSignatures")); // no such member
	}
}
