/*
 * A form for creating or editing one alarm. In edit mode the alarm is loaded by a LoadAlarmTask on
 * TaskExecutor. In create mode it is filled with defaults and shown at once. The time picker,
 * repeat dialog and ringtone picker write their results into the shared alarm object and refresh
 * one text view each. The checkboxes write through on every change. saveAlarm copies the remaining
 * fields, range-checks and validates them, then either queues a SaveAlarmTask or calls
 * AppUtils.scheduleAlarm before finishing with RESULT_OK. alarm, editMode and alarmLoaded are
 * volatile because the background tasks receive this activity.
 */
package com.lansaza.timekeeper.alarm;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lansaza.timekeeper.R;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.TimePickerFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.Calendar;

public class AlarmEditActivity extends AppCompatActivity implements
		TimePickerDialog.OnTimeSetListener,
		RepeatDialogFragment.OnRepeatSetListener,
		CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	/**
	 * 0 is the same value as Activity.RESULT_CANCELED.
	 */
	public static final int DEFAULT_RESULT = 0;
	/**
	 * One AlarmConfig is edited in place by every control on the screen.
	 */
	public volatile AlarmConfig alarm = new AlarmConfig();
	public volatile boolean editMode = false;
	/**
	 * onResume and saveAlarm both read this flag, so edit mode neither fills the form nor saves
	 * before the load has finished.
	 */
	public volatile boolean alarmLoaded = false;
	public CheckBox enableCheckBox;
	public CheckBox vibrateCheckBox;
	public CheckBox ignoreManualCheckBox;
	public CheckBox autoDeleteCheckBox;
	public CheckBox analysisCheckBox;

	public Handler handler;

	static {
		// Runs once when the class loads, and enables vector drawables from resources only below
		// Lollipop.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_edit);
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread.
		handler = new Handler();
		
		///////////////////////// init edit status /////////////////////////

		if (getIntent().getBooleanExtra("alarm.edit", false)) {
			editMode = true;
			TextView titleTextView = findViewById(R.id.alarm_textview_title);
			titleTextView.setText(R.string.alarm_activity_title_edit);
			int alarmID = getIntent().getIntExtra("alarm.id", AlarmActionReceiver.DEFAULT_ID);
			// DEFAULT_ID means the caller passed no id, so the screen closes instead of loading.
			if (alarmID != AlarmActionReceiver.DEFAULT_ID) {
				// The load runs off the main thread, so the form stays unfilled here until
				// alarmLoaded allows updateViews.
				TaskExecutor.execute(new LoadAlarmTask(this, this, alarmID));
			} else {
				Log.e("fatal", "参数闹钟id为0");
				setResult(DEFAULT_RESULT);
				finish();
			}
		} else {
			editMode = false;
			alarm.title = "My alarm";
			alarm.enabled = true;
			alarm.autoDelete = false;
			alarm.lazyTime = 10;
			alarm.lazyCount = 5;

			Calendar c = Calendar.getInstance();
			Calendar realCalendar = Calendar.getInstance();
			realCalendar.set(Calendar.HOUR_OF_DAY, 7);
			realCalendar.set(Calendar.MINUTE, 0);
			realCalendar.set(Calendar.SECOND, 0);
			realCalendar.set(Calendar.MILLISECOND, 0);
			if(c.after(realCalendar)){
				realCalendar.add(Calendar.DATE, 1);
				c = realCalendar;
			} else {
				c.set(Calendar.HOUR_OF_DAY, 7);
				c.set(Calendar.MINUTE, 30);
			}
			alarm.triggerTime = c.getTimeInMillis();
			alarm.repeat = "";
			alarm.label = "";
			alarm.snoozeMode = 2;
			alarm.ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
			alarm.vibrate = "";
			alarm.silent = false;
			alarm.note = "";
			alarm.analysis = true;
			alarm.title = "";
			alarm.text = "";
			alarm.extraText = "";

			// A missing or non-positive stored "morning" value sets the base to today at
			// 07:30:00.000. Any other value leaves it at the current instant.
			SharedPreferences sp = getSharedPreferences("alarm.helpguess", Context.MODE_PRIVATE);
			Calendar morning = Calendar.getInstance();
			if (sp.getInt("morning", 0) <= 0) {
				morning.set(Calendar.HOUR_OF_DAY, 7);
				morning.set(Calendar.MINUTE, 30);
				morning.set(Calendar.SECOND, 0);
				morning.set(Calendar.MILLISECOND, 0);
			}
			alarm.triggerTime = morning.getTimeInMillis();

			alarm.triggerTime = alarm.calculateTriggerTime(this);
			alarm.ringtone = Settings.System.DEFAULT_ALARM_ALERT_URI.toString();
			// Called before the listeners below are attached, so filling the checkboxes here
			// writes nothing back into alarm.
			updateViews();
		}
		
		///////////////////////// bind views listener /////////////////////////

		enableCheckBox = findViewById(R.id.alarm_checkbox_enable);
		// Each checkbox change is copied straight into alarm by onCheckedChanged, so the object
		// tracks the form before saveAlarm runs.
		enableCheckBox.setOnCheckedChangeListener(this);
		vibrateCheckBox = findViewById(R.id.alarm_checkbox_vibrate);
		vibrateCheckBox.setOnCheckedChangeListener(this);
		ignoreManualCheckBox = findViewById(R.id.alarm_checkbox_ignoreManual);
		ignoreManualCheckBox.setOnCheckedChangeListener(this);
		autoDeleteCheckBox = findViewById(R.id.alarm_checkbox_autodelete);
		autoDeleteCheckBox.setOnCheckedChangeListener(this);
		analysisCheckBox = findViewById(R.id.alarm_checkbox_analysis);
		analysisCheckBox.setOnCheckedChangeListener(this);
		findViewById(R.id.alarm_button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
		findViewById(R.id.alarm_layout_triggertime).setOnClickListener(this);
		findViewById(R.id.alarm_layout_repeat).setOnClickListener(this);
		findViewById(R.id.alarm_layout_ringtone).setOnClickListener(this);
	}

	public void onSetTimeClicked(View view) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		TimePickerFragment picker = null;
		// Reuses an existing picker by removing it first, so show() never adds a second fragment
		// under the same tag.
		Fragment pickerFragment = detachFragmentByTag("timePicker");
		if (pickerFragment != null) {
			picker = (TimePickerFragment) pickerFragment;
		} else {
			picker = new TimePickerFragment();
		}
		// The picker opens at the current trigger time and reports back through onTimeSet.
		picker.time = alarm.triggerTime;
		picker.listener = this;
		picker.show(fragmentManager, "timePicker");
	}

	public void onSetRingtoneClicked(View view) {
		Intent intent = new Intent();
		intent.setAction(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(alarm.ringtone));
		// Starting an intent that no activity handles would throw ActivityNotFoundException.
		// Request code 1 is the one onActivityResult matches.
		if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			startActivityForResult(intent, 1);
		} else {
			AppUtils.showToast(this, "Error cannot find ringtone picker app");
		}
	}

	public void onSetRepeatClicked(View view) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		RepeatDialogFragment repeatDialogFragment = null;
		Fragment f = detachFragmentByTag("repeatFragment");
		if (f != null) {
			repeatDialogFragment = (RepeatDialogFragment) f;
		} else {
			repeatDialogFragment = new RepeatDialogFragment();
		}
		// A new RepeatRule is parsed from the string on each open, so alarm.repeat changes only
		// when onRepeatSet stores the result.
		repeatDialogFragment.rule = new RepeatRule(alarm.repeat);
		repeatDialogFragment.prepare();
		repeatDialogFragment.listener = this;
		repeatDialogFragment.show(fragmentManager, "repeatFragment");
	}

	@Override
	public void onRepeatSet(RepeatRule rule) {
		// Stored as the rule's string form, the same form that new RepeatRule(alarm.repeat) parses
		// when the dialog opens and when the text is drawn.
		alarm.repeat = rule.toString();
		updateRepeatText();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// A time already past today moves to tomorrow. At 18:00, picking 07:30 gives tomorrow
		// 07:30 and picking 19:00 gives today 19:00. Picking the current minute also moves to
		// tomorrow, since seconds are zeroed.
		if(c.getTimeInMillis() < System.currentTimeMillis()) {
			c.add(Calendar.DATE, 1);
		}
		alarm.triggerTime = c.getTimeInMillis();
		updateTriggerTimeText();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A null Uri keeps the previously chosen ringtone.
			Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				alarm.ringtone = uri.toString();
				updateRingtoneText();
			}
		}
	}

	/**
	 * 将fg分离
	 */
	public final Fragment detachFragmentByTag(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		// A fragment that is already detached is returned without a transaction. commitNow applies
		// the removal at once, before the caller's show() adds it again.
		if (fragment != null && !fragment.isDetached()) {
			// removed rather than detached, so the caller can show the same fragment again
			fragmentManager.beginTransaction().remove(fragment).commitNow();
		}
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Create mode always refreshes the form. Edit mode waits for the load so the form is not
		// filled from the empty AlarmConfig.
		if (!editMode || alarmLoaded) {
			updateViews();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.alarm_checkbox_enable:
			alarm.enabled = isChecked;
			break;
		case R.id.alarm_checkbox_analysis:
			alarm.analysis = isChecked;
			break;
		case R.id.alarm_checkbox_autodelete:
			alarm.autoDelete = isChecked;
			break;
		case R.id.alarm_checkbox_ignoreManual:
			alarm.ignoreManual = isChecked;
			break;
		case R.id.alarm_checkbox_vibrate:
			// Vibration is stored as a string, "simple" when on and empty when off.
			alarm.vibrate = isChecked ? "simple" : "";
			break;
		}
	}

	/**
	 * Copies the form into the alarm and saves it; an out-of-range field, an alarm not loaded yet or
	 * an invalid alarm shows an error and leaves the screen open.
	 */
	public final void saveAlarm() {
		if (alarm == null) return;
		// These writes happen before the range checks, so a rejected count or time still leaves
		// them in alarm while the screen stays open.
		alarm.enabled = enableCheckBox.isChecked();
		alarm.vibrate = vibrateCheckBox.isChecked() ? "simple" : "";
		String countString = ((EditText) findViewById(R.id.alarm_edit_lazycount)).getText().toString();
		int count = -1;
		try {
			// Empty or non-numeric input leaves count at -1, which fails the 0-99 check.
			count = Integer.parseInt(countString);
		} catch (Exception e) {
			Log.e("alarm-edit", "count error:", e);
		}
		if (count < 0 || count > 99) {
			AppUtils.showError(this, "延迟次数设置有误，请检查（只允许设为0-99）");
			return;
		} else {
			alarm.lazyCount = count;
		}
		String timeString = ((EditText) findViewById(R.id.alarm_edit_lazytime)).getText().toString();
		int time = -1;
		try {
			// As with the count, bad input leaves -1, and the accepted range is 1 to 240
			// inclusive.
			time = Integer.parseInt(timeString);
		} catch (Exception e) {
			Log.e("err", "parse integer error", e);
		}
		if (time < 1 || time > 240) {
			AppUtils.showError(this, "延迟时间设置有误，请检查（只允许设为1-240）");
			return;
		} else {
			alarm.lazyTime = time;
		}
		alarm.autoDelete = autoDeleteCheckBox.isChecked();
		alarm.ignoreManual = ignoreManualCheckBox.isChecked();
		alarm.analysis = analysisCheckBox.isChecked();
		TextView titleView = findViewById(R.id.alarm_edittext_title);
		alarm.title = titleView.getText().toString();
		TextView textView = findViewById(R.id.alarm_edittext_text);
		alarm.text = textView.getText().toString();	
		Context context = getApplicationContext();
		if (editMode) {
			// Disabling an alarm sends a terminate broadcast to AlarmActionReceiver. It cancels
			// the alarm's notification and stops ringing only if this alarm is the one ringing.
			if (alarmLoaded && alarm.isValid(this)) {
				if (!alarm.enabled) {
					Intent stopIntent = new Intent(context, AlarmActionReceiver.class);
					stopIntent.setAction("com.lansaza.timekeeper.alarm_terminate");
					stopIntent.putExtra("alarmId", alarm.id);
					sendBroadcast(stopIntent);
				}
				// The save is queued on TaskExecutor and the activity finishes without waiting for
				// it.
				TaskExecutor.execute(new SaveAlarmTask(this, context));
			} else {
				AppUtils.showError(this, "闹钟尚未加载或设置有误，请稍后再试");
				return;
			}
		} else {
			// Create mode drops any id on the config before validating and scheduling it.
			alarm.id = null;
			if (alarm.isValid(this)) {
				AppUtils.scheduleAlarm(context, alarm);
			} else {
				AppUtils.showError(this, "闹钟设置有误，请检查");
				return;
			}
		}
		
		// Reached only after a save or schedule above, so RESULT_OK means the alarm was stored.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Pushes every alarm field into the form. Once listeners are attached, setChecked may fire
	 * onCheckedChanged, which writes the same value back.
	 */
	public final void updateViews() {
		CheckBox checkBox;
		checkBox = findViewById(R.id.alarm_checkbox_enable);
		checkBox.setChecked(alarm.enabled);

		updateTriggerTimeText();
		updateRepeatText();
		updateRingtoneText();
		
		checkBox = findViewById(R.id.alarm_checkbox_vibrate);
		// Vibration is on whenever the vibrate string is not empty; saving stores "simple" or the
		// empty string.
		checkBox.setChecked(StringUtils.isNotEmpty(alarm.vibrate));
		((EditText) findViewById(R.id.alarm_edit_lazycount)).setText(String.valueOf(alarm.lazyCount));
		((EditText) findViewById(R.id.alarm_edit_lazytime)).setText(String.valueOf(alarm.lazyTime));
		
		checkBox = findViewById(R.id.alarm_checkbox_ignoreManual);
		checkBox.setChecked(alarm.ignoreManual);
		checkBox = findViewById(R.id.alarm_checkbox_autodelete);
		checkBox.setChecked(alarm.autoDelete);
		checkBox = findViewById(R.id.alarm_checkbox_analysis);
		
		((EditText) findViewById(R.id.alarm_edittext_title)).setText(alarm.title);
		((EditText) findViewById(R.id.alarm_edittext_text)).setText(alarm.text);
		checkBox.setChecked(alarm.analysis);
	}

	public final void updateTriggerTimeText() {
		TextView textView = findViewById(R.id.alarm_create_triggertime);
		// Only hour and minute are shown, so a trigger moved to tomorrow looks the same as one for
		// today.
		textView.setText(DateFormat.format("kk : mm", alarm.triggerTime));
	}

	public final void updateRepeatText() {
		TextView textView = findViewById(R.id.alarm_create_repeat);
		RepeatRule rule = new RepeatRule(alarm.repeat);
		textView.setText(rule.describe(this));
	}

	public final void updateRingtoneText() {
		TextView textView = findViewById(R.id.alarm_create_ringtone);
		// Parses the stored ringtone string and asks RingtoneManager for a Ringtone to title.
		Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(alarm.ringtone));
		// getRingtone gives null when the Uri cannot be opened: the Uri itself is shown then
		textView.setText(ringtone != null ? ringtone.getTitle(this) : alarm.ringtone);
	}

	@Override
	public void onClick(View view) {
		// Cancel finishes with RESULT_CANCELED without saving. Changes held only in alarm are
		// discarded with the activity.
		switch (view.getId()) {
		case R.id.button_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.alarm_button_ok:
			saveAlarm();
			break;
		case R.id.alarm_layout_triggertime:
			onSetTimeClicked(view);
			break;
		case R.id.alarm_layout_repeat:
			onSetRepeatClicked(view);
			break;
		case R.id.alarm_layout_ringtone:
			onSetRingtoneClicked(view);
			break;
		}
	}

}
