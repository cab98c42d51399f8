/*
 * Ringing screen for a fired alarm. onCreate wakes the screen over the lock screen, wires the
 * buttons, reads alarm_id and lazy_count_already from the intent, and calls triggerAlarm.
 * triggerAlarm loads the alarm, shows its time, starts looping sound and vibration, and posts a
 * 90-second timeout. confirmAlarm stops both, then deletes, reschedules or disables the alarm.
 * snooze does the same once the snooze limit is passed; otherwise it books the alarm again
 * getLazyTime minutes on, with the count raised. A screen destroyed while handled is false is
 * snoozed from onDestroy.
 */
package com.bravanor.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.util.FileLogger;
import com.lansaza.timekeeper.R;

import java.util.Calendar;

public class AlarmTriggeredActivity extends Activity {

	/**
	 * Snoozes already taken, carried from one ring to the next through the lazy_count_already
	 * extra.
	 */
	private int lazyCount = 0;
	/**
	 * Read in onDestroy: while it is false, destroying the screen snoozes the alarm.
	 */
	boolean handled = false;
	private Alarm alarm;
	private Handler handler = new Handler();
	/**
	 * Posted 90 seconds after the alarm starts; confirmAlarm and snooze remove it so it cannot act
	 * after the alarm is handled.
	 */
	private Runnable timeoutRunnable = new ResetSnoozeRunnable(
			AlarmTriggeredActivity.this);
	private AlarmScheduler alarmStore = new AlarmScheduler();
	private MediaPlayer player = new MediaPlayer();

	private void triggerAlarm(int id, int prevCount) {
		this.alarm = this.alarmStore.getAlarm(this, id);

		FileLogger.log("alarm(title=" + this.alarm.getTitle()
				+ ") triggered at "
				+ DateFormat.format("y-M-d kk:mm", System.currentTimeMillis()));

		// show time
		showTriggerTime(this.alarm);

		// start raging ringtone
		startRingtone(this.alarm);

		// start raging vibration
		startVibration(this.alarm);

		// schedule timeout to stop ringtone and snooze alarm
		handler.postDelayed(timeoutRunnable, 90 * 1000);
	}

	private void showTriggerTime(Alarm alarm) {

		TextView txtAlarmTime = this
				.findViewById(R.id.alarm_textview_trigger_time);
		// For example, 19:05 shows as 19 : 05 in 24-hour mode, and as the AM/PM marker followed by
		// 07 : 05 otherwise.
		txtAlarmTime.setText(DateFormat.is24HourFormat(this) ? DateFormat
				.format("kk : mm", alarm.getTriggerTime()).toString()
				: DateFormat.format("a hh : mm", alarm.getTriggerTime())
						.toString());
	}

	private void startRingtone(Alarm alarm) {

		Uri uri = Uri.parse(alarm.getRingtone());
		try {
			this.player.setDataSource(this, uri);

			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			// With the alarm stream muted, the player is never prepared or started, so
			// stopRingtone sees nothing playing. Any playback failure leaves the alarm silent, but
			// startVibration still runs.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				this.player.setAudioStreamType(AudioManager.STREAM_ALARM);
				this.player.setLooping(true);
				this.player.prepare();
				this.player.start();
			}

		} catch (Exception e) {
			// playback errors are ignored
		}
	}

	final void stopRingtone() {
		// Guarded by isPlaying because calling stop on a player that was never prepared is an
		// illegal state.
		if (this.player != null && this.player.isPlaying()) {
			this.player.stop();
		}
	}

	private void startVibration(Alarm alarm) {

		Vibrator vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator() && alarm.isVibrate()) {
			// A repeat index of 0 loops the pattern from its start until stopVibration cancels it.
			vibrator.vibrate(VibrationPatterns.getVibratePattern(0), 0);

		}

	}

	final void stopVibration() {

		Vibrator vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.cancel();
		}

	}

	private void keepScreenOn() {
		Window window = this.getWindow();
		WindowManager.LayoutParams param = window.getAttributes();

		// Together these flags turn the screen on and show the activity above the keyguard, so a
		// locked device displays the alarm.
		param.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

		window.setAttributes(param);
	}

	public void snooze() {
		handler.removeCallbacks(timeoutRunnable);
		this.stopRingtone();
		this.stopVibration();

		// The test is strictly greater. With a limit of 3, rings carrying counts 0 to 3 snooze
		// again, and the ring carrying 4 gives up.
		if (lazyCount > this.alarm.getLazyCount()) {

			if (alarm.isAutoDelete()) {
				alarmStore.deleteAlarm(this, alarm.getId());
			} else {
				if (alarm.isRepeating()) {
					alarmStore.scheduleAlarm(this, alarm);
					FileLogger
							.log("alarm delayed but scheduled to the next.");

				} else {
					alarm.setEnabled(false);
					alarmStore.updateAlarm(this, alarm);
				}
			}
		} else {
			Calendar rightNow = Calendar.getInstance();
			// Snooze time counts from now, not from the original trigger time.
			rightNow.add(Calendar.MINUTE, alarm.getLazyTime());

			alarmStore.scheduleAlarmAt(this, alarm, rightNow.getTimeInMillis(),
					++lazyCount);
			FileLogger.log("alarm delayed(lazy=" + lazyCount
					+ ") to the following 5 mins...");
		}
		Toast.makeText(
				this,
				this.getResources().getString(R.string.alarm_toast_alarm_delayed, Integer.toString(alarm.getLazyTime())), Toast.LENGTH_SHORT)
				.show();

		this.finish();
	}

	public void confirmAlarm() {
		FileLogger.log("alarm confirmed at "
				+ DateFormat.format("y-M-d kk:mm", System.currentTimeMillis()));

		// cancel pending sub-sequent
		handler.removeCallbacks(timeoutRunnable);

		this.stopRingtone();
		this.stopVibration();

		// Same handling as a snooze past its limit. An auto-delete alarm is removed, a repeating
		// one is booked for its next time, and a one-shot one is saved as disabled.
		if (alarm.isAutoDelete()) {
			alarmStore.deleteAlarm(this, alarm.getId());
		} else {

			if (alarm.isRepeating()) {
				alarmStore.scheduleAlarm(this, alarm);

			} else {
				alarm.setEnabled(false);
				alarmStore.updateAlarm(this, alarm);
			}
		}

		this.setResult(RESULT_OK);
		this.finish();

	}

	/**
	 * Not calling super keeps Back from closing the screen. It only silences the alarm, and the
	 * screen stays until a button is used.
	 */
	@Override
	public void onBackPressed() {

		// silence is golden
		this.stopRingtone();

		// stop vibration
		this.stopVibration();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		keepScreenOn();
		setContentView(R.layout.alarm_triggered_legacy);
		findViewById(R.id.alarm_btn_confirm_alarm).setOnClickListener(
				new SnoozeClickListener(this));

		findViewById(R.id.alarm_btn_silence).setOnClickListener(
				new DismissClickListener(this));

		findViewById(R.id.alarm_textview_trigger_time).setOnClickListener(
				new ReplayClickListener(this));

		// open the alarm
		Intent i = this.getIntent();
		int id = i.getIntExtra("alarm_id", 0);
		// Zero, the default for a missing extra, and negative ids are both treated as a broken
		// launch.
		if (id <= 0) {
			Toast.makeText(this, "Error: invalid alarm id", Toast.LENGTH_LONG)
					.show();
			Log.e("alarms", "Err: invalid alarm id");
			this.handled = true;
			this.finish();
			return;
		}
		lazyCount = i.getIntExtra("lazy_count_already", 0);
		triggerAlarm(id, lazyCount);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		if (!this.handled) {
			this.snooze();
		}
		this.player.release();
		this.player = null;

	}

	/**
	 * Plays the ringtone and vibration again from the start, e.g. after Back silenced them.
	 */
	final void startAlarm() {
		this.player.reset();
		startRingtone(this.alarm);
		startVibration(this.alarm);
	}

}
