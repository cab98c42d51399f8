/*
 * Robolectric tests for the hourly chime. They cover the settings screen and its popups, the
 * next-chime search in WakeupReceiver, the wakeup broadcast that starts ChimePlayService to speak
 * the time in the default voice, how ChimeVoicePlayer ends on bad clips, errors and stop, a
 * voice-pack download from a local HTTP server, and the overview screen. Each test sets the local
 * time by choosing a default zone in which the current instant shows the wanted hour and minute;
 * the zone is put back afterwards. Expected chime times are compared as whole local minutes with
 * the next alarm held by the shadow AlarmManager.
 */
package com.bravanor.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansaza.timekeeper.OverviewActivity;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.util.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class LegacyChimeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The real default zone, taken before any test changes it and put back in restoreZone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void runTasksInline() {
        // ShadowAlarmManager keeps the zone it first sees and sets it back after each test: let it see the real one
        shadowOf(app.getSystemService(AlarmManager.class));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // Clears the file-descriptor transform and media settings that a test installs on
        // DataSource.
        DataSource.reset();
    }

    /** The local clock reads hour:minute now: the same instant in a zone chosen for it. */
    private static void clockAt(int hour, int minute) {
        long day = 86_400_000L;
        // The offset is the wanted time of day minus the current UTC time of day, wrapped into 0
        // to one day. For example, wanting 10:20 (37,200,000 ms) at 08:00 UTC (28,800,000 ms)
        // gives 8,400,000 ms, a zone of +2:20.
        long offset = Math.floorMod((hour * 60 + minute) * 60_000L - System.currentTimeMillis() % day, day);
        // Offsets over half a day become negative, keeping the zone within ±12 hours; for example,
        // 22 hours ahead becomes 2 hours behind.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    /** Local minute of days ahead at hour:minute. */
    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // Minutes since the epoch. Dividing drops the seconds and milliseconds the calendar still
        // holds, so it compares exactly with alarm().
        return c.getTimeInMillis() / 60_000;
    }

    /** Minute of the chime alarm the system holds; it is for WakeupReceiver. */
    private long alarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // Also checks that the pending alarm is aimed at WakeupReceiver and wakes the device.
        assertEquals(WakeupReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        return alarm.triggerAtTime / 60_000;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T click(View root, int id) {
        T view = root.findViewById(id);
        view.performClick();
        idle();
        return view;
    }

    private ChimeSettingsActivity openSettings() {
        ChimeSettingsActivity screen = Robolectric.buildActivity(ChimeSettingsActivity.class).setup().get();
        idle();
        return screen;
    }

    private static AlertDialog openDays(ChimeSettingsActivity screen) {
        click(screen.findViewById(R.id.settingRoot), R.id.settings_textview_dayofweek);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Repeat-dialog index of today (0 = Monday). */
    private static int today() {
        // Calendar numbers Sunday 1 to Saturday 7; adding 5 modulo 7 maps Monday (2) to 0 and
        // Sunday (1) to 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    @Test
    public void settingsScreenArmsTheChimeAndStoresEveryChange() {
        // At 10:20, enabling the chime arms 11:00; turning half hours on then makes 10:30 the next
        // slot.
        clockAt(10, 20);
        ChimeSettingsActivity screen = openSettings();
        View root = screen.findViewById(R.id.settingRoot);
        click(root, R.id.checkServiceEnable);
        assertEquals(at(0, 11, 0), alarm());
        click(root, R.id.chime_settings_halfhour);
        assertEquals(at(0, 10, 30), alarm());

        // hour popup: 10 o'clock off, so the next slot is 11:00
        click(root, R.id.tTimeSchema);
        View hours = shadowOf(app).getLatestPopupWindow().getContentView();
        // Hour 10 is on by default.
        assertTrue(((CheckBox) hours.findViewById(R.id.t10)).isChecked());
        // the popup takes the layout's width, so the hour labels have room
        assertEquals(320, Math.round(hours.getWidth() / app.getResources().getDisplayMetrics().density));
        // With hour 10 off, 10:30 is no longer a slot either, so the next chime moves to 11:00.
        click(hours, R.id.t10);
        assertEquals(at(0, 11, 0), alarm());

        // volume popup
        click(root, R.id.btnVolumeSetting);
        assertTrue(screen.volumePopup.isShowing());
        View volume = screen.volumePopup.getContentView();
        assertEquals(280, Math.round(volume.getWidth() / app.getResources().getDisplayMetrics().density));
        SeekBar seek = volume.findViewById(R.id.seekVolume);
        assertEquals(100, seek.getProgress());
        seek.setProgress(40);
        // After setting 40, calls the listener's onStopTrackingTouch, as the end of a drag would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // One click on each flips it: stop-when-calling ends off and vibrate ends on, as the
        // reload below checks.
        click(volume, R.id.checkStopWhenCalling);
        click(volume, R.id.checkVibrate);

        // repeat days: today off, so the chime moves to tomorrow
        AlertDialog days = openDays(screen);
        // Today's item starts ticked. Clicking it unticks it, so the next chime moves to tomorrow
        // at 11:00.
        days.getListView().performItemClick(null, today(), today());
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(at(1, 11, 0), alarm());

        // all of it is stored and shown again
        screen.finish();
        // A new screen instance reads every setting back from storage.
        screen = openSettings();
        root = screen.findViewById(R.id.settingRoot);
        assertTrue(((CheckBox) root.findViewById(R.id.checkServiceEnable)).isChecked());
        assertTrue(((CheckBox) root.findViewById(R.id.chime_settings_halfhour)).isChecked());
        // Auto start was never clicked and stays off.
        assertFalse(((CheckBox) root.findViewById(R.id.checkAutoStart)).isChecked());
        click(root, R.id.tTimeSchema);
        hours = shadowOf(app).getLatestPopupWindow().getContentView();
        assertFalse(((CheckBox) hours.findViewById(R.id.t10)).isChecked());
        assertTrue(((CheckBox) hours.findViewById(R.id.t11)).isChecked());
        click(root, R.id.btnVolumeSetting);
        volume = screen.volumePopup.getContentView();
        assertEquals(40, ((SeekBar) volume.findViewById(R.id.seekVolume)).getProgress());
        assertFalse(((CheckBox) volume.findViewById(R.id.checkStopWhenCalling)).isChecked());
        assertTrue(((CheckBox) volume.findViewById(R.id.checkVibrate)).isChecked());
        days = openDays(screen);
        assertFalse(days.getListView().isItemChecked(today()));
        // Tomorrow's item is still ticked.
        assertTrue(days.getListView().isItemChecked((today() + 1) % 7));
    }

    @Test
    public void nextChimeIsTheNextEnabledHourOrHalfHourOnARepeatDay() {
        ChimeSettings settings = new ChimeSettings();
        settings.loadSettings(app); // 07:00-19:00 every day
        clockAt(10, 20);
        // At 10:20 with half hours off the next chime is 11:00. At 19:20 the last hour has passed,
        // so it is 07:00 tomorrow.
        WakeupReceiver.scheduleAlarm(app, settings);
        assertEquals(at(0, 11, 0), alarm());
        clockAt(19, 20);
        WakeupReceiver.scheduleAlarm(app, settings);
        assertEquals(at(1, 7, 0), alarm());

        settings.setHalfHour(true);
        clockAt(10, 20);
        WakeupReceiver.scheduleAlarm(app, settings);
        // With half hours on, 10:20 gives 10:30 and 10:40 gives 11:00. 19:40 is past the last
        // slot, so it still gives 07:00 tomorrow.
        assertEquals(at(0, 10, 30), alarm());
        clockAt(10, 40);
        WakeupReceiver.scheduleAlarm(app, settings);
        assertEquals(at(0, 11, 0), alarm());
        clockAt(19, 40);
        WakeupReceiver.scheduleAlarm(app, settings);
        assertEquals(at(1, 7, 0), alarm());

        // only the weekday three days ahead: that day, same slot
        clockAt(10, 20);
        boolean[] days = new boolean[8];
        // The days array uses the repeat dialog's order, with 0 as Monday; only the day three days
        // ahead is set.
        days[(today() + 3) % 7] = true;
        settings.getRepeat().setDays(days);
        WakeupReceiver.scheduleAlarm(app, settings);
        assertEquals(at(3, 10, 30), alarm());
        // no day at all (not yet enabled): the search gives up after 30 days
        settings.getRepeat().setDays(new boolean[8]);
        WakeupReceiver.scheduleAlarm(app, settings);
        // The result keeps the 10:30 slot and places it on day 30.
        assertEquals(at(30, 10, 30), alarm());
    }

    @Test
    public void wakeupPlaysTheDefaultVoiceAndArmsTheNextChime() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Asset clips are opened through the app package's file descriptor, so each data source is
        // named by its start offset, which tells the clips apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Records every clip that gets prepared, each one 200 ms long.
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        ChimeSettings settings = new ChimeSettings();
        settings.setEnabled(true);
        // Only the enabled flag is saved; the other settings keep their stored defaults.
        settings.saveEnabled(app);
        clockAt(14, 35);

        // At 14:35 the broadcast arms 15:00 and starts the play service.
        app.sendBroadcast(new Intent(app, WakeupReceiver.class));
        idle();
        assertEquals(at(0, 15, 0), alarm());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ChimePlayService.class.getName(), start.getComponent().getClassName());
        ChimePlayService service = Robolectric.buildService(ChimePlayService.class, start).create().startCommand(0, 1).get();
        // Five seconds is more than enough for seven 200 ms clips to play in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        List<DataSource> expected = new ArrayList<>();
        // The clips expected for 14:35: the hour 14 is spoken as 10 then 4, and the minute 35 as
        // 30 then 5.
        for (String clip : new String[] {"nowtime", "10", "4", "dot", "30", "5", "minute"}) {
            try (AssetFileDescriptor fd = app.getAssets().openFd("default_voice/" + clip + ".wav")) {
                expected.add(DataSource.toDataSource("asset@" + fd.getStartOffset()));
            }
        }
        assertEquals(expected, played);
        // The service stops itself after the last clip.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void playerEndsOnAMissingOrUnreadableClipAPlayerErrorOrAStop() {
        boolean[] finished = new boolean[3];
        ChimeVoicePlayer missing = new ChimeVoicePlayer(app);
        missing.setCallback(() -> finished[0] = true);
        // A missing file cannot be opened. With no clip left, the callback runs inside play
        // itself.
        missing.play(new String[] {"/missing/timekeeper_standard/14.mp3"});
        assertTrue(finished[0]);
        assertFalse(missing.isPlaying());
        ChimeVoicePlayer unreadable = new ChimeVoicePlayer(app);
        unreadable.setCallback(() -> finished[2] = true);
        // A directory path cannot be played either, and it ends the same way.
        unreadable.play(new String[] {app.getCacheDir().getPath()});
        assertTrue(finished[2]);
        assertFalse(unreadable.isPlaying());

        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(200, 0);
            // Every clip reports an error 100 ms in; the player is expected to end and call back
            // within one second.
            info.scheduleErrorAtOffset(100, 1, 0);
            return info;
        });
        ChimeVoicePlayer failing = new ChimeVoicePlayer(app);
        failing.setCallback(() -> finished[1] = true);
        failing.play(new String[] {"default_voice/4.wav", "default_voice/5.wav"});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(finished[1]);
        assertFalse(failing.isPlaying());

        // stopped while it plays, the alarm stream gets its volume back
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        ChimeVoicePlayer stopped = new ChimeVoicePlayer(app);
        stopped.play(new String[] {"default_voice/4.wav"});
        // Playing raises the alarm stream to its maximum, and stop puts back the earlier 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        stopped.stop();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void ringtonesScreenSelectsAndDownloadsAVoice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The pack is written one directory below the server's root, which is the parent of this
        // directory.
        File served = new File(app.getCacheDir(), "served/timekeeper");
        served.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "timekeeper_standard.zip")))) {
            zip.putNextEntry(new ZipEntry("timekeeper_standard/14.mp3"));
            zip.write(new byte[] {1, 2, 3});
        }
        // The server's port is read back and stored as the chime_voice_host preference, so
        // downloads go to this server.
        HttpServer server = FileServer.start(served.getParentFile(), 0);
        try {
            PreferenceUtils.putString(app, "chime_voice_host", "127.0.0.1:" + server.getAddress().getPort());
            ChimeRingtonesActivity screen = Robolectric.buildActivity(ChimeRingtonesActivity.class).setup().get();
            View root = screen.getWindow().getDecorView();
            SharedPreferences prefs = app.getSharedPreferences("chime_ringtones", Context.MODE_PRIVATE);
            click(root, R.id.chime_listitem_layout_clocks);
            // Selecting that row stores index 1 and moves the check image to it.
            assertEquals(1, prefs.getInt("index", 0));
            assertNotNull(((ImageView) root.findViewById(R.id.chime_listitem_image_clocks)).getDrawable());
            assertNull(((ImageView) root.findViewById(R.id.chime_listitem_image_default)).getDrawable());

            // a missing pack: its button shows; the row asks, and yes downloads, unpacks and selects it
            assertEquals(View.VISIBLE, root.findViewById(R.id.btnStandard).getVisibility());
            // Answering yes downloads the pack, unpacks it into external storage, hides its button
            // and selects it as index 3.
            click(root, R.id.chime_listitem_layout_standard);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            File voices = new File(Environment.getExternalStorageDirectory(), "timekeeper");
            assertTrue(new File(voices, "timekeeper_standard/14.mp3").isFile());
            assertFalse(new File(voices, "standard.zip").exists());
            assertEquals(View.GONE, root.findViewById(R.id.btnStandard).getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(R.id.btnConcise).getVisibility());
            assertEquals(3, prefs.getInt("index", 0));
            assertNotNull(((ImageView) root.findViewById(R.id.chime_listitem_image_standard)).getDrawable());
            assertNull(((ImageView) root.findViewById(R.id.chime_listitem_image_clocks)).getDrawable());

            // a pack the server lacks: an error, and the chosen voice stays
            click(root, R.id.chime_listitem_layout_concise);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(app.getString(R.string.voice_download_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(3, prefs.getInt("index", 0));
            assertEquals(View.VISIBLE, root.findViewById(R.id.btnConcise).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void overviewShowsTheStoredSettings() {
        ChimeSettings settings = new ChimeSettings();
        settings.loadSettings(app);
        settings.setEnabled(true);
        settings.saveEnabled(app);
        // Turning hour 12 off and hour 22 on splits the default hours into the ranges the overview
        // prints.
        settings.setHourEnabled(12, false);
        settings.saveHourEnabled(app, 12);
        settings.setHourEnabled(22, true);
        settings.saveHourEnabled(app, 22);
        // Monday to Friday is shown with the workday label.
        settings.getRepeat().setDays(new boolean[] {true, true, true, true, true, false, false, false});
        settings.saveRepeat(app);

        ChimeSettingsActivity screen = openSettings();
        click(screen.findViewById(R.id.settingRoot), R.id.settings_textview_overview);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The overview is built from the intent the settings screen started.
        View overview = Robolectric.buildActivity(OverviewActivity.class, intent).setup().get().findViewById(android.R.id.content);
        assertEquals("On", ((TextView) overview.findViewById(R.id.overview_enabled)).getText().toString());
        assertEquals("Off", ((TextView) overview.findViewById(R.id.overview_halfhour)).getText().toString());
        assertEquals("07:00–11:00, 13:00–19:00, 22:00", ((TextView) overview.findViewById(R.id.overview_hours)).getText().toString());
        assertEquals(app.getString(R.string.alarm_workday), ((TextView) overview.findViewById(R.id.overview_days)).getText().toString());
    }
}
