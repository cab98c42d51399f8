/*
 * Screen for creating a new alarm or editing a stored one, all of it working on the single alarm
 * field. onCreate reads the edit extra and either resets that alarm to defaults or loads the
 * stored one by id, then routes the checkboxes and clickable rows back to this activity. Each
 * picker writes straight into the alarm and redraws its own view. OK copies the text fields into
 * the alarm, validates it with prepareAlarm, adds or updates it, and finishes with RESULT_OK. The
 * editing and loaded flags decide which paths may run.
 */
package com.bravanor.alarm;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bravanor.util.DownloadConfirmDialog;
import com.lansaza.timekeeper.AboutActivity;
import com.lansaza.timekeeper.R;

import java.util.Calendar;
import java.util.List;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;

public class AlarmConfigActivity extends androidx.fragment.app.FragmentActivity
		implements TimePickerDialog.OnTimeSetListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RepeatDaysListener {

	private AlarmScheduler alarmStore = new AlarmScheduler();
	/**
	 * Placeholder until onCreate runs. A new alarm resets this object in place; an edit replaces
	 * it with the stored one in setAlarm.
	 */
	private Alarm alarm = new Alarm(0);
	/**
	 * Set only on the load-for-edit path. It makes OK update rather than add, and setAlarm accepts
	 * an alarm only while it is true.
	 */
	private boolean editing = false;
	/**
	 * Set once setAlarm has taken an alarm. Until then, an edit is neither saved by OK nor redrawn
	 * by onResume.
	 */
	private boolean loaded = false;

	/**
	 * Initialises AdManager with the key and password from string resources and adds a 320x50
	 * banner to alarm_layout_youmi. The current layout must therefore contain that LinearLayout.
	 */
	final void initAds() {

		Resources res = this.getResources();
		// 这里以应用ID初始化广告条
		AdManager.getInstance(this).init(
				res.getString(R.string.app_youmi_key),
				res.getString(R.string.app_youmi_pass), false);
		AdView adView = new AdView(this, AdSize.SIZE_320x50);

		LinearLayout adLayout = findViewById(R.id.alarm_layout_youmi);
		// 将广告条加入到布局中
		adLayout.addView(adView);

	}

	/**
	 * Reuses the existing alarm object rather than creating one. It then sets the morning time the
	 * alarm itself supplies and the system default alarm ringtone, kept as a URI string. Nothing
	 * is drawn here; onResume draws these defaults.
	 */
	private void initNewAlarm() {
		this.editing = false;
		this.alarm.reset();
		// initialize with defaults
		this.alarm.setTriggerTime(alarm.getMorningTime(this));
		Uri defRingTone = RingtoneManager
				.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
		if (defRingTone != null)
			this.alarm.setRingtone(defRingTone.toString());

	}

	private void loadAlarmForEdit() {
		this.editing = true;
		TextView textviewAlarmTitle = findViewById(R.id.alarm_textview_title);
		textviewAlarmTitle.setText(R.string.string_edit_alarm_title);

		int id = getIntent().getIntExtra("com.bravanor.alarm.id", 0);
		// Zero is the fallback for a missing extra, so it is treated as a broken launch: a toast
		// is shown and the activity is asked to finish.
		if (id == 0) {
			Toast.makeText(this, "logic error", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Alarm configAlarm = alarmStore.getAlarm(this.getApplicationContext(),
				id);
		setAlarm(configAlarm);

	}

	private void updateTimeView() {
		TextView textviewCreateTimeView = findViewById(R.id.alarm_create_triggertime);
		textviewCreateTimeView.setText(DateFormat.format("kk : mm",
				alarm.getTriggerTime()));
	}

	private void updateRepeatView() {
		TextView textviewCreateRepeatView = findViewById(R.id.alarm_create_repeat);
		textviewCreateRepeatView.setText(alarm.getRepeatDays()
				.getRepeatDescription(this));
	}

	private void updateRingtoneView() {
		// The ringtone is stored as a URI string, so it is parsed back here, and the view shows
		// the title RingtoneManager reports for it.
		Ringtone r = RingtoneManager.getRingtone(this,
				Uri.parse(alarm.getRingtone()));
		TextView textviewRingtoneView = findViewById(R.id.alarm_create_ringtone);
		
		// getRingtone gives null for a URI it cannot open (e.g. no default alarm sound).
		textviewRingtoneView.setText(r != null ? r.getTitle(this) : "");
	}

	private void updateFields() {
		// Once listeners are attached, setting these boxes fires onCheckedChanged, which only
		// writes back the value just read from the alarm.
		CheckBox checkboxEnable = findViewById(R.id.alarm_checkbox_enable);
		checkboxEnable.setChecked(alarm.isEnabled());

		CheckBox checkboxVibrate = findViewById(R.id.alarm_checkbox_vibrate);
		checkboxVibrate.setChecked(alarm.isVibrate());

		CheckBox checkboxAutoDelete = findViewById(R.id.alarm_checkbox_autodelete);
		checkboxAutoDelete.setChecked(alarm.isAutoDelete());

		EditText editAlarmTitle = findViewById(R.id.alarm_edittext_title);
		editAlarmTitle.setText(alarm.getTitle());

		EditText editAlarmText = findViewById(R.id.alarm_edittext_text);
		editAlarmText.setText(alarm.getDescription());

	}

	private void refreshViews() {
		updateTimeView();
		updateRepeatView();
		updateRingtoneView();
		updateFields();
	}

	private void setupMoreItems() {
		// The extra options start hidden, and MoreItemsClickListener is attached to the show-more
		// button.
		View showMoreButton = findViewById(R.id.alarms_show_more);
		showMoreButton.setOnClickListener(new MoreItemsClickListener(this));

		View moreItems = findViewById(R.id.alarms_more_items);
		moreItems.setVisibility(View.GONE);
	}

	public void setAlarm(Alarm a) {
		// Outside edit mode the call is refused with a toast, and the current alarm is kept.
		if (!editing) {
			Toast.makeText(this, "logic error", Toast.LENGTH_LONG).show();
		} else {
			this.alarm = a;
			this.loaded = true;
			
			// if it's not repeating, move the trigger time to the next available date
			if (!a.isRepeating()) {
				a.adjustTriggerTime(this);
			}

			updateTimeView();
			updateRepeatView();
			updateRingtoneView();
			updateFields();

		}
	}

	@Override
	public void onDaysSelected(boolean[] result) {

		// The days are stored before the holiday check, so the choice stands even when the
		// download prompt is declined.
		alarm.getRepeatDays().setDays(result);
		updateRepeatView();

		// holiday repeating needs the holiday data to be downloaded
		if (alarm.getRepeatDays().holiday) {
			HolidayChecker h = new HolidayChecker(this);
			// Asks only when HolidayChecker reports that its online data is not current;
			// HolidayInfoClickListener receives the positive answer.
			if (!h.isOnlineDataCurrent()) {
				String msg = "您还没有下载法定节假日信息，是否现在下载";
				DownloadConfirmDialog d = new DownloadConfirmDialog(
						this, msg, new HolidayInfoClickListener(this));
				d.show();
			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Request code 1 is the one onSetRingtoneClicked uses; a cancelled picker leaves the
		// ringtone unchanged.
		case 1: {
			if (resultCode == RESULT_OK) {
				Uri uri = data
						.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
				alarm.setRingtone(uri.toString());
				updateRingtoneView();
			}
		}
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.alarm_checkbox_enable: {
			alarm.setEnabled(isChecked);
			break;
		}
		case R.id.alarm_checkbox_vibrate: {
			alarm.setVibrate(isChecked);
			break;
		}
		case R.id.alarm_checkbox_autodelete: {
			alarm.setAutoDelete(isChecked);
			break;
		}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_cancel: {
			finish();
			break;
		}
		case R.id.alarm_button_ok: {
			onOkClicked(v);
			break;
		}
		case R.id.alarm_layout_triggertime: {
			onSetTimeClicked(v);
			break;
		}
		case R.id.alarm_layout_repeat: {
			onSetRepeatClicked(v);
			break;
		}
		case R.id.alarm_layout_ringtone: {
			onSetRingtoneClicked(v);
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before loading, since the edit path writes the title view and
		// setAlarm fills every field.
		setContentView(R.layout.alarm_create);

		boolean reallyEdit = getIntent().getBooleanExtra(
				"com.bravanor.alarm.edit", false);
		if (!reallyEdit) {
			initNewAlarm();
		} else {
			loadAlarmForEdit();
		}

		/* setup layout views */
		CheckBox checkboxEnable = findViewById(R.id.alarm_checkbox_enable);
		// Listeners are attached only after loading, so filling the fields for an edit does not
		// call back into onCheckedChanged.
		checkboxEnable.setOnCheckedChangeListener(this);

		CheckBox checkboxvibrate = findViewById(R.id.alarm_checkbox_vibrate);
		checkboxvibrate.setOnCheckedChangeListener(this);

		CheckBox checkboxautodelete = findViewById(R.id.alarm_checkbox_autodelete);
		checkboxautodelete.setOnCheckedChangeListener(this);

		findViewById(R.id.alarm_button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
		findViewById(R.id.alarm_layout_triggertime).setOnClickListener(this);
		findViewById(R.id.alarm_layout_repeat).setOnClickListener(this);
		findViewById(R.id.alarm_layout_ringtone).setOnClickListener(this);

		setupMoreItems();

		new Handler().postDelayed(new ConfigInitRunnable(this), 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alarm_config, menu);
		return true;
	}

	public void onOkClicked(View v) {

		// Title and description are read from the fields only here, so typed text reaches the
		// alarm only on OK.
		TextView textAlarmTitle = findViewById(R.id.alarm_edittext_title);
		alarm.setTitle(textAlarmTitle.getText().toString());

		TextView textAlarmText = findViewById(R.id.alarm_edittext_text);
		alarm.setDescription(textAlarmText.getText().toString());

		if (!editing) {

			// A new alarm gets its id only at save time. If prepareAlarm rejects the alarm, the
			// error is logged and the screen stays open for changes.
			int newId = alarmStore.nextAlarmId(this);
			alarm.setId(newId);
			if (!alarmStore.prepareAlarm(this, alarm)) {
				Log.e("alarms", "when creating: alarm invalid");

				return;
			}

			alarmStore.addAlarm(this, alarm);

		} else {
			// An edit whose alarm never loaded is not saved; the screen simply stays open.
			if (!loaded)
				return;

			if (!alarmStore.prepareAlarm(this, alarm)) {
				Log.e("alarms", "when editing: alarm invalid");
				return;
			}

			alarmStore.updateAlarm(this, alarm);
		}

		// Only enabled alarms get the confirmation, which formats the alarm's effective time
		// rather than its raw trigger time.
		if (alarm.isEnabled()) {
			Resources res = this.getResources();
			String formatStr = "yyyy-MM-dd kk:mm";
			Toast.makeText(
					this,
					res.getString(R.string.alarm_toast_alarm_scheduled,
							DateFormat.format(formatStr, alarm.getEffectiveTime(this))),
					Toast.LENGTH_SHORT).show();
		}
		setResult(RESULT_OK);
		finish();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.alarm_action_about: {
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		}
		case R.id.alarm_action_exit: {
			this.finish();
			break;
		}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same as !editing || loaded. A new alarm is always redrawn, an edit only after setAlarm
		// has loaded it, so an unloaded placeholder never reaches the views.
		if ((editing && loaded) || !editing) {
			refreshViews();
		}
	}

	public void onSetRepeatClicked(View v) {
		// The dialog starts from the alarm's current days. With this activity as listener, it
		// delivers the choice to onDaysSelected.
		RepeatDaysDialog d = new RepeatDaysDialog();
		d.loadFromAlarm(alarm.getRepeatDays());
		d.setListener(this);
		d.show(getSupportFragmentManager(), "alarm_repeat");
	}

	public void onSetRingtoneClicked(View v) {
		Intent intent = new Intent();
		boolean successful = false;

		intent.setAction(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
				Uri.parse(alarm.getRingtone()));

		// Checked first because launching an intent that nothing handles would throw; with no
		// picker installed, the user only gets a toast.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		successful = list.size() > 0;
		if (successful) {
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this,
					"Error: cannot find ringtone picker app on your device!",
					Toast.LENGTH_LONG).show();
		}
	}

	public void onSetTimeClicked(View v) {
		TimePickerFragment tpFragment = new TimePickerFragment();
		tpFragment.setTriggerTime(alarm.getTriggerTime());
		tpFragment.show(getSupportFragmentManager(), "alarm_create");

	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		// Keeps today's date and the current millisecond, replacing only hour, minute and second.
		// For example, at 20:15 choosing 07:30 gives a time earlier today, which adjustTriggerTime
		// then receives.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		alarm.setTriggerTime(calendar.getTimeInMillis());

		alarm.adjustTriggerTime(this);

		updateTimeView();
	}

}
