/*
 * Tests for the voice list and for turning a time into clip paths. The list shows the built-in
 * default voice plus each pack in the voice DAO. Deleting the default voice is refused with a
 * toast, while deleting a pack removes its files and its record. DefaultVoiceItem builds the
 * spoken time from default_voice clips, and VoiceItem maps a time to a file in a pack's voice
 * folder through the pack's match patterns. The database is closed before and after each test.
 */
package com.lansaza.timekeeper.chime;

import com.lansaza.timekeeper.TestSupport;
import static com.lansaza.timekeeper.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.R;

import common.app.core.voice.DefaultVoiceItem;
import common.app.core.voice.VoiceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * One method serves as both setup and teardown.
     */
    @Before
    @After
    public void close() throws InterruptedException {
        TestSupport.closeDatabase();
    }

    /** A downloaded pack as the download tab stores it: an hour clip for 08:00 and 08:30. */
    static VoiceDownloaded pack(File root) throws Exception {
        // The files are empty; only their names matter to the match policy.
        File voice = new File(root, "voice");
        voice.mkdirs();
        new File(voice, "0800.mp3").createNewFile();
        new File(voice, "0830.mp3").createNewFile();
        VoiceDownloaded pack = new VoiceDownloaded();
        pack.extId = 7;
        pack.title = "Bells";
        pack.description = "Bells on the hour";
        pack.directory = root.getAbsolutePath();
        pack.voiceDirectory = voice.getAbsolutePath();
        // A date-format pattern with a quoted literal, so 08:00 formats to "0800.mp3".
        pack.matchPolicy = "HHmm'.mp3'";
        return pack;
    }

    static Calendar at(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // A fixed date and seconds; only hour and minute vary between calls. Milliseconds are left
        // as they were at creation.
        time.set(2030, Calendar.MAY, 6, hour, minute, 0);
        return time;
    }

    @Test
    public void voicesListsDefaultAndDownloadedAndDeletesOnlyDownloaded() throws Exception {
        File root = new File(app.getFilesDir(), "voices/bells");
        AppDatabase.getVoiceDao(app).insert(pack(root));
        ChimeVoicesActivity activity = Robolectric.buildActivity(ChimeVoicesActivity.class).setup().get();
        ChimeVoicesFragment fragment = (ChimeVoicesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chimeVoicesFragment);
        until(() -> fragment.adapter.getCount() == 2);
        ListView list = fragment.listView;
        // Measure and layout make the ListView create row children, which getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals("Default voice", ((TextView) list.getChildAt(0).findViewById(R.id.chimeVoiceListItemTextViewTitle)).getText().toString());
        assertEquals("Bells", ((TextView) list.getChildAt(1).findViewById(R.id.chimeVoiceListItemTextViewTitle)).getText().toString());

        delete(list, 0);
        assertEquals("Default voice: a built-in voice cannot be deleted", ShadowToast.getTextOfLatestToast());
        // Deleting the pack removes its root folder and its DAO record, and the list drops to one
        // row.
        delete(list, 1);
        until(() -> fragment.adapter.getCount() == 1);
        assertFalse(root.exists());
        assertTrue(AppDatabase.getVoiceDao(app).getAll().isEmpty());
    }

    /** Long-presses a row and chooses Delete in its context menu. */
    private static void delete(ListView list, int position) {
        View row = list.getChildAt(position);
        list.showContextMenuForChild(row);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is Delete in the row's context menu.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds expected paths: "nowtime 8 dot" becomes default_voice/nowtime.wav,
     * default_voice/8.wav and default_voice/dot.wav.
     */
    static List<String> clips(String names) {
        return Arrays.asList(("default_voice/" + names.replace(" ", ".wav default_voice/") + ".wav").split(" "));
    }

    @Test
    public void aVoiceSpeaksTheHourHalfHourAndMinutes() throws Exception {
        DefaultVoiceItem voice = new DefaultVoiceItem();
        assertEquals(clips("nowtime 8 dot"), voice.parse(app, at(8, 0)));
        assertEquals(clips("nowtime 8 dot 30 minute"), voice.parse(app, at(8, 30)));
        List<Object> clips = voice.parse(app, at(21, 17));
        // 21:17 is spoken in parts, as "20 1" for the hour and "10 7" for the minutes.
        assertEquals(clips("nowtime 20 1 dot 10 7 minute"), clips);
        // The returned list accepts add.
        clips.add("animals/promo3.mp3");

        VoiceDownloaded pack = pack(new File(app.getFilesDir(), "bells"));
        VoiceItem bells = new VoiceItem(pack);
        assertEquals(Arrays.asList(pack.voiceDirectory + "/0800.mp3"), bells.parse(app, at(8, 0)));
        assertEquals(Arrays.asList(pack.voiceDirectory + "/0830.mp3"), bells.parse(app, at(8, 30)));
        // No file is named "0817.mp3", so the result is empty.
        assertTrue(bells.parse(app, at(8, 17)).isEmpty());
        pack.tryMatchPolicy = "'0800.mp3'";
        // tryParse uses tryMatchPolicy, and this fixed pattern always names 0800.mp3.
        assertEquals(Arrays.asList(pack.voiceDirectory + "/0800.mp3"), bells.tryParse(app, at(8, 17)));
        pack.broken = true;
        // A pack marked broken yields nothing, even for a time that has a file.
        assertTrue(bells.parse(app, at(8, 0)).isEmpty());
    }
}
