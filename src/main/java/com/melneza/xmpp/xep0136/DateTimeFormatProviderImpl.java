package com.melneza.xmpp.xep0136;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 消息存档（XEP-0136）时间格式，如 "2014-03-13T08:56:06.000+0000"。
 */
public class DateTimeFormatProviderImpl {

	public DateFormat createFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
