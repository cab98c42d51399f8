/*
 * Lists every stored alarm and lets the user toggle, create, edit and delete them. onCreate builds
 * a SimpleCursorAdapter with this activity as its ViewBinder, then reloadAlarms starts an
 * AlarmQueryTask and shows a progress dialog. onCursorLoaded swaps in the new cursor, dismisses
 * the dialog and binds the click and context-menu listeners. Checkbox changes go straight to
 * AlarmScheduler, while creating and editing go through AlarmConfigActivity, whose RESULT_OK
 * triggers another reload. initAdapter must run before reloadAlarms because it creates the adapter
 * and the dialog that the reload uses.
 */
package com.bravanor.alarm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaza.timekeeper.AboutActivity;
import com.lansaza.timekeeper.R;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;

public class AlarmsActivity extends FragmentActivity implements SimpleCursorAdapter.ViewBinder,
View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, CursorCallback {
	/**
	 * Created once in initAdapter with no cursor. Each reload replaces its cursor, and getIdAt
	 * reads rows from whichever cursor it holds at the time.
	 */
	private SimpleCursorAdapter adapter;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarms);
		
		initAdapter();
		reloadAlarms();
		
		// A no-argument Handler binds to the calling thread's looper, here the main thread, so
		// RefreshAlarmsRunnable runs there 1500 ms later.
		Handler handler = new Handler();
		RefreshAlarmsRunnable refreshAlarmsRunnable = new RefreshAlarmsRunnable(this);	
		handler.postDelayed(refreshAlarmsRunnable, 1500);
	}

	private void initAdapter() {
		// Only these three columns are bound to views. The cursor must still carry _id for getIdAt
		// and the checkbox tag, which CursorAdapter requires anyway.
		String[] columnsToFetch = { AlarmDatabaseHelper.COL_ENABLED,
				AlarmDatabaseHelper.COL_TRIGGER_AT,
				AlarmDatabaseHelper.COL_MON };
		int[] viewsToInsert = { R.id.alarms_listitem_enable,
				R.id.alarms_listitem_triggertime, R.id.alarms_listitem_repeat };
		adapter = new SimpleCursorAdapter(this, R.layout.alarm_list_item,
				null, columnsToFetch, viewsToInsert,
				0);
		// Every bound view goes through setViewValue, which always returns true, so the adapter's
		// default text binding never runs.
		adapter.setViewBinder(this);
		ListView alarmList = this
				.findViewById(R.id.main_listview_alarms);		
		alarmList.setAdapter(adapter);
		
		// While the adapter has no rows, including before the first cursor arrives, the list shows
		// this view instead.
		alarmList.setEmptyView(findViewById(R.id.main_listview_emptyview));
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle(R.string.alarm_dialog_please_wait);
		progressDialog.setMessage(getString(R.string.alarm_dialog_loading_alarm));
	}

	final void reloadAlarms() {
		AlarmQueryTask task = new AlarmQueryTask(this);
		task.execute(this);
		progressDialog.show();
	}

	@Override
	public void onCursorLoaded(Cursor c) {
		if (adapter != null)
		{
			// The old cursor is taken before the new one is handed over and is closed only
			// afterwards, and only if it is still open.
			Cursor old = adapter.getCursor();
			adapter.swapCursor(c);
			if (old != null && !old.isClosed())
				old.close();
		}
		progressDialog.dismiss();
		// Listeners are bound only after data has loaded, so clicks and context menus cannot reach
		// getIdAt before the adapter has a cursor. Later loads just replace the same listeners.
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter.getCursor() != null)
			adapter.getCursor().close();
	}

	private void bindListeners() {
		ListView alarmList = this
				.findViewById(R.id.main_listview_alarms);
		alarmList.setOnItemClickListener(this);
		registerForContextMenu(alarmList);
		findViewById(R.id.main_btn_alarm).setOnClickListener(this);
		findViewById(R.id.alarms_btn_back).setOnClickListener(new FinishClickListener(this));		
	}
	
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		CheckBox enableCheckbox;
		TextView trigger;
		TextView repeatButton;
		// The switch chooses by view id, and the column-name check keeps any other column from
		// writing into that view. Every path returns true.
		String columnName = cursor.getColumnName(columnIndex);
		switch (view.getId()) {
		case R.id.alarms_listitem_enable:
			if (columnName.equals(AlarmDatabaseHelper.COL_ENABLED)) {
				enableCheckbox = (CheckBox) view;

				// Any nonzero value counts as enabled, which matches how AlarmDatabaseHelper reads
				// the column.
				int enabled = cursor.getInt(columnIndex);
				// A recycled row still carries the previous alarm's listener and tag.
				enableCheckbox.setOnCheckedChangeListener(null);
				if (enabled == 0)
					enableCheckbox.setChecked(false);
				else
					enableCheckbox.setChecked(true);
				enableCheckbox.setOnCheckedChangeListener(this);
				// The row's _id is stored as an Integer tag, which onCheckedChanged casts back to
				// find the alarm.
				enableCheckbox.setTag(cursor.getInt(cursor
						.getColumnIndex(AlarmDatabaseHelper.COL_ID)));
			}
			return true;

		case R.id.alarms_listitem_triggertime:
			if (columnName.equals(AlarmDatabaseHelper.COL_TRIGGER_AT)) {
				trigger = (TextView) view;

				long trigger_time = cursor.getLong(columnIndex);
				String dateTime;
				// Follows the device's 12/24-hour setting. For example, 19:05 shows as "19 : 05"
				// in 24-hour mode and as "PM 07 : 05" otherwise.
				if (DateFormat.is24HourFormat(this)) {
					dateTime = DateFormat.format("kk : mm", trigger_time)
							.toString();
				} else {
					dateTime = DateFormat.format("a hh : mm", trigger_time)
							.toString();
				}
				trigger.setText(dateTime);
			}
			return true;

		case R.id.alarms_listitem_repeat:
			// The repeat text is bound through the monday column, but RepeatSettings reads the
			// whole row, so the other day columns must be in the cursor too.
			if (columnName.equals(AlarmDatabaseHelper.COL_MON)) {
				repeatButton = (TextView) view;
				RepeatSettings repeatSetting = new RepeatSettings();
				repeatSetting.loadFromCursor(cursor);
				String repeatDescription = repeatSetting
						.getRepeatDescription(this);
				repeatButton.setText(repeatDescription);
			}
			return true;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the create request (0) and the edit request (1) reload the list only on RESULT_OK.
		// Any other result leaves the list as it is.
		if (resultCode == RESULT_OK) {
			reloadAlarms();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton enableBox, boolean checked) {
		if (enableBox != null) {
			int alarmId = (Integer) enableBox.getTag();
			AlarmScheduler scheduler = new AlarmScheduler();
			Alarm alarm = scheduler.getAlarm(this, alarmId);
			if (alarm != null) {
				// Enabling a one-shot alarm first moves its stored time to the next future
				// occurrence of the same hour and minute. updateAlarm then writes the row and
				// schedules or cancels the alarm.
				if (!alarm.isRepeating() && checked) {
					alarm.adjustTriggerTime(this);
				}
				alarm.setEnabled(checked);
				scheduler.updateAlarm(this, alarm);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_btn_alarm:
			Intent intent = new Intent(this, AlarmConfigActivity.class);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		// 编辑
		case R.id.alarm_menuitem_edit:
			editAlarm(getIdAt(menuInfo.position));
			handled = true;
			break;
		// 删除
		case R.id.alarm_menuitem_delete:
			// Deletion is handed to AlarmToggleTask with the alarm id. This activity does not
			// reload the list here.
			deleteAlarm(getIdAt(menuInfo.position));
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

	private void deleteAlarm(int id) {
		AlarmToggleTask task = new AlarmToggleTask(this, id);
		task.execute();
	}

	@Override
	public void onCreateContextMenu(
			ContextMenu menu,
			View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.alarm_context_menu, menu);
	}

	/**
	 * Moves the adapter's shared cursor to the list position and reads _id there. The position
	 * must lie within the cursor's rows.
	 */
	private int getIdAt(int position) {
		int id;
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		id = cursor.getInt(cursor
				.getColumnIndex(AlarmDatabaseHelper.COL_ID));
		return id;
	}

	private void editAlarm(int id) {
		Intent i = new Intent(getApplicationContext(),
				AlarmConfigActivity.class);
		// The edit flag and the id tell AlarmConfigActivity which alarm to load. Request code 1
		// marks edits, and 0 marks new alarms.
		i.putExtra(AlarmsActivity.EDIT_EXTRA, true);
		i.putExtra(AlarmsActivity.EXTRA_ALARM_ID, id);
		startActivityForResult(i, 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alarm_config, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.alarm_action_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.alarm_action_exit:
			this.finish();
			break;
		default:
			break;
		}
		// The superclass result is returned even for the two items handled above.
		return super.onOptionsItemSelected(item);
	}

	public static final String EXTRA_ALARM_ID = "com.bravanor.alarm.id";
	public static final String EDIT_EXTRA = "com.bravanor.alarm.edit";

	@Override
	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		// Only clicks from the alarm list open the editor, for that row's alarm.
		if (parent.getId() == R.id.main_listview_alarms) {
			editAlarm(getIdAt(position));
		}
	}

	/**
	 * Initialises AdManager with the key and pass from string resources, then appends a 320x50
	 * banner to main_layout_youmi. The content view must already be set so that this layout can be
	 * found.
	 */
	final void initAds() {
		Resources res = getResources();
		AdManager.getInstance(this).init(res.getString(R.string.app_youmi_key),
				res.getString(R.string.app_youmi_pass), false);
		AdView adView = new AdView(this, AdSize.SIZE_320x50);
		LinearLayout items = this
				.findViewById(R.id.main_layout_youmi);
		items.addView(adView);
	}
}
