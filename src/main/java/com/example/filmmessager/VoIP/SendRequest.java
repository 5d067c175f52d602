/*
 * Sends signed JSON POST requests to the REST server and returns the response body as a string, or
 * null on any failure. SendPost builds the signature and the authorization header from the account
 * credentials and one timestamp. The two URL methods only choose the sub-account endpoints.
 */
package com.example.filmmessager.VoIP;

import android.annotation.SuppressLint;

import com.example.filmmessager.common.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

@SuppressLint("DefaultLocale")
public class SendRequest {

	@SuppressLint("SimpleDateFormat")
	public String SendPost(String actionUrl, String entity) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		String time = df.format(new Date()); // new Date()为获取当前系统时间
		// The sig parameter and the Authorization header both use this one yyyyMMddHHmmss
		// timestamp. Computing them separately could let them differ across a second boundary.
		String sig = VoIPConfig.ACCOUNT_SID + VoIPConfig.ACCOUNT_AUTH_TOKEN + time;
		// The hash from StringHelper.GetMd5String is upper-cased before it goes into the query
		// string.
		sig = StringHelper.GetMd5String(sig).toUpperCase();
		actionUrl += "?sig=" + sig;

		String authInfo = VoIPConfig.ACCOUNT_SID + ":" + time;
		authInfo = StringHelper.StrToBase64(authInfo);

		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(actionUrl);

		StringEntity se;
		String result = null;
		try {
			se = new StringEntity(entity, "utf8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			return result;
		}
		httpPost.setEntity(se);
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json;charset=utf-8;");
		httpPost.setHeader("Authorization", authInfo);
		// Only the connect timeout is set, at 20 000 ms.
		defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);

		HttpResponse httpResponse;
		try {
			httpResponse = defaultHttpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			return result;
		} catch (IOException e) {
			return result;
		}

		// Any status other than 200 leaves result null, the same as a network error.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream inputStream;
			try {
				inputStream = httpResponse.getEntity().getContent();

				result = StringHelper.ConvertStreamToString(inputStream);

				inputStream.close();
			} catch (IllegalStateException | IOException e) {
				return null;
			}
		}
		// Line breaks are removed, so the body reaches callers as a single line.
		if (result != null && result.contains("\n")) {
			result = result.replace("\n", "");
		}
		return result;
	}

	public String registerSubVoIP(String entity) {
		// For example, SOFT_VERSION v and ACCOUNT_SID s give SERVER_URL/v/Accounts/s/SubAccounts.
		String actionUrl = VoIPConfig.SERVER_URL + String.format("/%s/Accounts/%s/SubAccounts", VoIPConfig.SOFT_VERSION,
				VoIPConfig.ACCOUNT_SID);
		return SendPost(actionUrl, entity);
	}

	public String GetSubVoIP(String entity) {
		String actionUrl = VoIPConfig.SERVER_URL + String.format("/%s/Accounts/%s/QuerySubAccountByName",
				VoIPConfig.SOFT_VERSION, VoIPConfig.ACCOUNT_SID);
		return SendPost(actionUrl, entity);
	}
}
