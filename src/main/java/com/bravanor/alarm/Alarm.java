/*
 * Holds one alarm's settings in memory: flags, snooze values, texts, weekly repeat days, trigger
 * timestamp and ringtone URI. AlarmDatabaseHelper maps it to and from a table row. AlarmScheduler
 * uses isRepeating and getEffectiveTime to decide when the system alarm fires. A new alarm gets
 * its id from AlarmScheduler.nextAlarmId and needs reset to fill in defaults, while
 * adjustTriggerTime moves a one-shot time into the future.
 */
package com.bravanor.alarm;

import android.content.Context;
import android.media.RingtoneManager;
import android.text.format.DateFormat;

import java.util.Calendar;

/*
 * Alarm
 * in Model level，alarm entity
 * bound with the DataBase
 */
public class Alarm {
	private int id;
	private boolean enabled;
	private boolean vibrate;
	private int lazyTime; // lazyTime to snooze
	private int lazyCount; // how many time to snooze
	private String title;
	private String description;
	private boolean autoDelete; // when finish the alarm,delete

	private RepeatSettings repeatDays;
	/**
	 * Holds milliseconds since the epoch. For a repeating alarm it is the base time that
	 * RepeatSettings.getNextTrigger starts from.
	 */
	private long triggerTime; // timestamp
	private String ringtone;
	
	/**
	 * Used when loading a stored row. Every other field keeps its Java default until a setter
	 * runs.
	 */
	public Alarm(int id) {
		this.id = id;
		repeatDays = new RepeatSettings();
	}

	/**
	 * Each call uses up an id, because nextAlarmId stores the increment even if this alarm is
	 * never saved.
	 */
	public Alarm(Context context) {
		AlarmScheduler scheduler = new AlarmScheduler();
		this.id = scheduler.nextAlarmId(context);
		repeatDays = new RepeatSettings();
	}

	/**
	 * At 06:00 the 07:00 mark has not passed, so today at 07:30 is returned. At 08:00 it has
	 * passed, so tomorrow at 07:00:00 is returned. Both results keep the current milliseconds, and
	 * the first also keeps the current seconds.
	 */
	private long computeDefaultTime() {
		Calendar currentTime = Calendar.getInstance();
		Calendar expectedTime = Calendar.getInstance();
		expectedTime.set(Calendar.HOUR_OF_DAY, 7);
		expectedTime.set(Calendar.MINUTE, 0);
		expectedTime.set(Calendar.SECOND, 0);
		if (currentTime.after(expectedTime)) {
			expectedTime.add(Calendar.DATE, 1);
		} else {
			currentTime.set(Calendar.HOUR_OF_DAY, 7);
			currentTime.set(Calendar.MINUTE, 30);
			expectedTime = currentTime;
		}
		return expectedTime.getTimeInMillis();
	}

	public void reset() {
		this.enabled = true;
		this.vibrate = true;
		this.autoDelete = false;
		this.lazyTime = 5;		
		this.lazyCount = 5;
		this.repeatDays.init();
		this.triggerTime = this.computeDefaultTime();
		this.ringtone = RingtoneManager.getDefaultUri(
				RingtoneManager.TYPE_ALARM).toString();
		this.title = "";
		this.description = "";
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTriggerTime(long triggerTime) {
		this.triggerTime = triggerTime;
	}

	/**
	 * For a one-shot alarm, keeps only the stored hour and minute on today's date and adds a day
	 * until the time is not before now. For example, stored 07:30 with now at 10:00 gives tomorrow
	 * at 07:30. A repeating alarm takes its next effective time instead.
	 */
	public void adjustTriggerTime(Context context) {
		if (!this.isRepeating()) {
			Calendar oldTimeCal = Calendar.getInstance();
			oldTimeCal.setTimeInMillis(this.triggerTime);
			Calendar newTimeCal = Calendar.getInstance();
			newTimeCal.set(Calendar.HOUR_OF_DAY,
					oldTimeCal.get(Calendar.HOUR_OF_DAY));
			newTimeCal.set(Calendar.MINUTE,
					oldTimeCal.get(Calendar.MINUTE));
			newTimeCal.set(Calendar.SECOND, 0);			
			while (newTimeCal.getTimeInMillis() < System
					.currentTimeMillis()) {
				newTimeCal.add(Calendar.DAY_OF_MONTH, 1);
			}	
			this.triggerTime = newTimeCal.getTimeInMillis();
		} else {
			this.triggerTime = getEffectiveTime(context);
		}
	}

	public void setRingtone(String ringtone) {
		this.ringtone = ringtone;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * A repeating alarm's time is computed by its repeat days from the stored time. A one-shot
	 * alarm returns the stored time unchanged.
	 */
	public long getEffectiveTime(Context context) {
		if (isRepeating()) {
			return repeatDays.getNextTrigger(context, triggerTime);
		} else {
			return triggerTime;
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void setLazyTime(int lazyTime) {
		this.lazyTime = lazyTime;
	}

	public String getRingtone() {
		return this.ringtone;
	}
	
	public long getMorningTime(Context context)
	{
		return MorningPrefs.getMorningTime(context);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	public void setLazyCount(int lazyCount) {
		this.lazyCount = lazyCount;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}

	public int getLazyTime() {
		return this.lazyTime;
	}

	public int getLazyCount() {
		return this.lazyCount;
	}

	public boolean isAutoDelete() {
		return this.autoDelete;
	}

	public long getTriggerTime() {
		return this.triggerTime;
	}

	public RepeatSettings getRepeatDays() {		
		return this.repeatDays;
	}

	public boolean isRepeating() {
		return this.repeatDays.isRepeating();
	}

	@Override
	public String toString() {
		// Builds a debug line: the trigger time as yy-MM-dd kk:mm:ss, followed by the enabled,
		// vibrate, auto-delete, lazyTime and lazyCount values.
		String timestamp = DateFormat.format("yy-MM-dd kk:mm:ss",
				this.triggerTime).toString();
		String enb = this.enabled ? "true" : "false";
		String vb = this.vibrate ? "true" : "false";
		String ad = this.autoDelete ? "true" : "false";
		String lt = Integer.toString(this.lazyTime);
		String count = Integer.toString(this.lazyCount);
		return timestamp + " enable:" + enb + " vibrate:" + vb + " auto:" + ad
				+ " lazyTime:" + lt + " lazyCount:" + count;
	}
}
