/*
 * Pins the output format of StringHelper.GetMd5String with fixed inputs: lower-case hex, always 32
 * digits, computed over UTF-8 bytes. Changing the padding, case or charset would change every
 * signature and password hash the app sends.
 */
package com.example.filmmessager.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The sign (WebapiBase.makeSignature) and the login/register password hashes are upper-cased GetMd5String values.
public class StringHelperMd5Test {

	@Test
	public void md5IsFullHexDigest() {
		// MemberWebapi.register sends this literal as the password "123456"; login must hash to the same value
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", StringHelper.GetMd5String("123456").toUpperCase());
		// leading zero bytes are kept (32 digits), as the server's sign check expects
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", StringHelper.GetMd5String("363"));
		// UTF-8 bytes
		assertEquals("51e9743451d44c9e10ca584546782491", StringHelper.GetMd5String("电影"));
	}
}
