/*
 * Holds the constants shared across the app: HTTP header names, broadcast keys, the server base
 * URL and the API path derived from it, the preference file name, location and geofence preference
 * keys, and enums naming dialog, chat, extra-parameter and preference kinds. MyDate formats the
 * current time as strings in three patterns.
 */
package com.example.filmmessager.common;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

// constant class

public class ConstValues {

	public final static String HTTP_HEADER_AUTH_KEY = "Custom-Auth-Key";
	public final static String HTTP_HEADER_AUTH_USER = "Custom-Auth-Name";

	public final static String ACTION = "chat.message";// Broadcast the parameters of an action
	public final static String MSGKEY = "message";// Broadcast a message
	public static final String AnnouncementTopic = "announcement";
	/**
	 * The base URL ends with a slash, so paths such as WebApi can be appended directly.
	 */
	public static final String SERVELET_URL = "http://203.0.113.10:9080/";
	public static final String PREF_FILE_NAME = "pref_file_name";
	/**
	 * Name of the private preference file that CommonMethod opens for every preference read and
	 * write.
	 */
	public static final String BIGHOM = "filmmessager";
	public static final String MQTT_HOST = "tcp://192.168.1.147:1883";
	/**
	 * Built by plain concatenation, so it is the server base followed by api/ with no doubled
	 * slash.
	 */
	public static final String WebApi = SERVELET_URL + "api/";
	public static final String WEBSITE = "http://www.baidu.com";
	public static final int FEIENDS_MAX = 500; // The maximum number of good
												// friends

	public static final int NEAR_MAX = 1000;

	/**
	 * Same value as SERVELET_URL.
	 */
	private static final String URL = SERVELET_URL;

	/**
	 * 上传图片类型
	 */
	// Image type:
	// photo(photo)/share(bask in books)/head(headsh ot)/dimension(latitude and
	// longitude)
	public static enum UploadImgType {
		photo, share, head, dimension
	}

	/**
	 * 弹窗类型
	 */
	public static enum DialogType {
		/**
		 * CommonMethod.creatDialog branches on these: wait builds a non-cancelable spinner, while
		 * delete and confirm build the same two-button warning alert.
		 */
		wait, delete, confirm
	}

	public static enum PhotoListStatus {
		view, manage
	}

	public static enum ActivityStatus {
		running, pause, stop, destroy
	}

	/**
	 * 传递的额外参数
	 */
	public static enum ExtruaKey {
		PhotoType, MoreFaceIndex, ChatFriend, ChatName, ChatPersonid, ChatDescribe, ChatImgUrl, Albumid, PicActivityType, Photoid, Select, ClearList, PicEnlarge, ChatModel, ChatFriendMsg, ChatStrangerMsg,ChatChannel,ReportModel,ReportModelPic,Recharge,ChatAnnoun,
	}

	/**
	 * 定位类型
	 */

	public static final String LOCATION_COORD_TYPE = "location_coord_type";

	public static final String LOCATION_COORD_TYPE_FOR_OTHER = "location_coord_type_for_other";

	public static final String LOCATION_DIRECTION = "location_direction"; // Hide

	// or show
	// sensor
	// bearing
	// cell
	// (0-hide,1-show)

	public static final String LOCATION_MODE = "location_mode"; // Location mode:

	// high-precision
	// (0),

	// energy-saving (1),

	// device-sensor
	// (2)

	public static final String LOCATION_SEQUENCE = "location_sequence"; // Loop
	// location
	// mark
	// (0:
	// loop; 1: single)

	public static final String LOCATION_SCAN_TIME = "location_scan_time"; // Spacing
	// time
	// of
	// cell
	// positioning
	// (in
	// seconds)

	// Positioning function codes

	public static final String BASE_LOCATION_FUNCTION = "0";

	public static final String GEOCODING_LOCATION_FUNCTION = "1";

	public static final String GEOFENCE_LOCATION_FUNCTION = "2";

	public static final String OTHRER_LOCATION_FUNCTION = "4";

	// Coordinate type
	public static final String GEOCODING_TYPE = "geocoding_type";

	public static final String GEOFENCE_TYPE = "geofence_type";

	public static final String GEOFENCE_LONGITUDEE = "geofence_longitudee"; // Base
	// station
	// longitude

	public static final String GEOFENCE_LATITUDE = "geofence_latitude"; // Site
	// latitude

	public static final String GEOFENCE_VALITATE_TIME = "geofence_valitate_time"; // Base

	// station
	// effective
	// time

	public static final String GEOFENCE_RADIUS = "geofence_radius"; // Base
	// station
	// radius

	public static final String GEOFENCE_SCAN_TIME = "geofence_scan_time"; // Site

	// scanout

	public static final String BATTERYSAVE_GEOFENCE_COORD_TYPE = "batterysave_geofence_coord_type"; // Geographic

	// coordinate
	// system

	public static final String BATTERYSAVE_GEOFENCE_LONGITUDEE = "batterysave_geofence_longitudee"; // Base
	// station
	// longitude

	public static final String BATTERYSAVE_GEOFENCE_LATITUDE = "batterysave_geofence_latitude"; // Site
	// latitude

	public static final String BATTERYSAVE_GEOFENCE_VALITATE_TIME = "batterysave_geofence_valitate_time"; // Base
	// station
	// effective
	// time

	public static final String BATTERYSAVE_GEOFENCE_RADIUS = "batterysave_geofence_radius"; // Base
	// station
	// radius

	public static final String BATTERYSAVE_GEOFENCE_NAME = "batterysave_geofence_name";

	public static enum Chat_MsgType {
		TEXT, IMG, AUDIO, ADD, AGREE, CALL, ANN, SEND
	};

	public static enum Chat_TranObjectType {
		REGISTER, LOGIN, LOGOUT, FRIENDLOGIN, FRIENDLOGOUT, MESSAGE, UNCONNECTED, FILE, REFRESH
	};

	/**
	 * CommonMethod stores values under each constant's name, so renaming a constant changes its
	 * stored key and values saved under the old name are no longer read.
	 */
	public static enum SharepreferenceKey {
		loginid, loginpwd, expandList, topic, promptSend, promptReceive
	}

	/**
	 * Each method builds a new SimpleDateFormat per call, so no formatter is shared between
	 * threads; all three use the device's default time zone and locale.
	 */
	@SuppressLint("SimpleDateFormat")
	// Get system time
	public static class MyDate {

		// Return to Chinese date
		public static String getDateCN() {
			// Same fields as getDateEN, with literal characters between the date fields and two
			// spaces before the time.
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
			String date = format.format(new Date(System.currentTimeMillis()));
			return date;
		}

		// Returns a numeric date
		public static String getDateEN() {
			// 24-hour time with zero-padded fields, in year-month-day order separated by hyphens.
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date1 = format1.format(new Date(System.currentTimeMillis()));
			return date1;

		}

		public static String getDate() {
			// Hours and minutes only, on the 24-hour clock, with no date part.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String date = format.format(new Date(System.currentTimeMillis()));
			return date;
		}
	}

}
