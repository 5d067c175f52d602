package com.example.filmmessager.common;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

// string helper
public class StringHelper {

	// MD5 of the UTF-8 bytes as 32 lower-case hex digits (leading zeros kept)
	public static String GetMd5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// MD5 applied twice
	public static String GetTwiceMd5(String str) {
		return GetMd5String(GetMd5String(str));
	}

	// Base64 of the UTF-8 bytes, on one line
	public static String StrToBase64(String str) {
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String GetUUID() {
		return UUID.randomUUID().toString();
	}

	// DES/CBC of data with the first 8 bytes of key as key and IV, as Base64
	public static String DesEnCrypt(String data, String key) throws Exception {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
				new IvParameterSpec(k, 0, 8));
		return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)),
				Base64.NO_WRAP);
	}

	// Reads the stream as UTF-8; each line is followed by "\n"
	public static String ConvertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}
}
