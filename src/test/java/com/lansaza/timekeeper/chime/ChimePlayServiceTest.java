/*
 * Starts ChimePlayService from the very intent that startChimeService hands the system. A
 * Robolectric media-info provider records each data source, which counts the clips MediaPlayer is
 * asked to play. The first test shows a downloaded pack plays its own clip when it has one for the
 * time and the default voice otherwise, each time followed by a welcome clip. The second covers
 * the call and ringer settings, under which the service stays silent, vibrates or plays.
 */
package com.lansaza.timekeeper.chime;

import com.lansaza.timekeeper.TestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.AppDatabase;

import common.app.core.voice.ChimeConfig;
import common.app.core.voice.DefaultVoiceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChimePlayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every data source a MediaPlayer is given, in order; play clears it before each start.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        TestSupport.closeDatabase();
        AppUtils.appContext = app;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each clip reports a 200 ms duration and no preparation delay, so a few seconds of
            // idling plays a whole sequence.
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    @After
    public void close() throws InterruptedException {
        TestSupport.closeDatabase();
    }

    /** Starts the service as startChimeService asks the system to. */
    private ChimePlayService play(int hour, int minute, int voiceId) {
        played.clear();
        ChimePlayService.startChimeService(app, VoicesTest.at(hour, minute).getTimeInMillis(), voiceId, 50);
        Intent intent = shadowOf(app).getNextStartedService();
        // create followed by startCommand(0, 1) runs the service lifecycle for a first start.
        return Robolectric.buildService(ChimePlayService.class, intent).create().startCommand(0, 1).get();
    }

    private int defaultClips(int hour, int minute) {
        // The number of clips the default voice yields for that time, which is the baseline the
        // counts are compared with.
        return new DefaultVoiceItem().parse(app, VoicesTest.at(hour, minute)).size();
    }

    @Test
    public void aVoiceWithoutClipsForTheTimeFallsBackToTheDefaultVoice() throws Exception {
        VoiceDownloaded pack = VoicesTest.pack(new File(app.getFilesDir(), "bells"));
        // The inserted row id becomes the voice id the service is asked to play.
        int id = (int) AppDatabase.getVoiceDao(app).insert(pack);
        play(8, 0, id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // its own clip, then one welcome clip
        assertEquals(2, played.size());
        assertEquals(DataSource.toDataSource(pack.voiceDirectory + "/0800.mp3"), played.get(0));

        ChimePlayService service = play(8, 17, id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The pack has no 08:17 clip, so the count is the default voice's clips for 08:17 plus the
        // welcome clip.
        assertEquals(defaultClips(8, 17) + 1, played.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void callAndRingerRules() {
        ChimeConfig.getInstance().getEditor(app).putBoolean("chime.noChimeWhenCall", true)
                .putBoolean("chime.vibrateWhenQuiet", true).commit();
        // The grant lets the call state set below be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A ringing phone counts as being in a call for the noChimeWhenCall rule.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        // in a call: no sound, no vibration, and the service ends
        ChimePlayService service = play(9, 0, DefaultVoiceItem.ID);
        assertTrue(played.isEmpty());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // no call, ringer silent: vibrates 2 s instead of playing, then ends
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        service = play(9, 0, DefaultVoiceItem.ID);
        assertTrue(played.isEmpty());
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());
        // The service is still running while it vibrates. 3 s later, past the 2 s vibration, it
        // has stopped itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // not following the ringer: plays while silent, but a muted device gets no welcome clip
        ChimeConfig.getInstance().getEditor(app).putBoolean("chime.vibrateWhenQuiet", false).commit();
        play(9, 0, DefaultVoiceItem.ID);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(defaultClips(9, 0), played.size());
    }
}
