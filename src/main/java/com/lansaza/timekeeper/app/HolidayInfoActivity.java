/*
 * Lists the current year's holidays from HolidayManager, each with its date span, day count and
 * any weekend workdays. onCreate builds the list only when the manager reports data for the
 * current year, and otherwise shows a toast. showHolidayList turns each HolidayInfo into a string
 * map that a SimpleAdapter binds to the row layout. The refresh menu item asks the manager to sync
 * and rebuilds the list from its callback.
 */
package com.lansaza.timekeeper.app;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.common.android.utils.AppUtils;
import com.bravanor.core.HolidayManager;
import com.bravanor.core.model.HolidayInfo;
import com.bravanor.core.model.WorkdayRange;
import com.bravanor.core.util.DateUtils;
import com.lansaza.timekeeper.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HolidayInfoActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_holiday_info);
		HolidayManager holidayManager = HolidayManager.getInstance();
		// Without data for the current year, the list view and year label are left as the layout
		// defines them.
		if (holidayManager.hasData(this, DateUtils.getCurrentYear())) {
			showHolidayList();
		} else {
			AppUtils.showToast(this, "no data");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Start of the loop below; 0 includes every holiday returned.
	 */
	public static final int initialIndex = 0;

	public final void showHolidayList() {
		List<HolidayInfo> holidayInfoList = HolidayManager.getInstance().getHolidays(this, DateUtils.getCurrentYear());

		List<Map<String, String>> listItems = new ArrayList<>();

		for (int i = initialIndex; i < holidayInfoList.size(); i++) {
			HolidayInfo holidayInfo = holidayInfoList.get(i);

			Map<String, String> map = new TreeMap<>();

			map.put("name", holidayInfo.name);

			Date startDate = holidayInfo.startDate;
			Date endDate = holidayInfo.endDate;

			// The +1 counts both end dates, so a span whose daysBetween result is 6 is shown as 7
			// days.
			String holidays = getString(R.string.activity_holiday_describe, DateFormat.format("M月d日", startDate), DateFormat.format("M月d日", endDate), DateUtils.daysBetween(endDate, startDate) + 1);
			map.put("holidays", holidays);

			StringBuilder workdays = new StringBuilder();
			List<WorkdayRange> weekendWorkDays = holidayInfo.weekendWorkDays;
			if (weekendWorkDays != null) {
				for (WorkdayRange range : weekendWorkDays) {
					// Skipped ranges are left out; each kept range ends with a newline, including
					// the last.
					if (!range.isSkipped()) {
						workdays.append(getString(R.string.activity_holiday_weekend_work, DateFormat.format("MM月dd日(EEEEEE)", range.getStartDate()), DateFormat.format("MM月dd日(EEEEEE)", range.getEndDate())));
						workdays.append("\n");
					}
				}
				if (workdays.length() > 0) {

				}
			}
			// Stays an empty string when weekendWorkDays is null or every range is skipped.
			map.put("workdays", workdays.toString());

			listItems.add(map);
		}

		// Keys and view ids pair by position: name, holidays and workdays fill the three row text
		// views in that order.
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				this,
				listItems,
				R.layout.listitem_holiday_info,
				new String[]{"name", "holidays", "workdays"},
				new int[]{R.id.holiday_info_listitem_name, R.id.holiday_info_listitem_holidays, R.id.holiday_info_listitem_workdays}
		);
		ListView holidayListView = findViewById(R.id.holiday_info_listview);
		holidayListView.setAdapter(simpleAdapter);
		TextView holiday_info_year = findViewById(R.id.holiday_info_year);
		// Shows the same year the list was loaded for.
		holiday_info_year.setText(String.valueOf(DateUtils.getCurrentYear()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.app_holiday_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow enabled in onCreate closes this screen.
				finish();
				return true;
			case R.id.action_holidayinfo_refresh:
				// The list is rebuilt in onSync whatever the error value is; the toast tells a
				// completed sync from a failed one.
				HolidayManager.getInstance().refresh(HolidayInfoActivity.this, new HolidayManager.OnSyncListener() {
					@Override
					public void onSync(String error) {
						showHolidayList();
						Toast.makeText(getApplicationContext(), error == null ? "节假日信息已同步!" : "节假日信息同步失败:" + error, Toast.LENGTH_SHORT).show();
					}
				});
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
