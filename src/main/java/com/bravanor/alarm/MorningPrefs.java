/*
 * Keeps a count of alarms whose trigger hour lies between 5 and 9, stored under "morning" in the
 * com.bravanor.helperguess preferences. AlarmScheduler raises and lowers the count as alarms are
 * added, changed and deleted. getMorningTime uses the count to choose between the current time and
 * today at 06:30.
 */
package com.bravanor.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class MorningPrefs 
{	
	public static long getMorningTime(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("com.bravanor.helperguess", Context.MODE_PRIVATE);
		Calendar calendar  = Calendar.getInstance();
		long morningTime = 0;
		// If any morning alarm is counted, the current time is returned unchanged. If none is,
		// today at 06:30:00 is returned, keeping the current milliseconds.
		if (pref.getInt("morning", 0) > 0)
		{
			morningTime = calendar.getTimeInMillis();
		}
		else
		{
			calendar.set(Calendar.HOUR_OF_DAY, 6);
			calendar.set(Calendar.MINUTE, 30);
			calendar.set(Calendar.SECOND, 0);
			morningTime = calendar.getTimeInMillis();
		}
		return morningTime;
	}
	
	public static boolean isMorningHour(long time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		// Hours 5 to 9 are inclusive: 09:59 counts as morning, while 10:00 and 04:59 do not.
		if (hour >= 5 && hour <= 9)
			return true;
		return false;
	}

	public static void incrementMorningCount(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("com.bravanor.helperguess", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int count = pref.getInt("morning", 0);
		editor.putInt("morning", count + 1);
		editor.commit();
	}

	public static void decrementMorningCount(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("com.bravanor.helperguess", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int count = pref.getInt("morning", 0);
		// Clamped so that repeated decrements never store a negative count.
		if (--count < 0)
			count = 0;
		editor.putInt("morning", count);
		editor.commit();
	}
}
