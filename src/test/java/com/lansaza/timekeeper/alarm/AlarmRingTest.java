/*
 * Robolectric tests of alarm ringing: AlarmTriggerService, its notification buttons, and the
 * full-screen AlarmTriggerActivity. The helpers do the setup. store saves a titled alarm one
 * minute ahead with a given snooze count, and fire starts the service with the intent the system
 * alarm would deliver, then waits for its foreground notification. posted and shown find
 * notifications by title, and snooze sends the snooze broadcast once the service is ringing that
 * alarm. Across steps the tests read the static AlarmTriggerService.currentAlarmId, which is -1
 * when nothing rings, along with pendingAction, the shadow alarm manager and the posted
 * notifications.
 */
package com.lansaza.timekeeper.alarm;

import static com.lansaza.timekeeper.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.TestSupport;
import com.lansaza.timekeeper.BroadcastHelper;
import com.lansaza.timekeeper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The ringing service, its notification actions and the full-screen alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow sees every alarm AlarmScheduler sets, which is how the tests read the next
     * trigger time and intent.
     */
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * Waits for queued background work, then closes and clears the shared database.
     */
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /**
     * lazyCount is the number of snoozes still allowed. With 1 the alarm snoozes once and the next
     * ring is its last; with 0 a snooze turns into a miss, as both ring tests show.
     */
    AlarmConfig store(int lazyCount) {
        AlarmConfig alarm = new AlarmRulesTest().store("", System.currentTimeMillis() + 60_000);
        alarm.title = "Wake";
        alarm.lazyCount = lazyCount;
        // The title and count are set after AlarmRulesTest.store has inserted the row, so the row
        // must be written again.
        AppDatabase.getInstance(app).alarmDao().update(alarm);
        return alarm;
    }

    /** Starts the service with the intent of the next system alarm, as the alarm manager does. */
    AlarmTriggerService fire() throws Exception {
        // Requires a scheduled alarm; it takes the intent saved in that alarm's PendingIntent.
        Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        AlarmTriggerService service = Robolectric.buildService(AlarmTriggerService.class, intent).create().startCommand(0, 1).get();
        // The service posts its foreground notification from background work, so the caller gets
        // the service only once that notification exists.
        until(() -> shadowOf(service).getLastForegroundNotification() != null);
        return service;
    }

    Notification posted(String title) throws Exception {
        // Waits until a notification with exactly this title is posted, then returns the first
        // match.
        until(() -> shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
    }

    @Test
    public void ringSnoozeFromNotificationThenMissFromFullScreen() throws Exception {
        BroadcastHelper.register(app);
        AlarmConfig alarm = store(1);
        AlarmScheduler.getInstance().schedule(app, alarm, alarm.triggerTime, 0, 0);

        // Action 0 is Close and action 1 is Snooze.
        Notification ringing = shadowOf(fire()).getLastForegroundNotification();
        assertEquals("Wake", ringing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Close", ringing.actions[0].title.toString());
        assertEquals("Snooze", ringing.actions[1].title.toString());
        // Ringing also writes an event_items row asynchronously; the raw query polls for one whose
        // title is "Wake".
        until(() -> {
            try (Cursor c = AppDatabase.getInstance(app).query("SELECT title FROM event_items", null)) {
                return c.moveToFirst() && "Wake".equals(c.getString(0));
            }
        });

        // The new trigger time is measured from the tap. For example, a tap at T must reschedule
        // to T + 600_000 ms, give or take 5_000 ms.
        long tapped = System.currentTimeMillis();
        ringing.actions[1].actionIntent.send();
        until(() -> AlarmTriggerService.currentAlarmId == -1);
        ShadowAlarmManager.ScheduledAlarm again = alarms.peekNextScheduledAlarm();
        assertEquals(tapped + 10 * 60_000, again.triggerAtTime, 5_000);
        // The rescheduled intent carries the number of snoozes taken so far, here 1.
        assertEquals(1, shadowOf(again.operation).getSavedIntent().getIntExtra("snoozeCount", 0));
        assertEquals(2, posted("Wake will ring again").actions.length);

        // the count is used up: the locked screen shows the full-screen alarm, whose snooze misses
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ringing = shadowOf(fire()).getLastForegroundNotification();
        // The snooze used up the single allowed one, so this ring is marked as the last and drops
        // the Snooze button.
        assertEquals("Wake (last time)", ringing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, ringing.actions.length);
        // With the keyguard locked, the service starts the full-screen activity. peek leaves that
        // intent queued, and the get call below takes it.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent fullScreen = shadowOf(app).getNextStartedActivity();
        AlarmTriggerActivity screen = Robolectric.buildActivity(AlarmTriggerActivity.class, fullScreen).setup().get();
        TextView clock = screen.findViewById(R.id.alarm_textview_trigger_time);
        until(() -> clock.getText().length() > 0);
        String first = clock.getText().toString();
        // The clock's separator blinks between " : " and three spaces, so "07 : 30" becomes "07
        // 30". The wait depends on which form shows first, and either way the text must change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(first.contains(":") ? 1000 : 500));
        assertNotEquals(first, clock.getText().toString());
        assertTrue(clock.getText().toString().matches(".*\\d\\d( : |   )\\d\\d"));

        // A long click on the delay button reveals the snooze-length choices; picking 15 minutes
        // relabels the snooze button.
        screen.findViewById(R.id.alarm_trigger_delaytime).performLongClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarm_triggerd_radiogroup).getVisibility());
        screen.findViewById(R.id.alarm_radio_fifteenmin).performClick();
        TextView snooze = screen.findViewById(R.id.alarm_btn_snooze);
        assertEquals("Snooze 15 min", snooze.getText().toString());
        snooze.performClick();
        assertTrue(screen.isFinishing());
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.lansaza.timekeeper.alarm_snooze".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(15, sent.getIntExtra("snoozeTimeInMinutes", 0));
        until(() -> AlarmTriggerService.currentAlarmId == -1);
        // No snoozes were left, so the snooze ends as a miss: a one-button "missed" notification,
        // the alarm disabled, and nothing scheduled.
        assertEquals(1, posted("Wake missed").actions.length);
        assertFalse(AppDatabase.getInstance(app).alarmDao().getAlarm(alarm.id).enabled);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** Snoozes as the full-screen alarm does, once the service rings this alarm. */
    void snooze(AlarmConfig alarm) throws Exception {
        until(() -> AlarmTriggerService.currentAlarmId == alarm.id);
        app.sendBroadcast(new Intent(app, AlarmActionReceiver.class).setAction("com.lansaza.timekeeper.alarm_snooze")
                .putExtra("alarmId", (int) alarm.id));
    }

    boolean shown(String title) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void alarmsInARowRingAloneAndKeepTheirOwnNotificationButtons() throws Exception {
        // The missing URI yields no media info, so opening it fails; every other source reports a
        // 60-second length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource("content://media/missing"))
                ? null : new ShadowMediaPlayer.MediaInfo(60_000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // wake and nap each allow one snooze; tea and gym allow none, so their snoozes end as
        // misses.
        AlarmConfig wake = store(1), nap = store(1), tea = store(0), gym = store(0);
        wake.vibrate = "normal";
        nap.title = "Nap";
        nap.ringtone = "content://media/internal/audio/media/7";
        tea.title = "Tea";
        tea.ringtone = "content://media/missing";
        gym.title = "Gym";
        for (AlarmConfig alarm : new AlarmConfig[]{wake, nap, tea, gym}) {
            AppDatabase.getInstance(app).alarmDao().update(alarm);
        }
        // wake starts the service. The next three start commands reach the same instance while
        // wake rings, each using its alarm id as startId, so they queue behind it.
        ServiceController<AlarmTriggerService> ring = Robolectric.buildService(AlarmTriggerService.class,
                new Intent(app, AlarmTriggerService.class).putExtra("alarmId", (int) wake.id)).create().startCommand(0, 1);
        for (AlarmConfig queued : new AlarmConfig[]{nap, tea, gym}) {
            ring.withIntent(new Intent(app, AlarmTriggerService.class).putExtra("alarmId", (int) queued.id)).startCommand(0, queued.id);
        }
        AlarmTriggerService service = ring.get();

        // the queued alarm rings its own sound once the first is snoozed, without the first's vibration
        until(() -> service.mediaPlayer != null && service.mediaPlayer.isPlaying());
        // as on a device, a playing player refuses a new data source
        shadowOf(service.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        snooze(wake);
        // Snoozing wake moves the service on to nap, the next alarm in the queue.
        until(() -> AlarmTriggerService.currentAlarmId == nap.id && service.mediaPlayer != null && service.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(nap.ringtone), shadowOf(service.mediaPlayer).getDataSource());
        // wake had vibrate set to "normal", but nap must not inherit that vibration.
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        snooze(nap);
        // tea's ringtone cannot be opened, so the log message checked below comes from its ring.
        snooze(tea);
        snooze(gym);
        until(() -> AlarmTriggerService.currentAlarmId == -1);
        // a ringtone that cannot be opened is reported
        assertTrue(ShadowLog.getLogsForTag("timekeeper").stream().anyMatch(l -> l.msg.contains("failed to play ringtone")));

        // each snooze and missed notification's button acts on its own alarm
        posted("Nap will ring again");
        // Action 0 of a snooze notification clears only its own alarm's notification; nap's must
        // stay.
        posted("Wake will ring again").actions[0].actionIntent.send();
        until(() -> !shown("Wake will ring again"));
        assertTrue(shown("Nap will ring again"));
        posted("Tea missed");
        // The same holds for missed notifications: Gym's button leaves Tea's notification in
        // place.
        posted("Gym missed").actions[0].actionIntent.send();
        until(() -> !shown("Gym missed"));
        assertTrue(shown("Tea missed"));
    }

    @Test
    public void dropOnStopHandleCloses() throws Exception {
        AlarmConfig alarm = store(3);
        Intent intent = new Intent(app, AlarmTriggerActivity.class).putExtra("alarmId", (int) alarm.id);
        AlarmTriggerActivity screen = Robolectric.buildActivity(AlarmTriggerActivity.class, intent).setup().get();
        // The drop is only meaningful once the activity has loaded the alarm into its LiveData.
        until(() -> screen.alarmLiveData.getValue() != null);
        View handle = screen.findViewById(R.id.alarmStopRight);
        handle.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Dropping on the stop handle finishes the screen and leaves exactly one pending action
        // for the service.
        assertEquals(1, AlarmTriggerService.pendingAction.get());
    }
}
