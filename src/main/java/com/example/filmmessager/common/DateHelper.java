package com.example.filmmessager.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// date helper
public class DateHelper {

	// Current date and time, yyyy-MM-dd HH:mm:ss
	public static String date() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// Today plus the given number of days as eight digits, yyyyMMdd
	public static String yyyyMMdd(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
	}
}
