/*
 * Drives the alarm tab end to end under Robolectric. MainActivity's menu starts AlarmEditActivity,
 * and the time, repeat days, title and snooze fields are filled through the real dialogs and
 * views. The saved alarm is then checked in the database, in the tab's RecyclerView and in the
 * shadowed AlarmManager. Next the same alarm is reopened by tapping its row, switched off and
 * saved; this must clear its system alarm and send a terminate broadcast. click() idles the main
 * looper to run work the screens post to it, and TestSupport.until awaits database-backed results.
 */
package com.lansaza.timekeeper.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.MainActivity;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.TestSupport;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

/** Add and edit alarms from the alarm tab. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /**
     * Idles the main looper after the click, so whatever the click posted, such as a dialog or a
     * save, has run before the next step.
     */
    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets text without idling the looper; the edit screen picks the value up when OK is clicked.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addValidateListScheduleThenDisable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "confirm_launch_permission", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching tabs first makes the tab's fragment findable by the same tag; its list is the
        // one later checked for the saved row.
        main.tabHost.setCurrentTabByTag("alarm");
        AlarmFragment tab = (AlarmFragment) main.getSupportFragmentManager().findFragmentByTag("alarm");
        RecyclerView list = tab.requireView().findViewById(R.id.alarmList);

        // the menu of the main screen comes from the tab: "add" opens the edit screen
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.alarm_action_add));
        // Robolectric records started activities but does not launch them, so the recorded intent
        // is fed into a new AlarmEditActivity by hand.
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        AlarmEditActivity edit = Robolectric.buildActivity(AlarmEditActivity.class, add).setup().get();

        click(edit, R.id.alarm_layout_triggertime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 06:45 and confirms with the positive button, which hands the time to the edit
        // screen.
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(edit, R.id.alarm_layout_repeat);
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView dayList = days.getListView();
        // Positions 0 to 4 tick Monday to Friday, which is stored as 0,1,2,3,4.
        for (int day = 0; day < 5; day++) {
            dayList.performItemClick(null, day, day);
        }
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the dialog's result reaches the repeat text view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Monday to Friday", ((TextView) edit.findViewById(R.id.alarm_create_repeat)).getText().toString());
        type(edit, R.id.alarm_edittext_title, "Work");

        // out-of-range snooze settings: an error, the screen stays open
        type(edit, R.id.alarm_edit_lazycount, "100");
        click(edit, R.id.alarm_button_ok);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("0-99"));
        type(edit, R.id.alarm_edit_lazycount, "3");
        type(edit, R.id.alarm_edit_lazytime, "0");
        click(edit, R.id.alarm_button_ok);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1-240"));
        assertFalse(edit.isFinishing());

        type(edit, R.id.alarm_edit_lazytime, "10");
        click(edit, R.id.alarm_button_ok);
        // Valid values finish the screen. The list only changes after the save completes, so it is
        // waited for.
        assertTrue(edit.isFinishing());
        TestSupport.until(() -> list.getAdapter().getItemCount() == 1);

        AlarmConfig stored = AppDatabase.getInstance(app).alarmDao().getAll().get(0);
        assertEquals("0,1,2,3,4", stored.repeat);
        assertEquals(3, stored.lazyCount);
        // The screen never set a duration, so 1 is what it saves by default.
        assertEquals(1, stored.duration);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(stored.triggerTime);
        assertEquals(6, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, next.get(Calendar.MINUTE));
        int weekday = next.get(Calendar.DAY_OF_WEEK);
        assertTrue(weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY);
        // The next weekday at 06:45 is at most three days away. For example, a Friday after 06:45
        // runs to Monday at 06:45, just under 72 hours; the extra minute covers time passing
        // during the test.
        assertTrue(stored.triggerTime - System.currentTimeMillis() <= 3 * 24 * 3600_000L + 60_000);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(stored.triggerTime, alarms.peekNextScheduledAlarm().triggerAtTime);
        // The system alarm's PendingIntent names the alarm by its row id.
        assertEquals((int) stored.id, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("alarmId", 0));

        // The RecyclerView has no child views until it is measured and laid out; 720 by 1280 is
        // room enough for the one row.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        View row = list.getChildAt(0);
        assertEquals("06:45", ((TextView) row.findViewById(R.id.alarmItemTime)).getText().toString());
        assertEquals("Monday to Friday", ((TextView) row.findViewById(R.id.alarmItemRepeat)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.alarmItemEnabled)).isChecked());

        // tap the row: the edit screen loads it; switched off and saved, its system alarm is gone
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(open.getBooleanExtra("alarm.edit", false));
        // OK before the alarm has loaded saves nothing, so the screen stays open
        CountDownLatch loading = new CountDownLatch(1);
        TaskExecutor.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException ignored) {
            }
        });
        edit = Robolectric.buildActivity(AlarmEditActivity.class, open).setup().get();
        type(edit, R.id.alarm_edit_lazycount, "3");
        type(edit, R.id.alarm_edit_lazytime, "10");
        click(edit, R.id.alarm_button_ok);
        // Read before countDown and asserted after it, so a failing assert never leaves the
        // blocking task waiting.
        boolean closed = edit.isFinishing();
        loading.countDown();
        assertFalse(closed);
        EditText title = edit.findViewById(R.id.alarm_edittext_title);
        // The stored title appears once loading is done; only then is the enable box toggled off
        // and saved.
        TestSupport.until(() -> title.getText().toString().equals("Work"));
        click(edit, R.id.alarm_checkbox_enable);
        click(edit, R.id.alarm_button_ok);
        // The adapter item reflects the save first; the list is then laid out again so the redrawn
        // check box can be read.
        TestSupport.until(() -> !tab.adapter.items.get(0).enabled);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.alarmItemEnabled)).isChecked());
        assertFalse(AppDatabase.getInstance(app).alarmDao().getAlarm(stored.id).enabled);
        // Disabling the alarm sends the terminate broadcast and leaves no system alarm scheduled.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.lansaza.timekeeper.alarm_terminate".equals(i.getAction())));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
