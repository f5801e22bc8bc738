package com.zxing.qscan.config;

/**********************************************************************************************
 * 常量类
 **********************************************************************************************/
public class ConstantValues{
	/**
	 * 主键
	 */
	public static String mainKey="qs_setting_data";
	/**
	 * 声音
	 */
	public static final String KEY_VOICE="preferences_play_beep";
	/**
	 * 震动
	 */
	public static final String KEY_VIBRATE="preferences_vibrate";
	/**
	 * 最大数
	 */
	public static final String KEY_HISTORY_LIST_MAX_COUNT="preferences_history_list_count";
	
}
