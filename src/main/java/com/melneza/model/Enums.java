package com.melneza.model;

/**
 * Holds two enums whose constants each carry a fixed short code read through getValue: alert-style
 * codes 1 to 3 and weather-icon codes 1 to 11.
 */
public class Enums {
	/**系统消息的提醒方式类型*/
	public enum MessageCallType {
		// 声音
		SoundOnly((short) 1),
		// 震动
	    VibrateOnly((short) 2),
		 // 声音和震动都有
	    SoundAndVibrate((short) 3);
		
		/**
		 * Set once by the private constructor and never changed, so each constant's code is fixed.
		 */
		private short value;

		public short getValue() {
			return this.value;
		}
		
		private MessageCallType(short value) {
			this.value = value;
		}
	}
	
	// 天气图标
	public enum WeatherIconKey {
		// 暴雨
		Baoyu((short) 1),
		// 冰雹
		Bingbao((short) 2),
		// 多云
		Duoyun((short) 3),
		// 雷暴
		Leibao((short) 4),
		// 雷阵雨
		Leizhenyu((short) 5),
		// 晴
		Qing((short) 6),
        // 晴转多云
		QingZhuanDuoyun((short) 7),
		// 晴转雨
		QingZhuanyu((short) 8),
		// 霾
		Wumai((short) 9),
		// 雪
		Xue((short) 10),
		// 阵雨
		Zhenyu((short) 11);
		
		/**
		 * Codes run from 1 to 11 in declaration order, so ordinal() plus one equals getValue() for
		 * every constant; Baoyu is 0 + 1 = 1.
		 */
		private short value;

		public short getValue() {
			return this.value;
		}
		
		private WeatherIconKey(short value) {
			this.value = value;
		}
	}
}
