package com.melneza.xmpp.xep0136;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * 解析消息存档中的 start/utc 时间。每个实例有自己的 DateFormat（DateFormat 不是线程安全的）。
 */
public class DateTimeFormat {

	private static DateTimeFormatProviderImpl provider = new DateTimeFormatProviderImpl();

	private final DateFormat format;

	public static void setProvider(DateTimeFormatProviderImpl p) {
		provider = p;
	}

	public DateTimeFormat() {
		format = provider.createFormat();
	}

	/** 格式不对时抛出 IllegalArgumentException */
	public Date parse(String stamp) {
		try {
			return format.parse(stamp);
		} catch (ParseException e) {
			throw new IllegalArgumentException(stamp, e);
		}
	}
}
