/*
 * Connects stored alarms to the system AlarmManager. Rows are read and written through a lazily
 * created AlarmDatabaseHelper, and each alarm gets one PendingIntent that opens
 * AlarmTriggeredActivity. addAlarm, updateAlarm and deleteAlarm change or read the row, then
 * schedule or cancel the alarm and adjust the MorningPrefs count. The alarm id doubles as the
 * PendingIntent request code, which lets cancelAlarm and rescheduling find the same intent.
 */
package com.bravanor.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.bravanor.util.FileLogger;
import com.lansaza.timekeeper.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class AlarmScheduler
{
	/**
	 * Created on first use with the first context passed in, then reused for the life of this
	 * scheduler.
	 */
	private AlarmDatabaseHelper databaseHelper;

	private AlarmDatabaseHelper getDatabaseHelper(Context context)
	{
		if (this.databaseHelper == null)
			this.databaseHelper = new AlarmDatabaseHelper(context);
		return this.databaseHelper;
	}

	/**
	 * The stored maximum defaults to 1 and is incremented before use, so the first id is 2, then
	 * 3. commit writes synchronously, so the next call sees the new value.
	 */
	public int nextAlarmId(Context context)
	{
		int alarmId;
		SharedPreferences pref = context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
		alarmId = pref.getInt("alarm_max_id", 1);
		alarmId++;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("alarm_max_id", alarmId);
		editor.commit();
		return alarmId;
	}

	public Cursor queryAlarms(Context context, String[] projection)
	{
		SQLiteDatabase db = getDatabaseHelper(context).getReadableDatabase();
		String sortOrder = "_id";
		Cursor cursor = db.query("alarms", projection, null, null, null, null, sortOrder);
		// The cursor comes back already on its first row, and the caller must close it.
		cursor.moveToFirst();
		return cursor;
	}

	public void scheduleAlarmAt(Context context, Alarm alarm, long triggerTime, int lazynessCount)
	{
		Intent intent = new Intent(context, AlarmTriggeredActivity.class);
		// The alarm id and the snooze count so far travel as extras, and scheduleAlarm always
		// passes 0 for the count. Using the id as the request code gives each alarm its own
		// PendingIntent, so rescheduling one alarm replaces its earlier intent without touching
		// the others.
		intent.putExtra("alarm_id", alarm.getId());
		intent.putExtra("lazy_count_already", lazynessCount);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, alarm.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
	}

	public boolean alarmExists(Context context, int id)
	{
		SQLiteDatabase db = getDatabaseHelper(context).getReadableDatabase();
		String[] projection = { "_id" };
		String selection = "? = ?";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = "_id";
		selectionArgs[1] = Integer.toString(id, 10);
		Cursor cursor = db.query("alarms", projection, selection, selectionArgs, null, null, null);

		boolean result = true;
		if(cursor.getCount() <= 0)
		{
			cursor.close();
			result = false;
		}

		return result;
	}

	/**
	 * Returns true only when the id is positive and not yet stored, the alarm is not both
	 * repeating and auto-delete, and it is either repeating or due in the future. The first two
	 * failures show a toast.
	 */
	public boolean prepareAlarm(Context context, Alarm alarm)
	{
		boolean ready = false;
		int id = alarm.getId();
		if ((id <= 0) || (alarmExists(context, id)))
		{
			Toast.makeText(context, R.string.error_alarm_id_already_used, Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (alarm.getRepeatDays().isRepeating() && alarm.isAutoDelete())
			{
				Toast.makeText(context, R.string.error_repeat_alarm_cannot_be_deleted, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Calendar calendar = Calendar.getInstance();
				long triggerTime = alarm.getTriggerTime();
				// A one-shot time that is now or already past is moved forward on the alarm
				// itself. ready stays false, so this call still returns false.
				if (!alarm.getRepeatDays().isRepeating() && (triggerTime <= calendar.getTimeInMillis()))
				{
					calendar = Calendar.getInstance();
					calendar.setTimeInMillis(triggerTime);
					calendar.add(Calendar.DATE, 1);
					triggerTime = calendar.getTimeInMillis();
					alarm.setTriggerTime(triggerTime);
				}
				else
				{
					ready = true;
				}
				
			}
		}
		return ready;
	}

	public List getAllAlarms(Context context)
	{
		List alarms = new ArrayList();
		// A null projection fetches every column, which fromCursor needs.
		Cursor cursor = queryAlarms(context, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			Alarm alarm = AlarmDatabaseHelper.fromCursor(cursor);
			alarms.add(alarm);
		}
		cursor.close();

		return alarms;
	}

	public void addAlarm(Context context, Alarm alarm)
	{
		AlarmDatabaseHelper db = getDatabaseHelper(context);
		db.insert(alarm);
		// The count follows the stored trigger hour whether or not the alarm is enabled.
		if (MorningPrefs.isMorningHour(alarm.getTriggerTime()))
			MorningPrefs.incrementMorningCount(context);
		if (alarm.isEnabled())
			scheduleAlarm(context, alarm);
	}

	public void deleteAlarm(Context context, int id)
	{
		// The alarm is read before its row is deleted because its trigger time decides whether the
		// morning count drops.
		Alarm alarm = getAlarm(context, id);
		cancelAlarm(context, alarm);
		AlarmDatabaseHelper databaseHelper = getDatabaseHelper(context);
		databaseHelper.deleteById(id);
		if (MorningPrefs.isMorningHour(alarm.getTriggerTime()))
			MorningPrefs.decrementMorningCount(context);
	}

	public Alarm getAlarm(Context context, int id)
	{
		AlarmDatabaseHelper databaseHelper = getDatabaseHelper(context);
		return databaseHelper.findById(context, id);
	}

	/**
	 * Re-arms every enabled alarm from the database, each one replacing any pending intent with
	 * the same id. Disabled alarms are left as they are and are not cancelled.
	 */
	public void rescheduleEnabledAlarms(Context context)
	{
		List alarms = getAllAlarms(context);
		for (Iterator iter = alarms.iterator(); iter.hasNext();)
		{
			Alarm alarm = (Alarm)iter.next();
			if (alarm.isEnabled())
				scheduleAlarm(context, alarm);
		}
	}

	public void updateAlarm(Context context, Alarm alarm)
	{
		// The old row is read before the update so that its trigger hour can be compared with the
		// new one.
		Alarm oldAlarm = getAlarm(context, alarm.getId());
		AlarmDatabaseHelper databaseHelper = getDatabaseHelper(context);
		databaseHelper.update(alarm);

		if (alarm.isEnabled())
			scheduleAlarm(context, alarm);
		else
			cancelAlarm(context, alarm);
		// The count changes only when the trigger crosses the 5–9 range. Old 07:00 to new 11:00
		// decrements, and old 11:00 to new 07:00 increments. If both times are morning, or neither
		// is, the count stays the same.
		if (MorningPrefs.isMorningHour(oldAlarm.getTriggerTime()))
		{
			if (!MorningPrefs.isMorningHour(alarm.getTriggerTime()))
				MorningPrefs.decrementMorningCount(context);
		}
		else if (MorningPrefs.isMorningHour(alarm.getTriggerTime()))
			MorningPrefs.incrementMorningCount(context);
	}

	public void scheduleAlarm(Context context, Alarm alarm)
	{
		long triggerTime = 0L;
		// A repeating alarm is set for its next occurrence from getEffectiveTime. A one-shot alarm
		// uses its stored time as it is.
		if (alarm.isRepeating())
			triggerTime = alarm.getEffectiveTime(context);
		else
			triggerTime = alarm.getTriggerTime();
		scheduleAlarmAt(context, alarm, triggerTime, 0);
		// Logs both the stored time and the time actually scheduled, which differ for repeating
		// alarms.
		String logMessage = "alarmId:" + alarm.getId() +
				" alarm:" + DateFormat.format("y-M-d kk:mm", alarm.getTriggerTime()).toString() +
				" scheduleAt:" + DateFormat.format("y-M-d kk:mm", triggerTime).toString();
		Log.d("alarms", logMessage);
		FileLogger.log(logMessage);
	}

	public void cancelAlarm(Context context, Alarm alarm)
	{
		Intent intent = new Intent(context, AlarmTriggeredActivity.class);
		// FLAG_NO_CREATE only returns an intent that already exists, and PendingIntent matching
		// ignores extras and flags. So this finds the intent scheduleAlarmAt made for the same id,
		// and if there is none, nothing is cancelled.
		PendingIntent sender = PendingIntent.getActivity(context, alarm.getId(), intent, PendingIntent.FLAG_NO_CREATE);
		if (sender != null)
		{
			AlarmManager am = (AlarmManager)context.getSystemService("alarm");
			am.cancel(sender);
		}
	}
}
