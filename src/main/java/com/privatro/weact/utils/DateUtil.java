/*
 * Date helpers: parsing and formatting with caller patterns, truncating to local midnight,
 * differences in time units, adding minutes or hours, month boundaries, and a relative day label
 * built with Joda-Time intervals. Calendar and SimpleDateFormat use the device's default time zone
 * and locale, so every result depends on them.
 */
package com.privatro.weact.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.privatro.weact.common.exception.PropertyErrorException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

@SuppressLint("SimpleDateFormat")
public class DateUtil {  
	
	/**
	 * stringToDate
	 * <br><b>function:</b>String转Date  转换异常有用户处理
	 * @param StringDate
	 * @param parseString
	 * @return
	 * @throws ParseException
	 * @throws PropertyErrorException
	 */
	public static Date stringToDate(String StringDate, String parseString)
			throws PropertyErrorException, ParseException {

		// Inputs that StringUtils.isNull flags are rejected before any formatter is built.
		if (StringUtils.isNull(StringDate) || StringUtils.isNull(parseString)) {
			throw new PropertyErrorException("参数传入有误"); //$NON-NLS-1$
		}

		// A new formatter is built on each call, so no mutable formatter state is shared between
		// callers. An invalid pattern throws IllegalArgumentException, which is not caught here.
		DateFormat df = new SimpleDateFormat(parseString);

		try {
			return df.parse(StringDate);
		} catch (ParseException e) {
			// Replaces the original exception and drops its message and position; the offset
			// reported is always 0.
			throw new ParseException("转换时间出错!", 0);
		}
	}
	
	/**
	 * dateToString
	 * <br><b>function:</b>
	 * 参数E:星期，Y:年，M：月，D:日，H:小时，M:分钟，S:秒，示例：MM YYYY D.M.YYYY E H:M
	 * @param theDate
	 * @param parseString
	 * @return
	 * @throws ParseException
	 * @throws PropertyErrorException
	 */
	public static String dateToString(Date theDate, String parseString)
			throws ParseException, PropertyErrorException {
		if (theDate == null || StringUtils.isNull(parseString)) {
			throw new PropertyErrorException("参数传入有误"); //$NON-NLS-1$
		} else {
			try {
				DateFormat df = new SimpleDateFormat(parseString);
				return df.format(theDate);
			} catch (Exception e) {
				// Catches any exception, including IllegalArgumentException from an invalid
				// pattern, and rethrows it as a ParseException with offset 0.
				throw new ParseException("转换时间出错!", 0);
			}
		}
	}
	
	/**
	 * Returns null for missing arguments but an empty string when formatting fails, so callers
	 * must check for both.
	 */
	public static String dateToStringNoExcep(Date theDate, String parseString) {
		String result = "";
		if (theDate == null || StringUtils.isNull(parseString)) {
			Log.e("DateUtil", "dateToStringNoExcep: 参数传入有误");
			result = null;
		} else {
			try {
				DateFormat df = new SimpleDateFormat(parseString);
				result = df.format(theDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns midnight at the start of the same day in the default time zone; a null date gives
	 * null.
	 */
	public static Date getDateZero(Date date) {
		if (date == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	// return odate- sdate 差值，level:'ss','mm','hh',''dd' 毫秒 秒 分钟 小时 天
	public static long getQuot(Date odate, Date sdate, String level) {
		// Subtracts first, then divides, truncating toward zero. A 90,000 ms difference gives 90
		// for "ss" and 1 for "mm", and -90,000 ms gives -1 for "mm". An unrecognised level returns
		// milliseconds, and a null level throws NullPointerException.
		long quot = odate.getTime() - sdate.getTime();

		if (level.toLowerCase().equals("ss")) {
			quot = quot / 1000;
		} else if (level.toLowerCase().equals("mm")) {
			quot = quot / 1000 / 60;
		} else if (level.toLowerCase().equals("hh")) {
			quot = quot / 1000 / 60 / 60;
		} else if (level.toLowerCase().equals("dd")) {
			quot = quot / 1000 / 60 / 60 / 24;
		}

		return quot;
	}
	
	/**
	 * A null first date throws NullPointerException; a null second date with a non-null first date
	 * returns false.
	 */
	public static boolean isTheSameDay(Date date1, Date date2) {
		// Compares calendar dates in the default time zone by their midnights.
		if(getDateZero(date1).equals(getDateZero(date2))){
			return true;
		}
		return false;
	}
	
	public static String outputDateStingWithRecentThreeDays(Date thisDay, boolean withHHMM){
		// Same as the full form with no weekday and with the year shown only for other years.
		return outputDateStingWithRecentThreeDays(thisDay,withHHMM,false, false);
	}
	
	/**
	 * Labels a date relative to today's midnight. The Period between the two is split into years,
	 * months, weeks and days, and only spans under one week get a word. Longer spans print month
	 * and day, plus the year unless withoutYear is set or the year is the same. A null date gets
	 * the fixed unknown label.
	 */
	public static String outputDateStingWithRecentThreeDays(Date thisDay, boolean withHHMM, boolean withWeek, boolean withoutYear){
		String retVal = null;
		
		if(thisDay == null){
			retVal = "未知";
			return retVal;
		}
		
		try{
			DateTime today = new DateTime().withTimeAtStartOfDay();
			DateTime thisDayDT = new DateTime().withMillis(thisDay.getTime());
			
			boolean sameYear = (today.getYear() == thisDayDT.getYear()) ? true : false;
			
			// 今天的时间是否落后于目标日期
			boolean afterToday = !thisDayDT.isBefore(today);
			
		    Interval interval = null;
		    
		    if(afterToday){
		    	interval = new Interval(today, thisDayDT);
		    }
		    else{
		    	interval = new Interval(thisDayDT, today);
		    }
		    
		    Period period = interval.toPeriod();
		    
		    int years = period.getYears();
		    int months = period.getMonths();
		    int weeks = period.getWeeks();
		    int days = period.getDays();
		    
		    boolean outputMMdd = false;
		    // Worked cases: today 15:00 gives days 0, the today label. Yesterday 15:00 is 9 hours
		    // before midnight, days 0, the yesterday label. The day before at 15:00 is 1 day 9
		    // hours, days 1, the day-before label. Tomorrow 10:00 gives days 1, the tomorrow
		    // label. Three days back gives days 2, and 8 days gives weeks 1; both use the date
		    // format.
		    if(years == 0 && months == 0 && weeks == 0){
		    	if(days == 0){
		    		if(afterToday){
			    		retVal = "今天";
			    	}
		    		else{
		    			retVal = "昨天";
		    		}
		    	}
		    	else if (days == 1){
		    		if(afterToday){
			    		retVal = "明天";
			    	}
		    		else{
		    			retVal = "前天";
		    		}
		    	}
		    	else{
		    		outputMMdd = true;
		    	}
		    }
		    else{
		    	outputMMdd = true;
		    }
		    
		    // 默认输出日期格式
		    if(outputMMdd){
		    	if(withoutYear == true || sameYear){
		    		retVal = dateToString(thisDay, "MM月dd日");
		    	}
		    	else{
		    		retVal = dateToString(thisDay, "yyyy年MM月dd日");
		    	}
		    }
		    
		    // The weekday pattern already includes the time, so withWeek takes precedence over
		    // withHHMM.
		    if(withWeek){
		    	// 附加星期和时间
		    	String hhmm = dateToString(thisDay, "EEE HH:mm");
		    	retVal = retVal + " " +hhmm;
		    }
		    else{
			    if(withHHMM){
			    	String hhmm = dateToString(thisDay, "HH:mm");
			    	retVal = retVal + " " +hhmm;
			    }
		    }
			
		}catch(PropertyErrorException e){
			// Required by dateToString's signature; on either exception, the label built so far is
			// returned, possibly null.
			e.printStackTrace();
		}catch(ParseException e){
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/**
	 * 计算从before到after相差的分钟数，若after早于before，则after按加一天计算
	 * @param before
	 * @param after
	 * @return
	 */
	public static long compareMin(Date before, Date after){
		// A null date on either side gives 0.
		if(before==null||after==null){
			return 0;
		}
		long time_now=after.getTime();
		long time_last=before.getTime();
		long dif = 0;
		// Example: before 23:30 and after 00:15 on the same calendar day gives a negative raw
		// difference, so one day is added, giving 45 minutes. If after is more than a day earlier,
		// the sum stays negative and Math.abs below makes it positive.
		if(time_now>=time_last){
			dif=time_now-time_last;
		}else if(time_now<time_last){
			dif=(time_now+24*60*60*1000)-time_last;
		}
		// Integer division drops partial minutes, so a 59-second difference gives 0.
		long min = Math.abs(dif)/(1000*60);
		return min;
	}
	
	/**
	 * 给date加min
	 * @param date
	 * @param min
	 * @return
	 */
	   public static Date addMinutes(Date date,int min){
	       if(date==null){
	           return null;
	       }
	       Calendar calendar= Calendar.getInstance();
	       calendar.setTime(date);
	       // Calendar.add carries over into hours, days and larger fields, and a negative count
	       // subtracts.
	       calendar.add(Calendar.MINUTE, min);
	       return calendar.getTime();
	   }
	   
	   /**
	    * 给date加小时
	    * @param date  日期
	    * @param hours 小时数
	    * @return
	    */
	   public static Date addHours(Date date,int hours){
	       if(date==null){
	           return null;
	       }
	       Calendar calendar= Calendar.getInstance();
	       calendar.setTime(date);
	       // Adding to HOUR shifts the date by whole hours, as HOUR_OF_DAY does for add.
	       calendar.add(Calendar.HOUR, hours);
	       return calendar.getTime();
	   }
	   
	  /**
	   * getFirstDayOfMonthOfDate
	   * <br><b>function:</b>返回date所在月的第一天
	   * @param date
	   * @return
	   */
	   public static Date getFirstDayOfMonthOfDate(Date date) {
			// Only the day of the month changes and the time of day is kept; a null date throws.
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			
			return cal.getTime();
	   }
	   
	   /**
	    * getLastDayOfMonthOfDate
	    * <br><b>function:</b>返回date所在月的最后一天
	    * @param date
	    * @return
	    */
	   public static Date getLastDayOfMonthOfDate(Date date){
		   // Keeps the input's time of day and moves to the month's last day, for example the 30th
		   // for April.
		   Calendar cal = Calendar.getInstance();
		   cal.setTime(date);
		   cal.set(Calendar.DATE, 1);// 把日期设置为当月第一天  
		   cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));// 设置为当月最后一天  
		   return cal.getTime();
	   }
	   
	   public static int getDaysOfMonthOfDate(Date date){
		   Calendar cal = Calendar.getInstance();
		   cal.setTime(date);
		   // Gives the actual length of the month in the date's year, so February yields 28 or 29.
		   int daysCountOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		   return daysCountOfMonth;
	   }
}
