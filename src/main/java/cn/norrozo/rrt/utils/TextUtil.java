/*
 * Static string helpers: blank checks that also treat the literal "null" as empty, regex checks
 * for digits, mobile numbers, e-mail addresses and paired HTML tags, and date formatting. The
 * time-text methods parse "yyyy-MM-dd HH:mm:ss" strings through DateUtil into Calendars. compareTo
 * then shortens the later time depending on how far it is from now, and blanks it when it is
 * within a minute after the earlier time.
 */
package cn.norrozo.rrt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本字符相关工具类
 */
public class TextUtil {
	/**
	 * 判断字符是否是空
	 * @param str
	 * @return boolean
	 */
	public static boolean isEmptyString(String str){
		// The four-letter text "null" counts as empty, like a null reference.
		if(str == null || "".equals(str) || "null".equals(str)){
			return true;
		}
		String regex = "\\s+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		// Otherwise the string is empty only if every character is whitespace, so " " is empty but
		// " a" is not.
		return m.matches();
	}

	public static boolean isNumeric(String str){
		// The * also matches an empty string, so "" counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	private static String FORMAT_DATE = "yyyy-MM-dd";
	private static String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 验证手机号
	 * @param mobileNum
	 * @return boolean 手机号格式有效，返回true；否则返回false；
	 */
	public static boolean matcherMobileNum(String mobileNum){
		// Requires exactly 11 digits starting with 13, 14, 17 or 18, or with 15 followed by any
		// digit except 4. For example, 15012345678 passes and 15412345678 fails.
		Pattern p = Pattern.compile("^((1[3478][0-9])|(15[^4,\\D]))\\d{8}$");
		Matcher m = p.matcher(mobileNum);
		return m.matches();
	}
	
	/**
	 * 检测字符串是否为html标签，<div></div>
	 * @param htmlLable
	 * @return
	 */
	public static boolean matcherHtmlLable(String htmlLable){
		// Finds opening tags written all in lowercase or all in uppercase, including an empty <>.
		// A mixed-case tag such as <Div> is not found.
		Pattern p = Pattern.compile("<[a-z]*>|<[A-Z]*>");
		Matcher m = p.matcher(htmlLable);
		List<String> result = new ArrayList<String>();
		while(m.find()){
			result.add(m.group());
		}
		
		boolean resultV = false;
		for(String lable : result){
			// Turns a tag into its closing form, e.g. <div> into </div>. The method returns true
			// as soon as any found tag has its closing form anywhere in the text, even if it comes
			// before the opening tag.
			String lableEnd = lable.replace("<", "</");
			Pattern endPattern = Pattern.compile(lableEnd);
			Matcher endMatcher = endPattern.matcher(htmlLable);
			resultV = endMatcher.find();
			if(true == resultV){
				break;
			}
		}
		return resultV;
	}
	
	/**
	 * 验证邮箱号
	 * @param email
	 * @return
	 */
	public static boolean matcherEmail(String email){
		// matches() needs the whole string to be one address with at least one dot after the @.
		Pattern p = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * 验证是否是网页连接
	 * @param url
	 * @return true:http:// or true:https:// or true:ftp://
	 */
	public static boolean isMatchUrl(String url){
		return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://");
	}
	
	/**
	 * 格式化时间
	 * @param dateString
	 * @return
	 */
	public static String getDate(String dateString){
		// Keeps the text before the first space and splits it on '/', so "Y/M/D 10:00" becomes
		// "Y年M月D日". The input must contain a space and at least three slash-separated parts.
		String[] strs = dateString.substring(0, dateString.indexOf(" ")).split("/");
		return (strs == null || strs.length == 0) ? "" :
			strs[0]+"年"+strs[1]+"月"+strs[2]+"日";
	}
	
	/**
	 * 比较两个时间字符串，格式：yyyy-MM-dd
	 * @param formerDate 以前的时间
	 * @param latterDate 最近的时间
	 * @return boolean
	 */
	public static boolean compareDate(String formerDate, String latterDate){
		SimpleDateFormat formatDate = new SimpleDateFormat(FORMAT_DATE);
		Date former;
		try {
			former = formatDate.parse(formerDate);
			Date latter = formatDate.parse(latterDate);
			// True only when formerDate is strictly after latterDate. Equal dates, or either
			// string failing to parse, give false.
			if (compareDate(former, latter) > 0) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static int compareDate(Date formerDate, Date latterDate) {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(formerDate);
		c2.setTime(latterDate);
		// Compares the two instants in milliseconds and returns a negative, zero or positive
		// value.
		return c1.compareTo(c2);
	}
	
	public static CharSequence getText(String string){
		// Null, blank or "null" input becomes an empty string.
		return isEmptyString(string) ? "" : string;
	}
	
	public static CharSequence getText(String string, String defaultString){
		return isEmptyString(string) ? defaultString : string;
	}
	
	public static String getDateTimeText(String formerTime, String laterTime){
		return getDateTimeText(formerTime, laterTime, FORMAT_DATETIME);
	}
	
	public static String getDateTimeText(String time){
		if(!isEmptyString(time)){
			Calendar newCalendar = Calendar.getInstance();
			Date former = DateUtil.formatStringToDate(time, FORMAT_DATETIME);
			newCalendar.setTime(former);
			
			Calendar oldCalendar = Calendar.getInstance();
			// The older calendar is set to 1970-01-01 00:00:00, so only a time within a minute of
			// that instant can be blanked.
			Date later = DateUtil.formatStringToDate("1970-01-01 00:00:00", FORMAT_DATETIME);
			oldCalendar.setTime(later);
			time = compareTo(oldCalendar, newCalendar, time);
		}
		return time;
	}
	
	public static String getDateTimeText(String formerTime, String laterTime, String dateTimeFormat){
		// If the earlier time is empty, this falls back to the one-argument version. If only the
		// later time is empty, it is returned unchanged.
		if (isEmptyString(formerTime)) {
			laterTime = getDateTimeText(laterTime);
		}else if (!isEmptyString(laterTime)) {
			Calendar oldCalendar = Calendar.getInstance();
			// compareTo cuts laterTime at fixed offsets, so dateTimeFormat must produce text laid
			// out like yyyy-MM-dd HH:mm:ss.
			Date former = DateUtil.formatStringToDate(formerTime, dateTimeFormat);
			oldCalendar.setTime(former);
			
			Calendar newCalendar = Calendar.getInstance();
			Date later = DateUtil.formatStringToDate(laterTime, dateTimeFormat);
			newCalendar.setTime(later);
			
			laterTime = compareTo(oldCalendar, newCalendar, laterTime);
		}
		return laterTime;
	}
	
	/**
	 * @param oldCalendar 开始时间
	 * @param newCalendar 结束时间
	 * @param laterTime 结束时间
	 * @return String
	 */
	private static String compareTo(Calendar oldCalendar, Calendar newCalendar, String laterTime){
		// laterTime must be "yyyy-MM-dd HH:mm:ss": cutting 3 drops ":ss", from 5 drops the year,
		// from 11 drops the date. Another year gives "yyyy-MM-dd HH:mm", another month "MM-dd
		// HH:mm". In the current month, today gives "HH:mm", one day back "昨天 HH:mm", two "前天
		// HH:mm", else "MM-dd HH:mm". The result is "" when laterTime is 0 or 1 minute after the
		// older time.
		String result = null;
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		// The branch depends on where the later time sits relative to now: in another year, in
		// another month of this year, or in this month.
		if (currentCalendar.get(Calendar.YEAR) != newCalendar.get(Calendar.YEAR)) {
			if(oldCalendar.get(Calendar.YEAR) == newCalendar.get(Calendar.YEAR) && newCalendar.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH) && newCalendar.get(Calendar.DATE)-oldCalendar.get(Calendar.DATE)<=0){
				// This gap counts only the minutes within each day. So the same clock time on an
				// earlier day of the same month also gives 0 and is blanked; old 10:05 and new
				// 10:06 give 1.
				int min = (newCalendar.get(Calendar.HOUR_OF_DAY) * 60 + newCalendar.get(Calendar.MINUTE)) - (oldCalendar.get(Calendar.HOUR_OF_DAY) * 60 + oldCalendar.get(Calendar.MINUTE));
				if(min <= 1 && min >= 0){
					result = "";
				}else{
					result = laterTime.substring(0, laterTime.length()-3);
				}
			}else{
				result = laterTime.substring(0, laterTime.length()-3);
			}
		} else if (currentCalendar.get(Calendar.MONTH) != newCalendar.get(Calendar.MONTH)) {
			if(newCalendar.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH) && newCalendar.get(Calendar.DATE)-oldCalendar.get(Calendar.DATE)<=0){
				// Subtracts whole epoch minutes: old 10:05:59 and new 10:06:00 give 1 and are
				// blanked. A later time that is before the older one gives a negative value and
				// keeps its text.
				int min = (int) (newCalendar.getTimeInMillis() / 60000 - oldCalendar.getTimeInMillis() / 60000);
				if(min <= 1 && min >= 0){
					result = "";
				}else{
					result = laterTime.substring(5, laterTime.length()-3);
				}
			}else{
				result = laterTime.substring(5, laterTime.length()-3);
			}
		} else {
			// 相差天数小于等于0为今天，只显示时间；1为昨天，2为前天；其余显示日期和时间
			int date = currentCalendar.get(Calendar.DATE)- newCalendar.get(Calendar.DATE);
			// The day difference only counts days within this month, so a time later than today
			// also falls into this branch.
			if(date <=0){
				int min = (int) (newCalendar.getTimeInMillis() / 60000 - oldCalendar.getTimeInMillis() / 60000);
				if(min <= 1 && min >= 0){
					result = "";
				}else{
					result = laterTime.substring(11, laterTime.length()-3);
				}
			} else if (date  == 1) {
				int min = (int) (newCalendar.getTimeInMillis() / 60000 - oldCalendar.getTimeInMillis() / 60000);
				if(min <= 1 && min >= 0){
					result = "";
				}else{
					result = "昨天 " + laterTime.substring(11, laterTime.length()-3);
				}
			} else if (date  == 2) {
				int min = (int) (newCalendar.getTimeInMillis() / 60000 - oldCalendar.getTimeInMillis() / 60000);
				if(min <= 1 && min >= 0){
					result = "";
				}else{
					result = "前天 " + laterTime.substring(11, laterTime.length()-3);
				}
			} else {
				int min = (int) (newCalendar.getTimeInMillis() / 60000 - oldCalendar.getTimeInMillis() / 60000);
				if(min <= 1 && min >= 0){
					result = "";
				}else{
					result = laterTime.substring(5, laterTime.length()-3);
				}
			}
		}
		
		// Every branch assigns result, so the method never returns null.
		return result;
	}
}
