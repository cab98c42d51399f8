/*
 * Robolectric tests that drive the chime tab and its editor through their views, dialogs and
 * menus, then check what reaches the chime DAO, the shared chime preferences and the play service.
 * Each test sets the confirm_launch_permission preference, builds MainActivity and selects the
 * "chime" tab. The database is closed before and after every test. The static helpers click a row,
 * take the newest dialog, fill it and press OK. They idle the main looper after each click, so
 * that dialog callbacks have run before the next step. Background work such as record loads,
 * AsyncTasks and TaskExecutor jobs is awaited by polling with until, or by a latch queued behind
 * that work.
 */
package com.lansaza.timekeeper.chime;

import com.lansaza.timekeeper.TestSupport;
import static com.lansaza.timekeeper.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.MainActivity;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;

import common.app.core.voice.ChimeConfig;
import common.app.core.voice.DefaultVoiceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ChimeTabTest {
    /**
     * Built fresh for each test with the chime tab selected; later code finds the ChimeFragment
     * under the same "chime" tag.
     */
    private MainActivity main;

    @Before
    public void openChimeTab() throws InterruptedException {
        TestSupport.closeDatabase();
        // Written before setup(), because setup() runs onCreate, which may read this preference.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "confirm_launch_permission", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTabByTag("chime");
    }

    @After
    public void close() throws InterruptedException {
        TestSupport.closeDatabase();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns the dialog the click opened, once the idle has let it show. If the row opens no
     * dialog, this returns whatever dialog was shown last, or null, and the cast expects an
     * appcompat AlertDialog.
     */
    static AlertDialog click(ChimeEditActivity editor, int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The idle lets the positive button's handler push its result back into the editor before the
     * caller asserts.
     */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The title row opens a text-input dialog; the new text reaches the editor only once OK is
     * pressed.
     */
    static void type(ChimeEditActivity editor, String title) {
        AlertDialog dialog = click(editor, R.id.chimeEditLinearLayoutTitle);
        ((EditText) dialog.findViewById(R.id.textInputDialogEditText)).setText(title);
        ok(dialog);
    }

    /** Checks exactly the boxes whose text (or, for the weekdays, index) is listed. */
    static void tick(AlertDialog dialog, int grid, String... on) {
        ViewGroup boxes = dialog.findViewById(grid);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            // Time grids match on box text, for example "08:00", and the weekday grid matches on
            // child index, so "0" ticks the first weekday. Boxes that are not listed are
            // unchecked, so a call with no values clears the whole grid, as the night-time call in
            // the first test does.
            box.setChecked(Arrays.asList(on).contains(box.getText().toString()) || Arrays.asList(on).contains("" + i));
        }
    }

    /**
     * Keeps child order, which the day and night assertions in the second test depend on.
     */
    static List<String> checked(AlertDialog dialog, int grid) {
        ViewGroup boxes = dialog.findViewById(grid);
        List<String> on = new ArrayList<>();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (((CheckBox) boxes.getChildAt(i)).isChecked()) {
                on.add(((CheckBox) boxes.getChildAt(i)).getText().toString());
            }
        }
        return on;
    }

    /**
     * Picks one repeat mode, fills that mode's text field, and confirms in a single call.
     */
    static void mode(AlertDialog dialog, int mode, int field, String text) {
        ((RadioButton) dialog.findViewById(mode)).setChecked(true);
        ((EditText) dialog.findViewById(field)).setText(text);
        ok(dialog);
    }

    /**
     * setup() runs the whole lifecycle, but chimeData is filled in by a background load, so this
     * polls until it is set.
     */
    static ChimeEditActivity openEditor(Intent intent) throws InterruptedException {
        ChimeEditActivity editor = Robolectric.buildActivity(ChimeEditActivity.class, intent).setup().get();
        until(() -> editor.editFragment.chimeData != null);
        return editor;
    }

    /**
     * The volume checkbox is cleared before the drag. setProgress alone does not call the tracking
     * callbacks, so start and stop are called around it to mimic a real drag.
     */
    static void setVolume(ChimeEditActivity editor, int volume) {
        ((CheckBox) editor.findViewById(R.id.chimeEditCheckBoxVolume)).setChecked(false);
        SeekBar bar = editor.findViewById(R.id.chimeEditSeekBarVolume);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(volume);
        drag.onStopTrackingTouch(bar);
    }

    @Test
    public void addFromTheTabIsStoredListedAndEdited() throws Exception {
        // Robolectric records the started activity instead of running it, so the intent is taken
        // and the editor is built by hand.
        shadowOf(main).clickMenuItem(R.id.chimeMenuAdd);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isAdding", false));
        ChimeEditActivity editor = openEditor(intent);
        type(editor, "Office hours");
        AlertDialog repeat = click(editor, R.id.chimeEditLinearLayoutRepeat);
        // Two day times, no night times, and weekdays 0–4 are later stored as "08:00,08:30" and
        // "0,1,2,3,4" and shown as "Weekly: Workdays".
        tick(repeat, R.id.repeatDialogDaytimes, "08:00", "08:30");
        tick(repeat, R.id.repeatDialogNighttimes);
        tick(repeat, R.id.repeatDialogWeekdays, "0", "1", "2", "3", "4");
        ok(repeat);
        assertEquals("Weekly: Workdays", text(editor.findViewById(R.id.chimeEditTextViewRepeat)));
        setVolume(editor, 60);
        editor.findViewById(R.id.chimeEditLinearLayoutVoice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The voice row opens a child fragment tagged chimeVoices. With no pack stored its list
        // has one row, and clicking that row selects the default voice.
        ChimeVoicesFragment voices = (ChimeVoicesFragment) editor.editFragment.getChildFragmentManager().findFragmentByTag("chimeVoices");
        until(() -> voices.adapter.getCount() == 1);
        voices.listView.performItemClick(voices.adapter.getView(0, null, voices.listView), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The OK menu item saves the record and finishes the editor; the DAO is read only after
        // isFinishing turns true.
        shadowOf(editor).clickMenuItem(R.id.chimeEditMenuOk);
        until(editor::isFinishing);

        List<ChimeData> stored = AppDatabase.getChimeDao(editor).getAll();
        assertEquals(1, stored.size());
        ChimeData chime = stored.get(0);
        // The fields are joined into one string so that a single assertion covers them all.
        assertEquals("Office hours 08:00,08:30 0,1,2,3,4", chime.title + " " + chime.timeList + " " + chime.weekList);
        assertEquals(60, chime.volume);
        assertEquals(DefaultVoiceItem.ID, chime.voiceId);
        assertTrue(chime.enable);
        ChimeFragment tab = (ChimeFragment) main.getSupportFragmentManager().findFragmentByTag("chime");
        until(() -> tab.adapter.getCount() == 1);
        View row = tab.adapter.getView(0, null, tab.listView);
        assertEquals("Office hours", text(row.findViewById(R.id.chimeListItemTitle)));
        // The list row joins the stored timeList with ", ".
        assertEquals("08:00, 08:30", text(row.findViewById(R.id.chimeListItemTimes)));
        assertTrue(((CompoundButton) row.findViewById(R.id.chimeListItemSwitch)).isChecked());

        // Tapping an existing row starts the editor with isAdding false instead of true.
        tab.listView.performItemClick(row, 0, 0);
        intent = shadowOf(main).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("isAdding", true));
        editor = openEditor(intent);
        assertEquals("Office hours", text(editor.findViewById(R.id.chimeEditTextViewTitle)));
        type(editor, "Weekend");
        // Mode 3 is the cron mode; the cron text is stored as it was typed.
        mode(click(editor, R.id.chimeEditLinearLayoutRepeat), R.id.repeatDialogMode3, R.id.repeatDialogCron, "0 0 9 ? * SAT,SUN");
        shadowOf(editor).clickMenuItem(R.id.chimeEditMenuOk);
        until(editor::isFinishing);
        chime = AppDatabase.getChimeDao(editor).findById(chime.id);
        assertEquals("Weekend 3 0 0 9 ? * SAT,SUN", chime.title + " " + chime.repeatMode + " " + chime.cron);
        // Switching to cron clears the earlier time list.
        assertNull(chime.timeList);
        // The tab's list refreshes asynchronously after the edit, so it is polled.
        until(() -> "Weekend".equals(tab.adapter.getItem(0).title));
    }

    @Test
    public void repeatModesGoToAndComeFromTheStoredStrings() throws Exception {
        // Inserted straight through the DAO, bypassing the editor, to test how stored strings are
        // read back.
        ChimeData chime = new ChimeData();
        chime.repeatMode = 1;
        chime.timeList = "07:30,19:00,06:30";
        chime.weekList = "5,6";
        chime.id = (int) AppDatabase.getChimeDao(main).insert(chime);
        ChimeEditActivity editor = openEditor(new Intent().putExtra("isAdding", false).putExtra("chimeId", chime.id));
        // A weekList of "5,6" is shown as "Weekly: Weekend".
        assertEquals("Weekly: Weekend", text(editor.findViewById(R.id.chimeEditTextViewRepeat)));
        AlertDialog repeat = click(editor, R.id.chimeEditLinearLayoutRepeat);
        assertEquals(Arrays.asList("07:30"), checked(repeat, R.id.repeatDialogDaytimes));
        // One timeList is split across the two grids: 07:30 goes to the day grid, and 19:00 and
        // 06:30 go to the night grid in their stored order.
        assertEquals(Arrays.asList("19:00", "06:30"), checked(repeat, R.id.repeatDialogNighttimes));

        // Three lines: the first ends in "yearly", the second has no repeat word, and "soon" is
        // not a date-time.
        mode(repeat, R.id.repeatDialogMode2, R.id.repeatDialogDateTimes, "2030-05-01 08:00 yearly\n2030-06-01 09:30\nsoon");
        ChimeData edited = editor.editFragment.chimeData;
        // Only the two date lines are kept. The one with no repeat word gets "none", giving
        // "2030-05-01 08:00,2030-06-01 09:30" and "yearly,none".
        assertEquals("2030-05-01 08:00,2030-06-01 09:30 yearly,none", edited.dateTimes + " " + edited.dateRepeats);
        assertNull(edited.timeList);
        repeat = click(editor, R.id.chimeEditLinearLayoutRepeat);
        assertTrue(((RadioButton) repeat.findViewById(R.id.repeatDialogMode2)).isChecked());
        // Reopening rebuilds the text from the stored strings, now with "none" written out.
        assertEquals("2030-05-01 08:00 yearly\n2030-06-01 09:30 none", text(repeat.findViewById(R.id.repeatDialogDateTimes)));

        mode(repeat, R.id.repeatDialogMode3, R.id.repeatDialogCron, "0 30 7 ? * MON");
        assertEquals("0 30 7 ? * MON", edited.cron);
        // Switching to cron clears the stored date-times.
        assertNull(edited.dateTimes);
        assertEquals("0 30 7 ? * MON", text(click(editor, R.id.chimeEditLinearLayoutRepeat).findViewById(R.id.repeatDialogCron)));
    }

    @Test
    public void editorKeepsEditsOverAPauseAndWaitsForItsRecord() throws Exception {
        // leaving the screen and coming back keeps what was typed
        ActivityController<ChimeEditActivity> adding = Robolectric.buildActivity(ChimeEditActivity.class, new Intent()).setup();
        type(adding.get(), "Evening");
        // The same activity instance goes through the full pause-to-resume cycle, so both the view
        // and chimeData are checked.
        adding.pause().stop().restart().resume();
        assertEquals("Evening", text(adding.get().findViewById(R.id.chimeEditTextViewTitle)));
        assertEquals("Evening", adding.get().editFragment.chimeData.title);

        // rows tapped before the record has loaded do nothing; then the record shows
        ChimeData chime = new ChimeData();
        chime.title = "Stored";
        chime.id = (int) AppDatabase.getChimeDao(main).insert(chime);
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected instead of run, which holds back the editor's record load.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ChimeEditActivity editor = Robolectric.buildActivity(ChimeEditActivity.class,
                new Intent().putExtra("isAdding", false).putExtra("chimeId", chime.id)).setup().get();
        // All four clicks happen while chimeData has not loaded yet.
        for (int row : new int[]{R.id.chimeEditLinearLayoutTitle, R.id.chimeEditLinearLayoutNotes,
                R.id.chimeEditLinearLayoutRepeat, R.id.chimeEditImageButtonPlay}) {
            editor.findViewById(row).performClick();
        }
        // The default executor is restored before the held loads are released, so that later
        // AsyncTasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held loads now run on the real pool, and the title is polled until the stored record
        // shows.
        loads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        until(() -> "Stored".equals(text(editor.findViewById(R.id.chimeEditTextViewTitle))));

        // a record that is gone closes the editor
        ChimeEditActivity gone = Robolectric.buildActivity(ChimeEditActivity.class,
                new Intent().putExtra("isAdding", false).putExtra("chimeId", chime.id + 1)).setup().get();
        // The database holds only the one record inserted above, so the id one past it matches
        // nothing.
        until(gone::isFinishing);
    }

    @Test
    public void globalSettingsAreStoredAndShownAgain() throws Exception {
        List<Object> played = new ArrayList<>();
        // Records every media source played. add returns true, so each clip reports a 200 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> played.add(source) ? new ShadowMediaPlayer.MediaInfo(200, 0) : null);
        View settings = openSettings();
        // The welcome voice starts checked.
        assertTrue(((CheckBox) settings.findViewById(R.id.checkboxWelcomeVoice)).isChecked());
        settings.findViewById(R.id.checkboxChimeEnable).performClick();
        // the rescheduling it queues reloads the shared config, so it is done before the next click
        CountDownLatch rescheduled = new CountDownLatch(1);
        TaskExecutor.execute(rescheduled::countDown);
        rescheduled.await();
        settings.findViewById(R.id.checkboxChimeNoChimeWhenCall).performClick();
        settings.findViewById(R.id.checkboxWelcomeVoice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the free version keeps the welcome voice on, plays noclose and says so
        assertTrue(((CheckBox) settings.findViewById(R.id.checkboxWelcomeVoice)).isChecked());
        // The one recorded source is the noclose clip, played when the welcome voice is switched
        // off.
        assertEquals(1, played.size());
        assertEquals(main.getString(R.string.chime_free_welcome_noclose), ShadowToast.getTextOfLatestToast());
        // Reads the shared chime preferences: enable was turned off, no-chime-when-call was turned
        // on, and the welcome voice was never written.
        SharedPreferences prefs = ChimeConfig.getInstance().getPreferences(main);
        assertFalse(prefs.getBoolean("chime.enable", true));
        assertTrue(prefs.getBoolean("chime.noChimeWhenCall", false));
        assertFalse(prefs.contains("chime.welcomeVoice"));

        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is dismissed so that the reopened settings are built again from the
        // stored preferences.
        ShadowDialog.getLatestDialog().dismiss();
        settings = openSettings();
        assertFalse(((CheckBox) settings.findViewById(R.id.checkboxChimeEnable)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.checkboxChimeNoChimeWhenCall)).isChecked());
        // Vibrate-when-quiet was never clicked, so it stays off.
        assertFalse(((CheckBox) settings.findViewById(R.id.checkboxChimeVibrateWhenQuiet)).isChecked());
    }

    /**
     * Opens global settings from the tab menu. They appear as a child fragment of the chime tab
     * under the tag chimeGlobalSettings.
     */
    private View openSettings() throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.chimeMenuSettings);
        shadowOf(Looper.getMainLooper()).idle();
        ChimeFragment tab = (ChimeFragment) main.getSupportFragmentManager().findFragmentByTag("chime");
        View view = tab.getChildFragmentManager().findFragmentByTag("chimeGlobalSettings").getView();
        // the settings load (an AsyncTask) is done before the test clicks, so its display update comes first
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        loaded.await();
        // The welcome voice box is on by default, so its checked state shows that the load has
        // updated the display.
        until(() -> ((CheckBox) view.findViewById(R.id.checkboxWelcomeVoice)).isChecked());
        return view;
    }

    @Test
    public void playPreviewPlaysTheDefaultVoiceAtTheVolumeAndStops() throws Exception {
        // Held in an array so the provider lambda can change it.
        int[] clips = {0};
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            clips[0]++;
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Set to 2 before playing; the end of the test checks that the volume is back at 2.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        ChimeEditActivity editor = openEditor(new Intent());
        setVolume(editor, 60);
        editor.findViewById(R.id.chimeEditImageButtonPlay).performClick();
        // Play starts ChimePlayService. Robolectric records the start instead of running it, so
        // the service is built from the captured intent.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ChimePlayService service = Robolectric.buildService(ChimePlayService.class, intent).create().startCommand(0, 1).get();
        assertTrue(service.player.isPlaying);
        // 60 percent of the alarm stream's maximum with integer division: a maximum of 7 would
        // give 420 / 100 = 4.
        assertEquals(60 * audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 100, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Ten seconds of looper time lets every 200 ms clip play out in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Calendar now = Calendar.getInstance();
        // The intent's time extra rebuilds the time the service spoke, so the expected clip count
        // matches it.
        now.setTimeInMillis(intent.getLongExtra("time", 0));
        // the default voice's clips for the time, then one welcome clip
        assertEquals(new DefaultVoiceItem().parse(main, now).size() + 1, clips[0]);
        assertFalse(service.player.isPlaying);
        // The stream volume set before playing has been put back.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The static play thread is cleared once playing ends.
        assertNull(ChimePlayService.playThread);
    }
}
