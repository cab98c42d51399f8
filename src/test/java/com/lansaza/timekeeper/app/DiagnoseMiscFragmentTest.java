package com.lansaza.timekeeper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Date;

/**
 * Checks DiagnoseMiscFragment, hosted in a plain AppCompatActivity, for notifications, app standby
 * and battery saver. For each it checks the status text, whether the fix button shows, and which
 * settings intent the button starts. Platform state is changed through Robolectric shadows and the
 * appstandby_statics preference. show() then pauses and resumes the activity so the fragment reads
 * everything again. For app standby, ignored battery optimization wins over today's stored record,
 * and today's record over the platform's current bucket. Recent bucket-change events win over
 * records from earlier days.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseMiscFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until the first show(); later calls reuse the same activity and root.
     */
    private ActivityController<AppCompatActivity> controller;
    private View root;

    /** Opens the page in a plain activity, or resumes it so it reads every state again. */
    private void show() {
        // A second call pauses and resumes rather than adding another fragment, so root keeps
        // pointing at the same views.
        if (controller != null) {
            controller.pause().resume();
            return;
        }
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        DiagnoseMiscFragment fragment = new DiagnoseMiscFragment();
        // commitNow adds the fragment at once, so its view exists on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.requireView();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Today plus offset days as yyyy-MM-dd in local time, the key format of the appstandby_statics
     * records; negative offsets give earlier days.
     */
    private static CharSequence day(int offset) {
        return DateFormat.format("yyyy-MM-dd", new Date(new Date().getTime() + offset * 86400000L));
    }

    private Intent click(int id) {
        root.findViewById(id).performClick();
        // Returns the next started intent the shadow recorded, or null if the click started
        // nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void notificationStateAndSettings() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        show();
        // With neither channel created, the button is shown and opens the channel settings for
        // alarming first.
        assertFalse(shown(R.id.diagnoseNotificationDone));
        assertTrue(shown(R.id.button));
        Intent settings = click(R.id.button);
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("alarming", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        // Once alarming exists the button points at chime. Once both exist, the done mark shows
        // and the button hides, even with chime at low importance.
        nm.createNotificationChannel(new NotificationChannel("alarming", "Alarm", NotificationManager.IMPORTANCE_HIGH));
        show();
        assertEquals("chime", click(R.id.button).getStringExtra(Settings.EXTRA_CHANNEL_ID));
        nm.createNotificationChannel(new NotificationChannel("chime", "Chime", NotificationManager.IMPORTANCE_LOW));
        show();
        assertTrue(shown(R.id.diagnoseNotificationDone));
        assertFalse(shown(R.id.button));

        // Notifications switched off for the whole app take over: the button opens the app's
        // notification settings instead of a channel's.
        shadowOf(nm).setNotificationsEnabled(false);
        show();
        assertTrue(shown(R.id.button));
        settings = click(R.id.button);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void appStandbyFromRecordsOrPlatformBucket() {
        // With no stored records the platform's current bucket decides, and active reads as good.
        // The button asks to ignore battery optimizations for this package.
        shadowOf(app.getSystemService(UsageStatsManager.class)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_ACTIVE);
        show();
        assertEquals(app.getString(R.string.diagnose_misc_appstandby_status_good), text(R.id.diagnoseAppstandbyStats));
        assertTrue(shown(R.id.diagnoseAppstandbyBtn));
        Intent ignore = click(R.id.diagnoseAppstandbyBtn);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ignore.getAction());
        assertEquals("package:" + app.getPackageName(), ignore.getDataString());

        // what the chime receiver recorded today wins over the platform's bucket
        PreferenceUtils.putString(app, "appstandby_statics", "{\"" + day(0) + "\":{\"10\":1,\"30\":5}}");
        show();
        assertEquals(app.getString(R.string.diagnose_misc_appstandby_status_limited), text(R.id.diagnoseAppstandbyStats));

        // Once battery optimizations are ignored the status is excellent despite today's record,
        // and the button is hidden.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        show();
        assertEquals(app.getString(R.string.diagnose_misc_appstandby_status_excellent), text(R.id.diagnoseAppstandbyStats));
        assertFalse(shown(R.id.diagnoseAppstandbyBtn));
    }

    @Test
    public void bucketChoice() {
        // no record today: the nearest earlier day decides, later days are no candidates
        String json = "{\"%s\":{\"20\":3,\"40\":1},\"%s\":{\"40\":9},\"%s\":{\"45\":9}}";
        // Filled with day(-1), day(-3) and day(1), so yesterday's record is the one read and
        // tomorrow's is skipped.
        PreferenceUtils.putString(app, "appstandby_statics", String.format(json, day(-1), day(-3), day(1)));
        show();
        assertEquals(app.getString(R.string.diagnose_misc_appstandby_status_mildlimit), text(R.id.diagnoseAppstandbyStats));

        // the bucket held longest in the last three days' usage events comes first
        long hour = 3600000L, now = System.currentTimeMillis();
        // Timestamps are now minus 5, 4 and 1 hours (5 - i * i). Active runs from 5 to 4 hours
        // ago, rare from 4 to 1 hour ago, then active again up to now. Rare's 3 hours beat
        // active's 2, so the status turns strongly limited despite yesterday's record.
        int[] buckets = {UsageStatsManager.STANDBY_BUCKET_ACTIVE, UsageStatsManager.STANDBY_BUCKET_RARE, UsageStatsManager.STANDBY_BUCKET_ACTIVE}; // active 1 h, rare 3 h
        for (int i = 0; i < 3; i++) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                    .setEventType(UsageEvents.Event.STANDBY_BUCKET_CHANGED).setPackage(app.getPackageName())
                    .setTimeStamp(now - (5 - i * i) * hour).setAppStandbyBucket(buckets[i]).build());
        }
        show();
        assertEquals(app.getString(R.string.diagnose_misc_appstandby_status_strong_limited), text(R.id.diagnoseAppstandbyStats));
    }

    @Test
    public void bucketHeldSinceTheLastChangeCountsUpToNow() {
        long hour = 3600000L, now = System.currentTimeMillis();
        // Events sit at 5 and 4 hours ago: rare for 1 hour, then active for the 4 hours up to now.
        // Active wins and the status is good; if the open span were not counted, rare would be the
        // only bucket with time.
        int[] buckets = {UsageStatsManager.STANDBY_BUCKET_RARE, UsageStatsManager.STANDBY_BUCKET_ACTIVE}; // rare 1 h, then active for the last 4 h
        for (int i = 0; i < 2; i++) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                    .setEventType(UsageEvents.Event.STANDBY_BUCKET_CHANGED).setPackage(app.getPackageName())
                    .setTimeStamp(now - (5 - i) * hour).setAppStandbyBucket(buckets[i]).build());
        }
        show();
        assertEquals(app.getString(R.string.diagnose_misc_appstandby_status_good), text(R.id.diagnoseAppstandbyStats));
    }

    @Test
    public void batterySaverBranches() {
        show();
        // With power save off and no vendor switch, the plain description shows and the button is
        // hidden.
        assertEquals(app.getString(R.string.diagnose_misc_batterysaver_simple), text(R.id.diagnoseBatterySaverDesc));
        assertFalse(shown(R.id.diagnoseBatterySaverBtn));

        // System battery saver on: the description asks to turn it off and the button opens the
        // battery saver settings.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        show();
        assertEquals(app.getString(R.string.diagnose_misc_batterysaver_turnoff), text(R.id.diagnoseBatterySaverDesc));
        assertTrue(shown(R.id.diagnoseBatterySaverBtn));
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, click(R.id.diagnoseBatterySaverBtn).getAction());
        // Switched back off, so below only the vendor setting decides.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(false);

        // a vendor's own switch: on, then off
        ShadowBuild.setManufacturer("Xiaomi");
        Settings.System.putInt(app.getContentResolver(), "POWER_SAVE_MODE_OPEN", 1);
        show();
        assertEquals(app.getString(R.string.diagnose_misc_batterysaver_turnoff), text(R.id.diagnoseBatterySaverDesc));
        assertEquals("com.android.settings.Settings$PowerUsageSummaryActivity",
                click(R.id.diagnoseBatterySaverBtn).getComponent().getClassName());
        // With activity checks on, Robolectric fails starts that no installed activity matches.
        // The same click then ends in the manual toast instead.
        shadowOf(app).checkActivities(true);
        click(R.id.diagnoseBatterySaverBtn);
        assertEquals(app.getString(R.string.diagnose_misc_batterysaver_manual), ShadowToast.getTextOfLatestToast());
        // With the vendor setting back at 0, the plain description returns.
        Settings.System.putInt(app.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0);
        show();
        assertEquals(app.getString(R.string.diagnose_misc_batterysaver_simple), text(R.id.diagnoseBatterySaverDesc));

        // A sticky battery-changed broadcast with EXTRA_BATTERY_LOW set is read on resume as low
        // battery, which shows its own text and the button.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_BATTERY_LOW, true));
        show();
        assertEquals(app.getString(R.string.diagnose_misc_batterysaver_batterylow), text(R.id.diagnoseBatterySaverDesc));
        assertTrue(shown(R.id.diagnoseBatterySaverBtn));
    }
}
