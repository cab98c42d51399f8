/*
 * Loads the stored chime settings once and puts each into a text view: the on/off flags as fixed
 * strings, the enabled hours collapsed into runs, and the repeat rule's own description. The up
 * arrow closes the screen.
 */
package com.lansaza.timekeeper;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bravanor.chime.ChimeSettings;

/**
 * The "Overview" screen of the legacy chime settings: on/off, half-hour, the chiming hours and the
 * repeat days, as stored.
 */
public class OverviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);
        setTitle(R.string.overview_title);
        ChimeSettings settings = new ChimeSettings();
        settings.loadSettings(this);
        ((TextView) findViewById(R.id.overview_enabled)).setText(settings.isEnabled() ? R.string.overview_on : R.string.overview_off);
        ((TextView) findViewById(R.id.overview_halfhour)).setText(settings.isHalfHour() ? R.string.overview_on : R.string.overview_off);
        // runs of enabled hours, e.g. "07:00–19:00, 22:00"
        StringBuilder hours = new StringBuilder();
        for (int hour = 0; hour < 24; hour++) {
            // An hour opens a run only when it is enabled and the hour before is not (hour 0 has
            // no hour before), so each run is written once.
            if (settings.isHourEnabled(hour) && (hour == 0 || !settings.isHourEnabled(hour - 1))) {
                int last = hour;
                // Extends the run while the next hour is on, stopping at 23. For example, hours 7
                // through 19 enabled give hour=7, last=19 and the text "07:00–19:00". Runs do not
                // wrap past midnight, so hours 23 and 0 print as two entries.
                while (last < 23 && settings.isHourEnabled(last + 1)) {
                    last++;
                }
                hours.append(hours.length() > 0 ? ", " : "").append(String.format("%02d:00", hour));
                // A lone hour such as 22 has last equal to hour, so it gets no dash and prints as
                // "22:00".
                if (last > hour) {
                    hours.append(String.format("–%02d:00", last));
                }
            }
        }
        ((TextView) findViewById(R.id.overview_hours)).setText(hours.length() > 0 ? hours : getString(R.string.overview_none));
        ((TextView) findViewById(R.id.overview_days)).setText(settings.getRepeat().getRepeatDescription(this));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
