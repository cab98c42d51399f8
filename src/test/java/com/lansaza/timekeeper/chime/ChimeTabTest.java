package com.lansaza.timekeeper.chime;

import static com.lansaza.timekeeper.chime.ChimeTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.lansaza.timekeeper.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChimeTabTest {
    private MainActivity main;

    @Before
    public void openChimeTab() {
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "confirm_launch_permission", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTabByTag("chime");
    }

    @After
    public void close() {
        ChimeTestSupport.closeDatabase();
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks exactly the boxes whose text is listed (or, for the weekdays, whose index is). */
    static void tick(ViewGroup grid, List<String> on) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            CheckBox box = (CheckBox) grid.getChildAt(i);
            box.setChecked(on.contains(box.getText().toString()) || on.contains(String.valueOf(i)));
        }
    }

    static ChimeEditActivity openEditor(Intent intent) throws InterruptedException {
        ChimeEditActivity editor = Robolectric.buildActivity(ChimeEditActivity.class, intent).setup().get();
        until(() -> editor.editFragment.chimeData != null);
        return editor;
    }

    static AlertDialog openRepeat(ChimeEditActivity editor) {
        editor.findViewById(R.id.chimeEditLinearLayoutRepeat).performClick();
        return dialog();
    }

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
        shadowOf(main).clickMenuItem(R.id.chimeMenuAdd);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isAdding", false));
        ChimeEditActivity editor = openEditor(intent);

        editor.findViewById(R.id.chimeEditLinearLayoutTitle).performClick();
        AlertDialog title = dialog();
        ((EditText) title.findViewById(R.id.textInputDialogEditText)).setText("Office hours");
        ok(title);
        AlertDialog repeat = openRepeat(editor);
        tick(repeat.findViewById(R.id.repeatDialogDaytimes), Arrays.asList("08:00", "08:30"));
        tick(repeat.findViewById(R.id.repeatDialogNighttimes), Arrays.asList());
        tick(repeat.findViewById(R.id.repeatDialogWeekdays), Arrays.asList("0", "1", "2", "3", "4"));
        ok(repeat);
        assertEquals("Weekly: Workdays", ((TextView) editor.findViewById(R.id.chimeEditTextViewRepeat)).getText().toString());
        setVolume(editor, 60);
        editor.findViewById(R.id.chimeEditLinearLayoutVoice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChimeVoicesFragment voices = (ChimeVoicesFragment) editor.editFragment.getChildFragmentManager().findFragmentByTag("chimeVoices");
        until(() -> voices.adapter.getCount() == 1);
        voices.listView.performItemClick(voices.adapter.getView(0, null, voices.listView), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Default voice", ((TextView) editor.findViewById(R.id.chimeEditTextViewVoice)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.chimeEditMenuOk);
        until(editor::isFinishing);

        List<ChimeData> stored = AppDatabase.getChimeDao(editor).getAll();
        assertEquals(1, stored.size());
        ChimeData chime = stored.get(0);
        assertEquals("Office hours", chime.title);
        assertEquals("08:00,08:30", chime.timeList);
        assertEquals("0,1,2,3,4", chime.weekList);
        assertEquals(60, chime.volume);
        assertEquals(-1, chime.voiceId);
        assertTrue(chime.enable);

        ChimeFragment tab = (ChimeFragment) main.getSupportFragmentManager().findFragmentByTag("chime");
        until(() -> tab.adapter.getCount() == 1);
        View row = tab.adapter.getView(0, null, tab.listView);
        assertEquals("Office hours", ((TextView) row.findViewById(R.id.chimeListItemTitle)).getText().toString());
        assertEquals("08:00, 08:30", ((TextView) row.findViewById(R.id.chimeListItemTimes)).getText().toString());
        assertTrue(((CompoundButton) row.findViewById(R.id.chimeListItemSwitch)).isChecked());

        tab.listView.performItemClick(row, 0, 0);
        intent = shadowOf(main).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("isAdding", true));
        assertEquals(chime.id, intent.getIntExtra("chimeId", -1));
        editor = openEditor(intent);
        assertEquals("Office hours", ((TextView) editor.findViewById(R.id.chimeEditTextViewTitle)).getText().toString());
        editor.findViewById(R.id.chimeEditLinearLayoutTitle).performClick();
        title = dialog();
        ((EditText) title.findViewById(R.id.textInputDialogEditText)).setText("Weekend");
        ok(title);
        repeat = openRepeat(editor);
        ((RadioButton) repeat.findViewById(R.id.repeatDialogMode3)).setChecked(true);
        ((EditText) repeat.findViewById(R.id.repeatDialogCron)).setText("0 0 9 ? * SAT,SUN");
        ok(repeat);
        shadowOf(editor).clickMenuItem(R.id.chimeEditMenuOk);
        until(editor::isFinishing);
        chime = AppDatabase.getChimeDao(editor).findById(chime.id);
        assertEquals("Weekend", chime.title);
        assertEquals(3, chime.repeatMode);
        assertEquals("0 0 9 ? * SAT,SUN", chime.cron);
        assertNull(chime.timeList);
        until(() -> "Weekend".equals(tab.adapter.getItem(0).title));
    }
}
