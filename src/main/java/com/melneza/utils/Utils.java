/*
 * Static helpers for dates, for parsing strings into numbers and booleans, for rounding, for
 * distance and degree formatting of coordinates, for path joining and for simple string checks.
 * Date methods compare epoch milliseconds or format through the shared SimpleDateFormat fields,
 * with format3 serving as the default for string dates. Lenient parsers turn null or blank input
 * into 0, false, an empty string or the current time instead of failing.
 */
package com.melneza.utils;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class Utils {
	/**
	 * Equatorial radius in kilometres; getDistance multiplies by 1000 to give metres.
	 */
	private static final double EARTH_RADIUS = 6378.137;
	/**
	 * These formatters are shared statics in the default time zone, and SimpleDateFormat is not
	 * thread-safe, so callers on different threads must not use one at the same time.
	 */
	public static SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Single-letter H, m and s print without zero padding, so five past nine and three seconds
	 * prints as 9:5:3, while parsing accepts padded or unpadded fields.
	 */
	public static SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd H:m:s");
	public static SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Digits only, fourteen characters long, with no separators.
	 */
	public static SimpleDateFormat format4 = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat format5 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Month and day followed by CJK unit characters, then hour and minute; no year.
	 */
	public static SimpleDateFormat format6 = new SimpleDateFormat("MM月dd日 HH:mm");
	
	/**
	 * 获取当前系统时间并将格式化成字符串
	 * @param format
	 * @return
	 */
	public static String getNowDateFormateString(SimpleDateFormat format) {
		Date now = getNowDate();
		return format.format(now);
	}

	/**
	 * 获取当前系统时间
	 * @return
	 */
	public static Date getNowDate() {
		return new Date();
	}
	
	/**
	 * 根据毫秒数生成时间对象
	 * @param milliseconds
	 * @return
	 */
	public static Date getDate(long milliseconds){
		return new Date(milliseconds);
	}

	/**
	 * 把时间对象转换为指定格式的字符串
	 * @param format
	 * @param datetime
	 * @return
	 */
	public static String getDateFormateString(SimpleDateFormat format, Date datetime) {
		return format.format(datetime);
	}
	
	/**
	 * 把指定格式的字符串转换为时间对象
	 * @param format
	 * @param sDate
	 * @return
	 * @throws ParseException
	 */
	public static Date getDateFromFormateString(SimpleDateFormat format, String sDate)
			throws ParseException {
		return format.parse(sDate);
	}

	/**
	 * 把指定格式的日期字符串转换为新格式的字符串
	 * @param sDate
	 * @param srcformat
	 * @param desformat
	 * @return
	 * @throws ParseException
	 */
	public static String ConvertDateString(String sDate, SimpleDateFormat srcformat,
			SimpleDateFormat desformat) throws ParseException {
		Date date = getDateFromFormateString(srcformat, sDate);
		return getDateFormateString(desformat, date);
	}
	
	/**
	 * 判断时间是否在一个时间段内
	 * @param srcDate
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static boolean isBetween(Date srcDate, Date startDate, Date endDate) {
		boolean bReturn = false;
		long dateDown = startDate.getTime();
		long dateUp = endDate.getTime();
		long dateSrc = srcDate.getTime();
		// Both ends are inclusive, and startDate must not be later than endDate, or no date
		// matches.
		if (dateSrc >= dateDown && dateSrc <= dateUp) {
			bReturn = true;
		}
		return bReturn;
	}
	
	/**
	 * 判断源时间是否晚于比较时间
	 * @param srcDate
	 * @param startDate
	 * @return
	 */
	public static boolean isAfter(Date srcDate, Date startDate) {
		boolean bReturn = false;
		long dateDown = startDate.getTime();
		long dateSrc = srcDate.getTime();
		if (dateSrc > dateDown) {
			bReturn = true;
		}
		return bReturn;
	}
	
	/**
	 * 判断源时间是否等于或晚于比较时间
	 * @param srcDate
	 * @param startDate
	 * @return
	 */
	public static boolean isAfterEq(Date srcDate, Date startDate) {
		boolean bReturn = false;
		long dateDown = startDate.getTime();
		long dateSrc = srcDate.getTime();
		if (dateSrc >= dateDown) {
			bReturn = true;
		}
		return bReturn;
	}
	
	/**
	 * 判断源时间是否等于比较时间
	 * @param srcDate
	 * @param startDate
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isEq(Date srcDate, Date startDate) {
		boolean bReturn = false;
		long dateDown = startDate.getTime();
		long dateSrc = srcDate.getTime();
		// Exact millisecond equality; isEquals below compares calendar days instead.
		if (dateSrc == dateDown) {
			bReturn = true;
		}
		return bReturn;
	}
	
	/**
	 * 判断源时间是否早于比较时间
	 * @param srcDate
	 * @param startDate
	 * @return
	 */
	public static boolean isBefore(Date srcDate, Date startDate) {
		boolean bReturn = false;
		long dateDown = startDate.getTime();
		long dateSrc = srcDate.getTime();
		if (dateSrc < dateDown) {
			bReturn = true;
		}
		return bReturn;
	}
	
	/**
	 * 判斷是否是同一天
	 * @param srcDate
	 * @param startDate
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isEquals(Date srcDate, Date startDate) {
		boolean bReturn = false;
		// The deprecated getters read fields in the default time zone, so two instants on the same
		// local calendar day match even when hours apart, e.g. 00:10 and 23:50.
		int nYear = srcDate.getYear();
		int nMonth = srcDate.getMonth();
		int nDay = srcDate.getDate();
		int nSrcYear = startDate.getYear();
		int nSrcMonth = startDate.getMonth();
		int nSrcDay = startDate.getDate();
		
		if (nYear == nSrcYear && nMonth == nSrcMonth && nDay == nSrcDay) {
			bReturn = true;
		}
		
		return bReturn;
	}
	
	/**
	 * 获取两个时间之间相差的小时数
	 * @param date
	 * @param date2
	 * @return
	 */
	public static double getHourDeference(Date date, Date date2) {
		// Signed: positive when date is later than date2; e.g. 90 minutes is 5400000 ms, giving
		// 1.5.
		Long milliSeconde = date.getTime() - date2.getTime();
		Double hour = milliSeconde.longValue() / 3600000.0;
		// Truncates to two decimals toward zero, not rounding; e.g. 1.23999 hours gives 1.23 and
		// 1.0E-4 hours gives 0.00.
		String hour2 = BigDecimal.valueOf(hour).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
		return Double.valueOf(getDouble(hour2));
	}
	
	/**
	 * 字符串转为short类型
	 * @param str
	 * @return
	 */
	public static short getShort(String str){
		if(str == null || str.trim().isEmpty())
		{
			return 0;
		}
		else
		{
			// Blank input gives 0, but non-blank input is parsed untrimmed, so " 5" throws
			// NumberFormatException, as does a value out of short range; getDouble and getFloat
			// accept surrounding spaces because their parsers trim.
			return Short.parseShort(str);
		}
	}
	
	public static int getInt(String str)
	{
		if(str == null || str.trim().isEmpty())
		{
			return 0;
		}
		else
		{
			return Integer.parseInt(str);
		}
	}
	public static long getLong(String str)
	{
		if(str == null || str.trim().isEmpty())
		{
			return 0;
		}
		else
		{
			return Long.parseLong(str);
		}
	}
	public static double getDouble(String str)
	{
		if(str == null || str.trim().isEmpty())
		{
			return 0;
		}
		else
		{
			return Double.parseDouble(str);
		}
	}
	public static float getFloat(String str)
	{
		if(str == null || str.trim().isEmpty())
		{
			return 0;
		}
		else
		{
			return Float.parseFloat(str);
		}
	}
	
	public static float getFloat(float f, int length)
	{
		BigDecimal b = new BigDecimal(f);
		// Same rounding as getDouble below, with the result narrowed back to float.
		return b.setScale(length, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	public static double getDouble(double f, int length)
	{
		BigDecimal b = new BigDecimal(f);
        // new BigDecimal(f) keeps the exact binary value, so half-up rounding applies to it; e.g.
        // getDouble(2.675, 2) gives 2.67 because the stored double is just below 2.675.
        return b.setScale(length, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static BigDecimal getBigDecimal(String strData)
	{
		if(strData == null || strData.trim().isEmpty())
		{
			return BigDecimal.ZERO;
		}
		else
		{
			// Goes through a double, so digits beyond double precision are lost, e.g.
			// "12345678901234567890" becomes 1.2345678901234567E+19; non-numeric text throws
			// NumberFormatException.
			return BigDecimal.valueOf(Double.parseDouble(strData));
		}
	}
	
	public static boolean getBoolean(String str)
	{
		if(str == null || str.trim().isEmpty())
		{
			return false;
		}
		else
		{
			// Only "false" in any case, or exactly "0", is false; any other non-blank text, such
			// as "no" or " 0", is true.
			if(str.toLowerCase(Locale.CHINA).equals("false") || str.equals("0"))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	public static String getString(String sData)
	{
		// Null becomes "" so callers can concatenate or compare without null checks; whitespace is
		// returned as is.
		if(sData == null || sData.isEmpty())
		{
			return "";
		}
		else
		{
			return sData;
		}
	}
	public static Date getDate(String strData) throws ZDException
	{
		try
		{
			// Blank or null input yields the current time rather than an error.
			if(strData != null && strData.trim().isEmpty() == false)
			{
				return getDateFromFormateString(format3, strData);
			}
			else
			{
				return getNowDate();
			}
		}
		catch(ParseException ex)
		{
			// The message names the rejected text and format3's pattern, and keeps the
			// ParseException as the cause.
			throw new ZDException("日期：" + strData + "不是\"" + format3.toPattern() + "\"格式", ex);
		}
	}
	
	public static boolean isTrue(String strData)
	{
		// Stricter than getBoolean: only "true" in any case or "1" count, so "yes" is false; a
		// null argument throws NullPointerException.
		return strData.equalsIgnoreCase(Boolean.toString(true)) || strData.equalsIgnoreCase("1");
	}
	
	public static String getShortString(short shValue){
		return Short.valueOf(shValue).toString();
	}
	
	/** 
     * 根据两点间的经纬度, 计算两点间的距离 单位: 米
     *  
     * @param lat1 
     * @param lng1 
     * @param lat2 
     * @param lng2 
     * @return double 
     */  
    public static double getDistance(double lat1, double lng1, double lat2,  
            double lng2) {  
  
        // Haversine formula on a sphere of EARTH_RADIUS: a and b are the latitude and longitude
        // differences in radians, and s is the central angle.
        double radLat1 = rad(lat1);  
        double radLat2 = rad(lat2);  
        double a = radLat1 - radLat2;  
        double b = rad(lng1) - rad(lng2);  
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)  
                + Math.cos(radLat1) * Math.cos(radLat2)  
                * Math.pow(Math.sin(b / 2), 2)));  
        s = s * EARTH_RADIUS;  
        // Kilometres to metres, rounded to a whole number; e.g. (0, 0) to (0, 1) is 0.0174533 rad
        // times 6378.137, about 111.3195 km, returned as 111319.0.
        s = Math.abs(Math.round(s * 1000));  //会变成绝对值
        
        return s;  
    }
    
    
    /** 
     * 将传进来的经纬度转换成度分秒的形式 
     * @param num 
     * @return String 
     */  
    public static String convertToString(double num) 
    {  
    	// Degrees, minutes and seconds come from the absolute value and the sign is prefixed; e.g.
    	// 30.5125 gives 30°30′45.0″ and -30.5125 gives -30°30′45.0″.
    	int du = (int) Math.floor(Math.abs(num)); 
        double temp = getDPoint(Math.abs(num)) * 60; 
        int fen = (int) Math.floor(temp); 
        double minutes = getDPoint(temp) * 60;
        // Seconds are rounded half-up to three decimals, which absorbs the float error from
        // getDPoint, e.g. about 44.99996 becomes 45.0.
        minutes = getThreePoint(minutes);
        String strNum = "";
        if(num < 0)
        {
        	 strNum = "-" + du + "°" + fen + "′" + minutes + "″";
        	 
        }
        else
        {
        	strNum = du + "°" + fen + "′" + minutes + "″";
        }
        return strNum; 
    }
    private static double getDPoint(double num) 
    {
        double d = num; 
        int fInt = (int) d; 
        String s = Double.toString(d); 
        BigDecimal b1 = new BigDecimal(s); 
        String s1 = Integer.toString(fInt); 
        BigDecimal b2 = new BigDecimal(s1); 
        // The fractional part is the decimal string of num minus its int-truncated whole part,
        // passed through float, so only about seven significant digits survive; callers pass
        // non-negative values.
        return b1.subtract(b2).floatValue(); 
    }
    private static double getThreePoint(double num) 
    {
        BigDecimal bd2 = new BigDecimal(Double.toString(num)); 
        bd2 = bd2.setScale(3, BigDecimal.ROUND_HALF_UP); 
        return Double.parseDouble(bd2.toString()); 
    }
  
    public static String concatFilePath(String strDic, String strFileName)
    {
    	String strReturn;
    	if(strDic.endsWith("\\") || strDic.endsWith("/"))
    	{
    		strReturn = strDic + strFileName;
    	}
    	else
    	{
    		// A backslash is added when strDic lacks a trailing separator, e.g. "a" and "b.txt"
    		// give "a\b.txt"; a trailing / or \ is kept as is.
    		strReturn = strDic + "\\" + strFileName;
    	}
    	return strReturn;
    }
    /** 
     * 转化为弧度(rad) 
     */  
    private static double rad(double d) {  
        return d * Math.PI / 180.0;  
    }
    
    /**
     * 判断字符串是否为null或空字符串
     * @param str
     * @return
     */
    public static boolean isNullOrEmpty(String str)
    {
    	boolean b = false;
    	// Unlike isEmpty(String), whitespace-only text such as " " is not treated as empty here.
    	if(str == null)
    	{
    		b = true;
    	}
    	else if(str.isEmpty())
    	{
    		b = true;
    	}
    	return b;
    }
    
    /**
     * 判断time1是否比time2晚至少days天
     * @param time1
     * @param time2
     * @param days
     * @return
     * @throws Exception
     */
    public static boolean dateCompare(String time1, String time2, int days) throws Exception{
		boolean bCompare = false;//time1晚于time2days
		SimpleDateFormat sdf = format3;
		Date   now = sdf.parse(time1);  
		Date   date=sdf.parse(time2);  
		// Both strings must match format3, or parse throws ParseException. Whole days come from
		// integer division truncating toward zero, e.g. 47 hours apart is 1 day; a negative
		// difference gives a negative count, so a time1 earlier than time2 returns false for any
		// positive days.
		long   l   = (now.getTime() - date.getTime())/(24*60*60*1000);  
		if(l >= days){  
			bCompare = true;//时间大于X天
		}
		return bCompare;
	}
    
    /**
     * 判断源日期是否晚于比较日期
     * @param srcDateStr 源日期
     * @param startDateStr 比较日期
     * @return 源日期晚于比较日期返回true，否则返回false
     * @throws Exception 当任一字符串无法转换为日期时抛出异常
     */
	public static boolean isAfter2(String srcDateStr, String startDateStr) throws Exception{
		boolean bReturn = false;
		SimpleDateFormat sdf = format3;
		// Both strings are parsed with format3; the comparison is strict, so equal times return
		// false.
		Date startDate = sdf.parse(startDateStr);
		Date srcDate = sdf.parse(srcDateStr);
		long dateDown = startDate.getTime();
		long dateSrc = srcDate.getTime();
		if (dateSrc > dateDown) {
			bReturn = true;
		}
		return bReturn;
	}
    /**
	 *
     *检验字符串中是否包含数字
	 * @param str
	 * @return
	 */
	public static boolean containsDigit(String str)
	{
		boolean bReturn = false;
		for(int i = 0; i < str.length(); i++)
		{
			char myChar = str.charAt(i);
			// Character.isDigit also accepts non-ASCII digits such as full-width ones; an empty
			// string returns false.
			if(Character.isDigit(myChar))
			{
				bReturn = true;
				break;
			}
		}
		return bReturn;
	}
	/**
	 *
	* 检验字符串中是否包含大写字母
	 * @param str
	 * @return
	 */
	public static boolean containsUpcase(String str)
	{
		boolean bReturn = false;
		for(int i = 0; i < str.length(); i++)
		{
			char myChar = str.charAt(i);
			if(Character.isUpperCase(myChar))
			{
				bReturn = true;
				break;
			}
		}
		return bReturn;
	}
	/**
	 *
	* 检验字符串中是否包含小写字母
	 * @param str
	 * @return
	 */
	public static boolean containsLowercase(String str)
	{
		boolean bReturn = false;
		for(int i = 0; i < str.length(); i++)
		{
			char myChar = str.charAt(i);
			if(Character.isLowerCase(myChar))
			{
				bReturn = true;
				break;
			}
		}
		return bReturn;
	}
	/**
	 *
	* 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str)
	{
		return str == null
				|| str.length() == 0 
				|| str.trim().equals("");
	}
	/**
	 *
	* 判断对象是否为空
	 * @param o
	 * @return
	 */
	public static boolean isEmpty(Object o)
	{
		// Overload choice is static: an argument whose declared type is String picks
		// isEmpty(String), anything else comes here, and only null counts as empty.
		return o == null;
	}

	/**
	 * @param str
	 *            可能为Json的字符串
	 * @return 如果为Json返回true，否则返回False
	 */
	public static boolean isJson(String str)
	{
		boolean isJson = false;
		try
		{
			// Any exception from fastjson's parseObject makes the result false; the parsed value
			// is discarded.
			JSON.parseObject(str);
			isJson = true;
		}
		catch (Exception e)
		{
			isJson = false;
		}
		return isJson;
	}


	/**
	 * 将毫秒数换成时间
	 * @param cc_time
	 * @return
	 */
	public static Date long2Date(long cc_time){
		return new Date(cc_time);
	}


	public static String getStrTime (String cc_time){
		String re_StrTime = null;
		// cc_time must be epoch milliseconds as decimal digits, or Long.valueOf throws
		// NumberFormatException; the date is formatted with format6 in the default time zone.
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = getDateFormateString(format6,long2Date(lcc_time));
		return re_StrTime;
	}
	public static String getStrTime2 (String cc_time){
		String re_StrTime = null;
		long lcc_time = Long.valueOf(cc_time);
		// Same as getStrTime but with format5, which includes the year.
		re_StrTime = getDateFormateString(format5,long2Date(lcc_time));
		return re_StrTime;
	}




}
