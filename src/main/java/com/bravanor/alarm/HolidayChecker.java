/*
 * Answers calendar questions for alarms (fixed and festival holidays, weekends, swapped rest days
 * and make-up workdays) from dates kept in the "holiday_info" SharedPreferences file.
 * syncOnlineHolidays fills that file from blocking AdManager online-config lookups, so it must run
 * off the UI thread; the other instance methods only read the file, and until a sync has committed
 * they see the defaults passed to getString and getInt. Stored dates are "_"-separated year, month
 * and day text, and lists join dates with ";". parseDate turns each date into a Calendar, and
 * isSameDay compares Calendars by year and day of year.
 */
package com.bravanor.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.youmi.android.AdManager;

/**
 * Checks every day's details (holiday, workday) based on the holiday data
 * downloaded from the online config.
 */
public class HolidayChecker {
	/**
	 * Used only to open the "holiday_info" preferences and to get the AdManager instance.
	 */
	private Context context;
	
	public HolidayChecker(Context context){
		this.context = context;
	}
	
	/**
	 * Splits on strSplitter (a regex, as String.split takes), trims each part and reads year,
	 * 1-based month and day, so a month part of 3 becomes Calendar.MONTH 2. The hour, minute and
	 * second stay those of the current time. Fewer than three parts throws
	 * ArrayIndexOutOfBoundsException, a non-numeric part throws NumberFormatException, and any
	 * extra parts are ignored.
	 */
	public static Calendar parseDate(String strDate,String strSplitter){
		String[] theDate = strDate.split(strSplitter);
		for(int i=0;i<theDate.length;i++){
			theDate[i] = theDate[i].trim();
		}
		int year = Integer.parseInt(theDate[0]);
		int month = Integer.parseInt(theDate[1]);
		int day = Integer.parseInt(theDate[2]);
		Calendar calTime = Calendar.getInstance();
		calTime.set(Calendar.YEAR, year);
		calTime.set(Calendar.MONTH, month-1);
		calTime.set(Calendar.DAY_OF_MONTH, day);
		return calTime;
	}
	/**
	 * Parses every entry with parseDate, so one malformed entry makes the whole call throw; an
	 * empty input still splits into one empty entry, which parseDate cannot parse.
	 */
	public static List parseDateList(String strDateList,String strEntrySplitter,String strOneEntrySplitter){
		List<Calendar> list = new ArrayList<Calendar>();
    	String[] tempStr = strDateList.split(strEntrySplitter);
    	for(String dateStr : tempStr) {
    		list.add(parseDate(dateStr, strOneEntrySplitter));
    	}
		return list;
	}
	/**
	 * Reads the ";"-joined list stored under strListDate, or a single 1970 entry if the key is
	 * absent, and reports whether any entry falls on the same calendar day as theDate.
	 */
	private boolean isDateInList(String strListDate,Calendar theDate){
		SharedPreferences settings = context.getSharedPreferences("holiday_info", Context.MODE_PRIVATE);
		String strAllDates = settings.getString(strListDate,"1970_01_01");
		List<Calendar> dateList = parseDateList(strAllDates, ";", "_");
		if(dateList != null){
			for(Calendar oneDate : dateList){
				if(isSameDay(oneDate, theDate)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Only Saturday and Sunday count here; swapped days are handled by isWeekendWorkday and
	 * isWorkdayOverride.
	 */
	public static boolean isWeekend(Calendar theDate){
		boolean isWeekend;
		isWeekend = (theDate.get(Calendar.DAY_OF_WEEK)== Calendar.SUNDAY||
				theDate.get(Calendar.DAY_OF_WEEK)== Calendar.SATURDAY)?
				true:false;
		return isWeekend;
	}
	/**
	 * Time of day is ignored, so a parseDate result, which keeps the current clock time, still
	 * matches an alarm's trigger time on the same day.
	 */
	private boolean isSameDay(Calendar firstDate,Calendar secondDate){
		return firstDate.get(Calendar.YEAR)==secondDate.get(Calendar.YEAR)
				&& firstDate.get(Calendar.DAY_OF_YEAR)==
				secondDate.get(Calendar.DAY_OF_YEAR);
	}
	/**
	 * Whitespace is stripped from the stored value only, because syncOnlineHolidays stores
	 * festival values as fetched; with no entry the 1970 default is parsed, which matches only a
	 * 1970 day.
	 */
	public Calendar getHolidayDate(String holidayType) {
		SharedPreferences settings = context.getSharedPreferences("holiday_info", Context.MODE_PRIVATE);
		String holidayDateString = settings.getString(holidayType, "1970_01_01");
		holidayDateString = holidayDateString.replaceAll("\\s", "");
		return parseDate(holidayDateString, "_");
	}
	/**
	 * 判断在线数据状态是否是“当前”
	 * 如果年份能对得上，且必须执行过put，那么就算有内容
	 */
	public boolean isOnlineDataCurrent() {
		// Needs both the flag set at the end of syncOnlineHolidays and a stored year equal to this
		// year; with the defaults (false, 2000) a store that was never synced is not current, and
		// a synced store stops being current when the year changes.
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		SharedPreferences settings = context.getSharedPreferences("holiday_info", Context.MODE_PRIVATE);
    	int dataYear = settings.getInt("keyYear", 2000);
    	boolean isDownloaded = settings.getBoolean("key_downloaded", false);
    	return isDownloaded&&(currentYear==dataYear);
	}
	/**
	 * Unlike getHolidayDate, this also strips whitespace from the key, which lets getEffectiveDate
	 * pass its formatted date straight in.
	 */
	public Calendar getHolidayDateTrimmed(String holidayType) {
		SharedPreferences settings = context.getSharedPreferences("holiday_info", Context.MODE_PRIVATE);
		String holidayDateString = settings.getString(holidayType.replaceAll("\\s", ""), "1970_01_01");
		holidayDateString = holidayDateString.replaceAll("\\s", "");
		return parseDate(holidayDateString, "_");
	}

	/**
	 * Fetches the holiday data from the online config and stores it.
	 * This call blocks, so it has to be performed separately from the UI thread.
	 * @return true if all data was stored, false if any entry could not be fetched
	 */
	public boolean syncOnlineHolidays(){
		// Get the original data
		String allWorkdays=AdManager.getInstance(context).syncGetOnlineConfig("weekendButWorks", "error").replaceAll("\\s", "").replace("\r\n", "").replace("\n", "");
		// All whitespace, line breaks included, is removed from each value; "error" is passed as
		// the default, and comparing against it is how a value that was not fetched is detected.
		String allRests=AdManager.getInstance(context).syncGetOnlineConfig("workdayButRests", "error").replaceAll("\\s", "").replace("\r\n", "").replace("\n", "");
		String currentYear=AdManager.getInstance(context).syncGetOnlineConfig("keyYear", "error").replaceAll("\\s", "").replace("\r\n", "").replace("\n", "");
		// Get detailed holidays
		if(allWorkdays.equalsIgnoreCase("error")
				||allRests.equalsIgnoreCase("error")
				||currentYear.equalsIgnoreCase("error")){
			// Nothing has been written at this point, so the stored data stays as it was.
			return false;
		}else{
			SharedPreferences settings = context.getSharedPreferences("holiday_info", Context.MODE_PRIVATE);
            // Edits build up in this editor and are saved only by the commit at the end, so every
            // early return below leaves the earlier stored data unchanged.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("weekendButWorks", allWorkdays);
            editor.putString("workdayButRests", allRests);
            // Throws NumberFormatException if the fetched year is not a plain integer.
            editor.putInt("keyYear", Integer.parseInt(currentYear));
            // Each entry of the weekend-workday list is also a config key, and its value is the
            // date that workday stands in for; getEffectiveDate finds that value by formatting the
            // day as zero-padded yyyy_MM_dd, so the entries must use exactly that form.
            for(String key:allWorkdays.split(";")){
            	String dateString=AdManager.getInstance(context).syncGetOnlineConfig(key, "error").replaceAll("\\s", "").replace("\r\n", "").replace("\n", "");
            	if(dateString.equalsIgnoreCase("error")){
        			return false;
            	}
            	editor.putString(key, dateString);// YYYY_MM_DD
            }
            // Festival values are stored without whitespace stripping; getHolidayDate strips it
            // when reading.
            String springFestival=AdManager.getInstance(context).syncGetOnlineConfig("springFestival", "error");
            if(!springFestival.equalsIgnoreCase("error")){
                editor.putString("springFestival",springFestival);
            }else{
    			return false;
            }
            String tombSweeping=AdManager.getInstance(context).syncGetOnlineConfig("tombSweeping", "error");
            if(!tombSweeping.equalsIgnoreCase("error")){
                editor.putString("tombSweeping",tombSweeping);
            }else{
    			return false;
            }
            String dragonBoat=AdManager.getInstance(context).syncGetOnlineConfig("dragonBoat", "error");
            if(!dragonBoat.equalsIgnoreCase("error")){
                editor.putString("dragonBoat",dragonBoat);
            }else{
    			return false;
            }
            String middleAutumn=AdManager.getInstance(context).syncGetOnlineConfig("middleAutumn", "error");
            if(!middleAutumn.equalsIgnoreCase("error")){
                editor.putString("middleAutumn",middleAutumn);
            }else{
    			return false;
            }
			// Written last, so isOnlineDataCurrent reports current data only after every lookup
			// above has succeeded.
			editor.putBoolean("key_downloaded", true);
            editor.commit();
			return true;
		}
	}
	/**
	 * Three fixed days (day 1 of the year, May 1 and October 1) plus four stored festival dates.
	 * Each getHolidayDate call rereads preferences, and a missing festival key falls back to the
	 * 1970 default.
	 */
	public boolean isHoliday(Calendar currentDate){
		int day_of_year = currentDate.get(Calendar.DAY_OF_YEAR);
		// This ignores isOnlineDataCurrent and reads whatever festival dates are stored, each for
		// its own year.
		return day_of_year == 1 // New Year's Day
				|| isSameDay(this.getHolidayDate("springFestival"), currentDate)
				|| isSameDay(getHolidayDate("tombSweeping"), currentDate)
				|| (currentDate.get(Calendar.MONTH) == Calendar.MAY && currentDate.get(Calendar.DATE) == 1) // May 1st
				|| isSameDay(getHolidayDate("dragonBoat"), currentDate)
				|| isSameDay(getHolidayDate("middleAutumn"), currentDate)
				|| (currentDate.get(Calendar.MONTH) == Calendar.OCTOBER && currentDate.get(Calendar.DATE) == 1); // October 1st
	}
	
	/**
	 * Returns the year of the stored holiday data.
	 */
	public String getDataYear(){
		// The 1970 default differs from the 2000 used by isOnlineDataCurrent; both only mean that
		// no year has been stored.
		SharedPreferences settings = context.getSharedPreferences("holiday_info", Context.MODE_PRIVATE);
		return Integer.toString(settings.getInt("keyYear", 1970));
	}
	/**
	 * 判断是否是工作日调休
	 */
	public boolean isWorkdayOverride(Calendar cal){
		// Stale or missing data reports no swapped rest days.
		if(!isOnlineDataCurrent()){
			return false;
		}
		return isDateInList("workdayButRests", cal);
	}
	/**
	 * Returns the parsed weekend-workday list, or a single 1970 entry when no list is stored.
	 */
	public List getWeekendWorkdays(){
		SharedPreferences settings = context.getSharedPreferences("holiday_info", Context.MODE_PRIVATE);
		String strAllDates = settings.getString("weekendButWorks", "1970_01_01").replaceAll("\\s", "");
		List<Calendar> dateList = parseDateList(strAllDates, ";", "_");
		return dateList;
	}
	/**
	 * 判断是否是节假日调休
	 */
	public boolean isWeekendWorkday(Calendar cal){
		if(!isOnlineDataCurrent()){
			return false;
		}
		return isDateInList("weekendButWorks", cal);
	}
	/**
	 * 判断是否是正常休息日
	 * 1、节假日放假
	 * 2、周末调休，且不在周末工作日列表中
	 */
	public boolean isRestDay(Calendar cal){
		// A weekend is a rest day unless it is listed as a make-up workday; a weekday is a rest
		// day only if it is listed in workdayButRests and its year is not earlier than this year.
		// isHoliday is not consulted here.
		boolean isRestDay = false;
		if(isWeekend(cal)){
			if(!isWeekendWorkday(cal)){
				isRestDay = true;
			}
		}else{
			Calendar currentDate = Calendar.getInstance();
			if(cal.get(Calendar.YEAR)>=currentDate.get(Calendar.YEAR)){
				isRestDay = isWorkdayOverride(cal);
			}
		}
		return isRestDay;
	}
	
	public Calendar getEffectiveDate(Calendar calendar){
		Calendar compareDay = null;
		// The day, formatted as yyyy_MM_dd, is used as a preferences key: for a make-up workday
		// saved by syncOnlineHolidays this returns the stored date, otherwise the 1970 default.
		compareDay = getHolidayDateTrimmed(DateFormat.format("yyyy_MM_dd", calendar).toString());
		return compareDay;
	}
}
