/*
 * Formats a timestamp relative to the device's local calendar day.
 */
package com.melneza.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 会话列表的时间：今天显示"HH:mm"，昨天显示"昨天 HH:mm"，更早显示"yyyy-MM-dd"
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimestampString(Date date) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long todayStart = day.getTimeInMillis();
		// Stepping back one day from local midnight gives yesterday's midnight. Future times also
		// fall into the today branch. Example: at 09:00, a 23:30 time from the previous evening
		// prints as yesterday.
		day.add(Calendar.DAY_OF_MONTH, -1);
		long yesterdayStart = day.getTimeInMillis();

		long time = date.getTime();
		if (time >= todayStart)
			return new SimpleDateFormat("HH:mm").format(date);
		if (time >= yesterdayStart)
			return new SimpleDateFormat("昨天 HH:mm").format(date);
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
