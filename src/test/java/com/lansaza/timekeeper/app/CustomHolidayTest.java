/*
 * Tests the custom holiday screen under Robolectric. Days are added through an inline edit row in
 * CustomHolidayFragment's RecyclerView and saved as work or rest days. They are listed by date and
 * can be cancelled or deleted, and each saved change or delete is announced as a local
 * customHoliday broadcast. open() empties the custom_holiday table first, and row() lays the list
 * out so view holders exist. Database writes are awaited with TestSupport.until before the adapter
 * is read.
 */
package com.lansaza.timekeeper.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.TestSupport;
import com.lansaza.timekeeper.common.CustomHolidayData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Custom work and rest days are added, listed, cancelled and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CustomHolidayTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeDatabase();
    }

    /** The database file outlives a test: each starts with no custom holidays. */
    static CustomHolidayFragment open() {
        // Raw SQL through the open helper clears the table before the activity starts, so the
        // fragment's first load sees no rows.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("DELETE FROM custom_holiday");
        CustomHolidayActivity activity = Robolectric.buildActivity(CustomHolidayActivity.class).setup().get();
        return (CustomHolidayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.customHolidayFragment);
    }

    /**
     * Idles the main looper so posted adapter updates land, then lays the list out 4000 pixels
     * tall so every row used here is bound. findViewHolderForAdapterPosition returns null for a
     * position with no laid-out view.
     */
    static CustomHolidayFragment.HolidayViewHolder row(CustomHolidayFragment fragment, int position) {
        RecyclerView list = fragment.recyclerView;
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        return (CustomHolidayFragment.HolidayViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static void add(CustomHolidayFragment fragment) {
        fragment.requireView().findViewById(R.id.customButtonAdd).performClick();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void addWorkAndRestDaysCancelAndDelete() throws Exception {
        CustomHolidayFragment fragment = open();
        List<Intent> broadcasts = new ArrayList<>();
        // Collects every customHoliday broadcast so saves and deletes can be counted.
        LocalBroadcastManager.getInstance(fragment.requireContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("customHoliday"));
        // Waits until the view model has delivered its first list before any row is added.
        TestSupport.until(() -> fragment.viewModel.holidays.getValue() != null);

        add(fragment);
        CustomHolidayFragment.HolidayViewHolder edit = row(fragment, 0);
        // DatePicker months are 0-based, so 4 is May and this is 3 May 2031; the work button saves
        // the row.
        edit.datePicker.updateDate(2031, 4, 3);
        edit.workButton.performClick();
        TestSupport.until(() -> fragment.adapter.items.size() == 1);
        add(fragment);
        edit = row(fragment, 1);
        // Month 3 is April, so this is 30 April 2031, saved as a rest day.
        edit.datePicker.updateDate(2031, 3, 30);
        edit.restButton.performClick();
        TestSupport.until(() -> fragment.adapter.items.size() == 2);
        // One broadcast per saved day.
        assertEquals(2, broadcasts.size());

        // listed in date order with tag, date and notes
        CustomHolidayFragment.HolidayViewHolder first = row(fragment, 0);
        CustomHolidayFragment.HolidayViewHolder second = row(fragment, 1);
        assertEquals("Rest", text(first.tagText));
        assertEquals("2031-04-30", text(first.dateText));
        assertEquals("have a break", text(first.notesText));
        assertEquals("Work", text(second.tagText));
        assertEquals("2031-05-03", text(second.dateText));
        assertEquals("go to work", text(second.notesText));

        // cancel leaves the list as it was, with no broadcast
        add(fragment);
        // Add puts a fresh edit row at position 2; cancel takes it away again without a write.
        row(fragment, 2).cancelButton.performClick();
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals("2031-05-03", text(row(fragment, 1).dateText));
        assertEquals(2, broadcasts.size());

        // delete removes that one
        first.deleteButton.performClick();
        TestSupport.until(() -> fragment.adapter.items.size() == 1);
        assertEquals("Work", text(row(fragment, 0).tagText));
        assertEquals(1, AppDatabase.getInstance(fragment.requireContext()).holidayDao().findByType(1).size());
        // a delete is announced too, so the next chime is set again from the remaining days
        TestSupport.until(() -> broadcasts.size() == 3);
    }

    @Test
    public void editRowSitsAfterTheLastHoliday() throws Exception {
        // Three days, one day apart from the epoch, are written straight to the DAO rather than
        // through the screen, and the adapter is awaited to pick them up.
        CustomHolidayFragment fragment = open();
        for (int i = 0; i < 3; i++) {
            CustomHolidayData day = new CustomHolidayData();
            day.dateTime = i * 86_400_000L;
            day.type = 1;
            AppDatabase.getInstance(fragment.requireContext()).holidayDao().insert(day);
        }
        TestSupport.until(() -> fragment.adapter.items.size() == 3);
        List<String> changes = new ArrayList<>();
        // Registered after the load, so only the changes made by add and cancel are recorded, each
        // as sign, start and count.
        fragment.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("+" + start + "x" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changes.add("-" + start + "x" + count);
            }
        });
        // The listeners are called directly with a null view, so they must not use it.
        fragment.addClickListener.onClick(null);
        assertEquals(4, fragment.adapter.getItemCount());
        // The edit row takes position 3, after the last holiday, and carries the adapter's edit
        // view type.
        assertEquals(fragment.adapter.typeEdit, fragment.adapter.getItemViewType(3));
        assertEquals(3, row(fragment, 3).getAdapterPosition());
        fragment.adapter.cancelClickListener.onClick(null);
        assertEquals(3, fragment.adapter.getItemCount());
        // One insert at 3 and one removal at 3, rather than a full refresh.
        assertEquals("[+3x1, -3x1]", changes.toString());
    }
}
