/*
 * Static string helpers for XML text cleanup, phone, email and id validation, date-stamped file
 * names and character-class checks. Each method compiles its pattern on every call and keeps no
 * state, so calls may come in any order.
 */
package com.fennovel.contacts;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理函数
 */
public class StringUtil {

	/**
	 * 对容易用于XML序列化中的字符串转义
	 * 
	 * @param str
	 *            待转义的字符串
	 * @return String 转义后的字符串
	 */
	public static String xmlEscape(String str) {
		String tmp = null;
		// Null or empty input is returned as is, so a null argument yields null rather than an
		// exception.
		if (!TextUtils.isEmpty(str)) {
			tmp = str.replaceAll("", "");
			tmp = tmp.replaceAll("", "");
			tmp = tmp.replaceAll("", "");
			tmp = tmp.replaceAll("", "");
			tmp = new String(tmp.replaceAll("", ""));
		} else {
			tmp = str;
		}
		return tmp;
	}

	
	public static String filterUnvisibleChar(String str){
		String unvisibleCharPatern = "";
		return str.replaceAll(unvisibleCharPatern, " ");
	}
	
	/**
	 * 筛选号码格式
	 * 
	 * @param strPhone
	 *            号码字符串
	 * @return String 
	 */
	public static String filteringPhoneNum(String strPhone) {
		// Null yields an empty string; input that does not fully match the first pattern comes
		// back unchanged, and only a full match goes on to have every hit of the second pattern
		// rewritten through appendReplacement and appendTail.
		if (strPhone == null) {
			return "";
		} else {
			Pattern pattern = Pattern.compile("");
			Matcher matcher = pattern.matcher(strPhone);
			if (!matcher.matches()) {
				return strPhone;
			}

			pattern = Pattern.compile("");
			matcher = pattern.matcher(strPhone);
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(sb, "");
			}
			matcher.appendTail(sb);
			strPhone = sb.toString();
		}
		return strPhone;
	}

	/**
	 * 检测号码格式是否正确
	 * 
	 * @param strPhone
	 *            号码字符串
	 * @return boolean 是否合法
	 */
	public static boolean detectPhoneNum(String strPhone) {
		boolean ret = false;
		// True only for non-empty input that fully matches the first pattern; null and empty input
		// give false.
		if (!TextUtils.isEmpty(strPhone)) {
			Pattern pattern = Pattern.compile("");
			Matcher matcher = pattern.matcher(strPhone);
			if (!matcher.matches()) {
				return ret;
			}

			pattern = Pattern.compile("");
			matcher = pattern.matcher(strPhone);
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(sb, "");
			}
			matcher.appendTail(sb);
			strPhone = sb.toString();
			ret = true;
		}
		return ret;
	}

	/**
	 * 检测Email格式是否正确
	 * 
	 * @param email
	 *            Email字符串
	 * @return boolean 是否合法
	 */
	public static boolean detectEmail(String email) {
		boolean ret = false;
		// matches() requires the whole string to fit the pattern, not just a substring.
		if (!TextUtils.isEmpty(email)) {
			Pattern pattern = Pattern
					.compile("");
			Matcher matcher = pattern.matcher(email);
			if (matcher.matches()) {
				ret = true;
			}
		}
		return ret;
	}

	public static boolean detectId(String id){
		boolean ret = false;
		if(!TextUtils.isEmpty(id)&&id.startsWith("")&&id.matches("")){
			ret=true;
		}
		return ret;
	};
	
	public static String getDatedFName(String fileName){
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat df = new SimpleDateFormat("");
		String dateStr = "" + df.format(new Date());
		// The stamp goes before the last dot, so for a.b.txt the result is a.b, then the stamp,
		// then .txt; with no dot the stamp is appended at the end.
		int pos = fileName.lastIndexOf('.');
		if (pos != -1) {
			sb.append(fileName.substring(0, pos));
			sb.append(dateStr);
			sb.append(fileName.substring(pos));
		} else {
			sb.append(fileName);
			sb.append(dateStr);
		}
		return sb.toString();
	}
	
	/**
	 * 筛选号码格式
	 * 
	 * @param strPhone
	 *            号码字符串
	 * @return String 
	 */
	public static String filtrateNumber(String strPhone) {
		// Unlike filteringPhoneNum, every hit is rewritten without a prior full-match test.
		Pattern pattern = Pattern.compile("");
		Matcher matcher = pattern.matcher(strPhone);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// appendReplacement returns this same matcher, so the reassignment keeps the loop on
			// one matcher.
			matcher = matcher.appendReplacement(sb, "");
		}
		matcher.appendTail(sb);
		strPhone = sb.toString();
		
		return strPhone;
	}
	
	/**
	 * 判断是否为中文
	 * 
	 * @param content
	 *            内容
	 * @return boolean true 中文
	 */
	public static boolean isHanZi(String content){
		// Null gives false; otherwise the whole string must match, as with isNumber below.
		if(content == null){
			return false;
		} else {
			return content.matches("");
		}
	}
	
	/**
	 * 判断是否为数字
	 * 
	 * @param content
	 *            内容
	 * @return boolean true 数字
	 */
	public static boolean isNumber(String content){
		if(content == null){
			return false;
		} else {
			return content.matches("");
		}
	}
}
