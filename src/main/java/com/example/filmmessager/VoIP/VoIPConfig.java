/*
 * Holds the constants for the REST API and the SDK connection. The server URL, host and port can
 * be overridden through system properties and otherwise fall back to the built-in defaults.
 */
package com.example.filmmessager.VoIP;

public class VoIPConfig
{
	public static final String SERVER_URL = System.getProperty("filmmessager.voip.url", "https://sandboxapp.cloopen.com:8883");
	public static final String ACCOUNT_SID = "YOUR_ACCOUNT_SID";
	public static final String ACCOUNT_AUTH_TOKEN = "YOUR_ACCOUNT_AUTH_TOKEN";
	public static final String SOFT_VERSION = "2013-12-26";
	public static final String URL_NAME = System.getProperty("filmmessager.voip.host", "sandboxapp.cloopen.com");
	public static final String URL_PORT = System.getProperty("filmmessager.voip.port", "8883");
	public static final String APP_ID = "YOUR_APP_ID";		// 应用ID
	public static final String FRIENDLY_NAME_TITLE = "yingyue:";

}
