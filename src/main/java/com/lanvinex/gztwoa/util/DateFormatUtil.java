/*
 * Converts timestamps into display text and derived numbers: it formats with SimpleDateFormat and
 * the pattern constants below, counts years from a seconds timestamp, gives a signed
 * field-by-field difference from now, and strips the time part from a date-time string. Every
 * method is static and builds its own formatter or Calendar on each call, so calls share no state.
 * Timestamps passed as int are in seconds and are widened to long before being multiplied by 1000.
 */
package com.lanvinex.gztwoa.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * description:日期格式转换工具类
 *
 */
public class DateFormatUtil {

    /**
     * Patterns passed as strFormat to ms2String; yyyyMMdd_HHmm_dot and yyyyMMddHHmm hold the same
     * pattern.
     */
    public static final String	yyyyMMdd		= "yyyy-MM-dd";
    public static final String yyyyMM = "yyyy.MM";
	public static final String	yyyyMMdd_HHmm_dot		= "yyyy.MM.dd HH:mm";
	public static final String	yyyyMMdd_HHmmss		= "yyyy-MM-dd HH:mm:ss";
    public static final String yyyyMMdd_dot = "yyyy.MM.dd";
	public static final String	yyyyMMddHHmm	= "yyyy.MM.dd HH:mm";
    public static final String MMdd = "MM-dd";
    public static final String MMddHHmm = "MM.dd HH:mm";

    /**
     * Formats a seconds timestamp in the default time zone. The value becomes a long before the
     * multiply, so 86400 turns into 86,400,000 ms without int overflow.
     */
    @SuppressLint("SimpleDateFormat")
    public static String ms2String(int seconds, String strFormat) {
        String strTime;
        long lTime = Long.parseLong(String.valueOf(seconds))*1000;
        Date date = new Date(lTime);
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        strTime = sdf.format(date);
        return strTime;
    }

    @SuppressLint("SimpleDateFormat")
    public static String ms2String(long ms, String strFormat) {
        String strTime;
        Date date = new Date(ms);
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        strTime = sdf.format(date);
        return strTime;
    }

    /**
     * Subtracts the timestamp's calendar year from the current year and ignores month and day, so
     * a timestamp from late last year already gives 1. A zero argument returns 0, and a future
     * year is clamped to 0.
     */
    public static int getAgeFromTime(int seconds) {
        int nYearDef = 0;
        if (seconds != 0) {
            long lTime = Long.parseLong(String.valueOf(seconds))*1000;
            Date date = new Date(lTime);
            Date nDate = new Date();
            Calendar nowCalendar = Calendar.getInstance();
            Calendar birthCalendar = Calendar.getInstance();
            nowCalendar.setTime(nDate);
            birthCalendar.setTime(date);

            nYearDef = nowCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
            if (nYearDef <= 0) {
                nYearDef = 0;
            }
        }
        return nYearDef;
    }

    /**
     * Returns the first nonzero difference (now minus timestamp) among year, month, day, hour and
     * minute, with a suffix chosen by its sign, or a fixed text if all five match. It compares
     * fields, not elapsed time: 23:59 against 00:01 on the next day of the same month gives a day
     * difference of 1, not 2 minutes.
     */
    public static String fromTheTimeNow(int seconds) {
        String strDay;
        long lTime = Long.parseLong(String.valueOf(seconds))*1000;
        Date date = new Date(lTime);
        Date nDate = new Date();
        Calendar nowCalendar = Calendar.getInstance();
        Calendar birthCalendar = Calendar.getInstance();
        nowCalendar.setTime(nDate);
        birthCalendar.setTime(date);

        int nYearDef = nowCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
        int nMonthDef = nowCalendar.get(Calendar.MONTH) - birthCalendar.get(Calendar.MONTH);
        int nDayDef = nowCalendar.get(Calendar.DAY_OF_MONTH) - birthCalendar.get(Calendar.DAY_OF_MONTH);
        int nHoursDef = nowCalendar.get(Calendar.HOUR_OF_DAY) - birthCalendar.get(Calendar.HOUR_OF_DAY);
        int nMinDef = nowCalendar.get(Calendar.MINUTE) - birthCalendar.get(Calendar.MINUTE);


        if (nYearDef != 0) {
            if (nYearDef > 0) {
                strDay = nYearDef + "\ufffd\ufffd\u01f0";
            } else {
                strDay = nYearDef + "\ufffd\ufffd\ufffd";
            }
        } else {
            if (nMonthDef != 0) {
                if (nMonthDef > 0) {
                    strDay = nMonthDef + "\ufffd\ufffd\ufffd\ufffd\u01f0";
                } else {
                    strDay = nMonthDef + "\ufffd\ufffd\ufffd\u00ba\ufffd";
                }
            } else {
                if (nDayDef != 0) {
                    if (nDayDef > 0) {
                        strDay = nDayDef + "\ufffd\ufffd\u01f0";
                    } else {
                        strDay = nDayDef + "\ufffd\ufffd\ufffd";
                    }
                } else {
                    if (nHoursDef != 0) {
                        if (nHoursDef > 0) {
                            strDay = nHoursDef  + "\u0421\u02b1\u01f0";
                        } else {
                            strDay = nHoursDef + "\u0421\u02b1\ufffd\ufffd";
                        }
                    } else {
                        if (nMinDef != 0){
                            if (nMinDef > 0) {
                                strDay = nMinDef + "\ufffd\ufffd\ufffd\ufffd\u01f0";
                            } else {
                                strDay = nMinDef + "\ufffd\ufffd\ufffd\u04fa\ufffd";
                            }
                        } else {
                            strDay = "\ufffd\u0578\ufffd";
                        }
                    }
                }
            }
        }

        return strDay;
    }

    /**
     * Divides the elapsed milliseconds into whole 365-day years, truncating. A timestamp
     * 31,536,000 seconds ago gives 1, and one a day later gives 0.
     */
    public static int getAge(int seconds) {

        long lAge = System.currentTimeMillis()-Long.parseLong(String.valueOf(seconds))*1000;

        return (int) (lAge/1000/60/60/24/365);
    }

	/**
	 * Returns the text before the first space, so input without a space comes back unchanged. The
	 * parameter shadows the pattern constant of the same name. With a null argument, split throws,
	 * the catch prints the trace, and null is returned.
	 */
	public static String excludingTime(String yyyyMMdd_HHmmss){
		try {
			String[] arr = yyyyMMdd_HHmmss.split(" ");
			if(arr!=null&&arr.length>0){
				return arr[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return yyyyMMdd_HHmmss;
	}

}
