/*
 * Drives the chime as a chain of one-shot alarms. On each broadcast, if chiming is enabled, it
 * loads all settings, starts ChimePlayService and schedules the next broadcast. scheduleAlarm
 * moves the current time to the next enabled hour or half hour, then steps forward a day at a time
 * until the repeat settings allow that day.
 */
package com.bravanor.chime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import com.bravanor.util.FileLogger;

import java.util.Calendar;

public class WakeupReceiver extends BroadcastReceiver {
  private ChimeSettings settings = new ChimeSettings();

  private static long computeNextTrigger(ChimeSettings settings,
      Calendar calendar) {
    calendar.set(Calendar.SECOND, 0);
    if (settings.isHalfHour()) {
      advanceToNextHalfHour(settings, calendar);
    } else {
      advanceToNextHour(settings, calendar);
    }

    return calendar.getTimeInMillis();
  }

  /**
   * The same intent and request code 0 are used each time, so AlarmManager replaces any pending
   * chime alarm instead of adding a second one.
   */
  public static void scheduleAlarm(Context context, ChimeSettings settings) {
    long triggerTime = computeAlarmTime(context, settings);
    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(
        AlarmManager.RTC_WAKEUP,
        triggerTime,
        PendingIntent.getBroadcast(context, 0, new Intent(context,
            WakeupReceiver.class), 0));
    String logMessage = "chime will be triggered at "
        + DateFormat.format("yyyy-M-d kk:mm",
            triggerTime);
    FileLogger.log(logMessage);
    Log.d("chime", logMessage);
  }

  /**
   * Throws when chiming is enabled with no hour selected or no repeating day. Otherwise it tries
   * the computed time and then the same time on each following day, at most 30 steps. If no day
   * suits, the time 30 days ahead is returned.
   */
  private static long computeAlarmTime(Context context, ChimeSettings settings) {
    if (settings.isEnabled()
        && (!settings.hasAnyHourEnabled() || !settings.getRepeat()
            .isRepeating())) {
      String error = "Error: chime is enabled, but no time is selected or repeat object indicates no repeat!";
      FileLogger.log(error);
      throw new RuntimeException();
    } else {
      Calendar calendar = Calendar.getInstance();
      computeNextTrigger(settings, calendar);
      for (int i = 0; i < 30; ++i) {
        if (settings.getRepeat().shouldRingOn(context,
            calendar.getTimeInMillis())) {
          break;
        }
        calendar.add(Calendar.DAY_OF_YEAR, 1);
      }
      return calendar.getTimeInMillis();
    }
  }

  /**
   * Example with hours 7 to 19 on: at 10:17 it returns 11:00. At 19:05 it passes hours 20 to 6,
   * with the date rolling at midnight, and returns 07:00 the next day.
   */
  private static void advanceToNextHour(ChimeSettings settings,
      Calendar calendar) {
    for (int index = 0; index < 24; ++index) {
      calendar.add(Calendar.HOUR_OF_DAY, 1);
      if (settings.isHourEnabled(calendar.get(Calendar.HOUR_OF_DAY))) {
        calendar.set(Calendar.MINUTE, 0);
        break;
      }
    }
  }

  /**
   * Example: 10:17 rounds to 10:00, which is not in the future, so it becomes 10:30; 10:45 gives
   * 11:00. Then it steps 30 minutes at a time, at most 48 times, until it reaches an enabled hour.
   */
  private static void advanceToNextHalfHour(ChimeSettings settings,
      Calendar calendar) {
    if (calendar.get(Calendar.MINUTE) < 30) {
      calendar.set(Calendar.MINUTE, 0);
    } else {
      calendar.set(Calendar.MINUTE, 0);
      calendar.add(Calendar.HOUR_OF_DAY, 1);
    }

    if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
      calendar.add(Calendar.MINUTE, 30);
    }

    for (int index = 0; index < 48; ++index) {
      if (settings.isHourEnabled(calendar.get(Calendar.HOUR_OF_DAY))) {
        break;
      }
      calendar.add(Calendar.MINUTE, 30);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only the enabled flag is read first; the full load happens only when a chime will run.
    settings.loadEnabled(context);
    if (settings.isEnabled()) {
      settings.loadSettings(context);
      String logMessage = "chime triggered at "
          + DateFormat.format("yyyy-M-d k:m",
              Calendar.getInstance());
      FileLogger.log(logMessage);
      Log.d("chime", logMessage);
      context.startService(new Intent(context, ChimePlayService.class));
      scheduleAlarm(context, settings);
    }
  }
}
