/*
 * Holds the chime preferences in memory and maps each one to a key in a private SharedPreferences
 * file whose name comes from a string resource. Setters change only the fields. Each save method
 * writes and commits its own key or group, and loadSettings reads every group, using fixed
 * defaults when a key is absent. Callers load before reading, and call the matching save after a
 * setter to persist a change.
 */
package com.bravanor.chime;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravanor.alarm.RepeatSettings;

import com.lansaza.timekeeper.R;

public class ChimeSettings {
  private boolean autoStart;
  private boolean enabled;
  private boolean halfHour;

  /**
   * One flag per hour of the day, indexed 0 to 23. Each is stored under its hour number as a
   * string key, such as "7".
   */
  private boolean[] hourStates = new boolean[24];
  /**
   * Returned by reference from getRepeat, so changes made through it persist only after
   * saveRepeat.
   */
  private RepeatSettings repeat = new RepeatSettings();

  private boolean stopWhenCalling;
  private boolean vibrate;
  private int volume;

  private SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(
        context.getString(R.string.chime_settings_filename),
        Context.MODE_PRIVATE);
  }

  private SharedPreferences.Editor getEditor(Context context) {
    return getPreferences(context).edit();
  }

  /**
   * The index must be 0 to 23; other values throw ArrayIndexOutOfBoundsException.
   */
  public void setHourEnabled(int index, boolean isEnabled) {
    hourStates[index] = isEnabled;
  }

  /**
   * Defaults for absent keys: disabled, no auto start, no half-hour chimes, hours 7 to 19 on, stop
   * when calling on, vibrate off, volume 100, every weekday on and skip_holiday off.
   */
  public void loadSettings(Context context) {
    loadEnabled(context);
    loadAutoStart(context);
    loadHalfHour(context);
    loadHourStates(context);
    loadStopWhenCalling(context);
    loadVibrate(context);
    loadVolume(context);
    loadRepeat(context);
  }

  /**
   * Writes only this hour's flag, so the other 23 keys keep what was stored.
   */
  public void saveHourEnabled(Context context, int hourIndex) {
    SharedPreferences.Editor preferencesEditor = getEditor(context);
    preferencesEditor.putBoolean(String.valueOf(hourIndex),
        hourStates[hourIndex]);
    preferencesEditor.commit();
  }

  public void setEnabled(boolean isEnabled) {
    this.enabled = isEnabled;
  }

  /**
   * Stops at the first set flag; returns false only when all 24 are off.
   */
  public boolean hasAnyHourEnabled() {
    boolean isAnyHourEnabled = false;
    for (int index = 0; index < hourStates.length; ++index) {
      if (hourStates[index]) {
        isAnyHourEnabled = true;
        break;
      }
    }
    return isAnyHourEnabled;
  }

  public boolean isHourEnabled(int hourIndex) {
    return hourStates[hourIndex];
  }

  public void setVolume(int newVolume) {
    volume = newVolume;
  }

  /**
   * Reads just the enabled flag, so callers can check it without loading the rest.
   */
  public void loadEnabled(Context context) {
    setEnabled(getPreferences(context).getBoolean(
        context.getString(R.string.chime_settings_is_running), false
        ));
  }

  public void setAutoStart(boolean isAutoStart) {
    autoStart = isAutoStart;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void saveEnabled(Context context) {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putBoolean(context.getString(R.string.chime_settings_is_running),
        isEnabled());
    editor.commit();
  }

  public void setHalfHour(boolean newHalfHour) {
    halfHour = newHalfHour;
  }

  public boolean isAutoStart() {
    return autoStart;
  }

  /**
   * Day flags use fixed English key names rather than resource strings, and the holiday flag is
   * stored under skip_holiday.
   */
  public void loadRepeat(Context context) {
    SharedPreferences preferences = getPreferences(context);
    repeat.monday = preferences.getBoolean("monday", true);
    repeat.tuesday = preferences.getBoolean("tuesday", true);
    repeat.wednesday = preferences.getBoolean("wednesday", true);
    repeat.thursday = preferences.getBoolean("thursday", true);
    repeat.friday = preferences.getBoolean("friday", true);
    repeat.saturday = preferences.getBoolean("saturday", true);
    repeat.sunday = preferences.getBoolean("sunday", true);
    repeat.holiday = preferences.getBoolean("skip_holiday", false);
  }

  public void setStopWhenCalling(boolean newStopWhenCalling) {
    stopWhenCalling = newStopWhenCalling;
  }

  public void saveRepeat(Context context) {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putBoolean("monday", repeat.monday);
    editor.putBoolean("tuesday", repeat.tuesday);
    editor.putBoolean("wednesday", repeat.wednesday);
    editor.putBoolean("thursday", repeat.thursday);
    editor.putBoolean("friday", repeat.friday);
    editor.putBoolean("saturday", repeat.saturday);
    editor.putBoolean("sunday", repeat.sunday);
    editor.putBoolean("skip_holiday", repeat.holiday);
    editor.commit();
  }

  public void setVibrate(boolean newVibrate) {
    vibrate = newVibrate;
  }

  public boolean isHalfHour() {
    return halfHour;
  }

  public boolean isStopWhenCalling() {
    return stopWhenCalling;
  }

  public boolean isVibrate() {
    return vibrate;
  }

  public void loadAutoStart(Context context) {
    setAutoStart(getPreferences(context).getBoolean(
        context.getString(R.string.chime_settings_auto_restart), false
        ));
  }

  public int getVolume() {
    return volume;
  }

  public void saveAutoStart(Context context) {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putBoolean(
        context.getString(R.string.chime_settings_auto_restart),
        isAutoStart());
    editor.commit();
  }

  public RepeatSettings getRepeat() {
    return repeat;
  }

  public void loadHalfHour(Context context) {
    setHalfHour(getPreferences(context).getBoolean(
        context.getString(R.string.chime_settings_halfhour), false
        ));

  }

  public void saveHalfHour(Context context) {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putBoolean(context.getString(R.string.chime_settings_halfhour),
        isHalfHour());
    editor.commit();
  }

  /**
   * Returns 100 when nothing is saved; no range check is applied here.
   */
  public void loadVolume(Context context) {
    setVolume(getPreferences(context).getInt(
        context.getString(R.string.chime_settings_volume), 100
        ));
  }

  public void saveVolume(Context context) {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putInt(context.getString(R.string.chime_settings_volume),
        getVolume());
    editor.commit();
  }

  /**
   * Reads all 24 hour keys. A missing key gives true only for hours 7 through 19, so fresh
   * preferences have 13 hours on.
   */
  public void loadHourStates(Context context) {
    SharedPreferences preferences = getPreferences(context);
    for (int hour = 0; hour < hourStates.length; ++hour) {
      boolean defaultState = hour >= 7 && hour <= 19; // hours 7 to 19 are on by default
      setHourEnabled(hour, preferences.getBoolean(String.valueOf(hour),
          defaultState));
    }
  }

  /**
   * Defaults to true, so chimes are held back during calls unless the user turns this off.
   */
  public void loadStopWhenCalling(Context context) {
    setStopWhenCalling(getPreferences(context).getBoolean(
        context.getString(R.string.chime_settings_nochime_when_call), true
        ));
  }

  public void saveStopWhenCalling(Context context) {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putBoolean(
        context.getString(R.string.chime_settings_nochime_when_call),
        stopWhenCalling);
    editor.commit();
  }

  /**
   * Defaults to false. ChimePlayService vibrates instead of chiming only when this is on and the
   * ringer is not normal.
   */
  public void loadVibrate(Context context) {
    setVibrate(getPreferences(context).getBoolean(
        context.getString(R.string.chime_settings_vibrate_when_quite), false
        ));
  }

  public void saveVibrate(Context context) {
    SharedPreferences.Editor editor = getEditor(context);
    editor.putBoolean(
        context.getString(R.string.chime_settings_vibrate_when_quite),
        vibrate);
    editor.commit();
  }
}
