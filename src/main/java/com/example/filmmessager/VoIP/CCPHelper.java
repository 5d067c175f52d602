/*
 * Keeps one shared helper that owns the voice SDK device and the IM and call listeners that other
 * classes attach to it. Credentials are written into the static fields first. createDevice then
 * copies them, the server address and a generated user agent into a parameter map and creates the
 * device once. PushService later reads the device and IM listener from here, and release drops
 * them so the next getInstance starts empty.
 */
package com.example.filmmessager.VoIP;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.example.filmmessager.common.MyApplication;
import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;

import java.util.HashMap;
import java.util.Map;

public class CCPHelper {

	/**
	 * These four values are read only inside createDevice, so changing them later does not affect
	 * a device that already exists.
	 */
	public static String VOIP_ID = "";
	public static String VOIP_PSW = "";
	public static String SUB_ID = "";
	public static String SUB_PWD = "";
	private static CCPHelper instance = null;
	private Device device;
	private IMListener mIMListener;
	private VoIPListener mVoIPListener;

	private CCPHelper() {
	}

	public static CCPHelper getInstance() {
		if (instance == null) {
			instance = new CCPHelper();
		}
		return instance;
	}

	public Device getDevice() {
		return device;
	}

	/** 创建Devcie */
	public void createDevice() {

		// A second call while a device exists does nothing, so new credentials take effect only
		// after release.
		if (this.device == null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ccp_key_ip", VoIPConfig.URL_NAME);
			map.put("ccp_key_port", VoIPConfig.URL_PORT);
			map.put("ccp_key_sid", VOIP_ID);
			map.put("ccp_key_pwd", VOIP_PSW);
			map.put("ccp_key_subid", SUB_ID);
			map.put("ccp_key_subpwd", SUB_PWD);
			map.put("ccp_key_useragent", getUser_Agent());

			// The listener ignores connection, disconnection, firewall and event callbacks.
			this.device = CCPCall.createDevice(new DeviceListener() {

				@Override
				public void onReceiveEvents(CCPEvents arg0) {
				}

				@Override
				public void onFirewallPolicyEnabled() {
				}

				@Override
				public void onDisconnect(Reason arg0) {
				}

				@Override
				public void onConnected() {
				}
			}, map);

		}
	}

	/** 获取useragent */
	public String getUser_Agent() {
		// The result has the shape Android;<OS release>;3.6.4;<SDK
		// version>;<brand>-<model>;<device number>;<current millis>; and the timestamp makes each
		// call's value different.
		String useragent = "Android;" + Build.VERSION.RELEASE + ";3.6.4;"
				+ com.hisun.phone.core.voice.Build.LIBVERSION.FULL_VERSION + ";" + Build.BRAND + "-"
				+ Build.MODEL + ";";
		return useragent + getDevicNO() + ";" + System.currentTimeMillis() + ";";
	}

	/** 设备编号 */
	public String getDevicNO() {
		// Falls back from the telephony device id to the Wi-Fi MAC and finally to a single space,
		// so the user agent never gets a null field.
		return !TextUtils.isEmpty(getDeviceId()) ? getDeviceId() : !TextUtils.isEmpty(getMacAddress()) ? getMacAddress()
				: " ";
	}

	/** 获取设备id */
	public String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			return tm.getDeviceId();
		}
		return null;
	}

	/** 获取MAC */
	public String getMacAddress() {
		WifiManager wifiMan = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		if (wifiMan != null) {
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			if (wifiInf != null && wifiInf.getMacAddress() != null) {
				return wifiInf.getMacAddress();
			}
		}
		return null;
	}

	// 释放
	public void release() {
		this.device = null;
		// Clearing the static instance means the next getInstance returns a new helper with no
		// device or listeners.
		instance = null;
		this.mIMListener = null;
		this.mVoIPListener = null;
	}

	public VoIPListener getmVoIPListener() {
		return mVoIPListener;
	}

	public void setmVoIPListener(VoIPListener mVoIPListener) {
		this.mVoIPListener = mVoIPListener;
	}

	public IMListener getmIMListener() {
		return mIMListener;
	}

	public void setmIMListener(IMListener mIMListener) {
		this.mIMListener = mIMListener;

	}
	
	/**
	 * For member 42 this gives FRIENDLY_NAME_TITLE followed by 42. SubVoIPIdMgr.SendCallRequest
	 * builds the same form, and both look up sub-accounts by it.
	 */
	public String getFriendlyName(int memberid) {
		return VoIPConfig.FRIENDLY_NAME_TITLE + memberid;
	}
}
