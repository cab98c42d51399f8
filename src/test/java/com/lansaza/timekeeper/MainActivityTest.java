/*
 * Robolectric tests of the main screen. The first test runs a first start: it accepts the consent
 * dialog, which stores "1" under confirm_launch_permission, then checks the five tabs, the
 * reminder area, the incoming history fragment, and the notification state shown on a diagnostics
 * page. It ends by checking that the selected tab survives recreation. The second test stores the
 * consent value up front, sends an alarm-begin broadcast and a chime-begin broadcast through
 * BroadcastHelper, and waits for the history list to show both rows, newest trigger first.
 */
package com.lansaza.timekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaza.timekeeper.incoming.EventHistoryFragment;
import com.lansaza.timekeeper.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void startShowsConsentTabsReminderAndHistory() throws Exception {
        // setup() takes the activity through create, start and resume, so the consent dialog is
        // already showing when it is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper; idling runs them before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", PreferenceUtils.getString(activity, "confirm_launch_permission", ""));

        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // Index 3 is the fourth tab of five, whose title view reads "Alarms".
        assertEquals("Alarms", ((TextView) tabs.getTabWidget().getChildTabViewAt(3)
                .findViewById(R.id.activity_main_tabwidget_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainFreeRemindArea).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("incoming") instanceof EventHistoryFragment);

        // the start makes both notification channels: the diagnostics page shows notifications on
        Intent diagnose = new Intent().putExtra("com.lansaza.timekeeper.singleFragmentId", 4);
        // Id 4 opens the diagnostics page in a separate activity, so its view is looked up from
        // that activity's content root.
        View page = Robolectric.buildActivity(SingleFragmentActivity.class, diagnose).setup().get().findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, page.findViewById(R.id.diagnoseNotificationDone).getVisibility());

        tabs.setCurrentTabByTag("alarm");
        controller.recreate();
        // recreate replaces the activity, so controller.get() returns the new instance, whose
        // tabHost must have restored the "alarm" tag.
        assertEquals("alarm", controller.get().tabHost.getCurrentTabTag());
        // accepted: stopping no longer ends the process
        controller.pause().stop().destroy();
    }

    @Test
    public void beginBroadcastsAreListedNewestFirst() throws Exception {
        // Stores the same value that accepting the consent writes, so this start behaves as it
        // does after consent.
        PreferenceUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), "confirm_launch_permission", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent alarm = new Intent("alarmPlay.begin");
        alarm.putExtra("alarmId", "3");
        alarm.putExtra("alarmTtitle", "Wake up");
        alarm.putExtra("triggerTime", 1_700_000_000_000L);
        BroadcastHelper.send(activity, alarm);
        Intent chime = new Intent("chimePlay.chimeBegin");
        chime.putExtra("chimeId", "5");
        chime.putExtra("chimeTitle", "Hourly");
        // The chime triggers 600_000 ms, that is 10 minutes, after the alarm's 1_700_000_000_000,
        // so the chime is the newer event and must be listed first.
        chime.putExtra("chimeTrigger", 1_700_000_600_000L);
        BroadcastHelper.send(activity, chime);

        RecyclerView list = activity.findViewById(R.id.incomingHistoryList);
        // History rows arrive through background work. until drains TaskExecutor and the main
        // looper up to 200 times, 20 ms apart, before giving up.
        TestSupport.until(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(0, 0);
        // RecyclerView only creates child views after measure and layout, and getChildAt below
        // needs those rows to exist.
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Chime: Hourly", ((TextView) list.getChildAt(0).findViewById(R.id.incomingHistoryType)).getText().toString());
        assertEquals("Alarm: Wake up", ((TextView) list.getChildAt(1).findViewById(R.id.incomingHistoryType)).getText().toString());
        // DateFormat.format uses the default time zone, so the expected text is computed the same
        // way instead of being written out.
        assertEquals(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", 1_700_000_600_000L).toString(),
                ((TextView) list.getChildAt(0).findViewById(R.id.incomingHistoryTime)).getText().toString());
    }
}
