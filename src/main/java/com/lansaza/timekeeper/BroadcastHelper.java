/*
 * Receives local broadcasts inside the process. The custom-holiday action sets the next chime on a
 * background task. The alarm and chime actions are each saved as an event row whose type, title,
 * query id and time come from that action's extras. Registration goes through a synchronized check
 * of a static flag.
 */
package com.lansaza.timekeeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansaza.timekeeper.chime.WakeupReceiver;
import com.lansaza.timekeeper.incoming.EventItem;
import com.lansaza.timekeeper.task.TaskExecutor;

/**
 * The app's local broadcasts: senders use send, and one receiver, registered once per process,
 * records each alarm or chime that begins to play in the event history and sets the next chime
 * again when the custom days change.
 */
public class BroadcastHelper {
    /**
     * Set inside the synchronized register, so a second call, even from another thread, does not
     * add the receiver again.
     */
    public static boolean registered;

    public static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Context appContext = context.getApplicationContext();
            if ("customHoliday".equals(intent.getAction())) {
                TaskExecutor.execute(() -> WakeupReceiver.scheduleNextChime(appContext));
                return;
            }
            // The filter admits only the alarm and chime actions besides the holiday one handled
            // above, so the else branch is always the chime.
            final EventItem item = new EventItem();
            if ("alarmPlay.begin".equals(intent.getAction())) {
                item.type = 1;
                item.title = intent.getStringExtra("alarmTtitle");
                item.queryId = intent.getStringExtra("alarmId");
                // When the intent has no trigger time, the event is dated at the moment it is
                // received.
                item.time = intent.getLongExtra("triggerTime", System.currentTimeMillis());
            } else {
                item.type = 2;
                item.title = intent.getStringExtra("chimeTitle");
                item.queryId = intent.getStringExtra("chimeId");
                item.time = intent.getLongExtra("chimeTrigger", System.currentTimeMillis());
            }
            // Both stamps take one clock reading, so a new row has equal creation and modification
            // times.
            item.createTime = item.modifyTime = System.currentTimeMillis();
            // The insert runs on the executor so the database write stays off the main thread,
            // where onReceive is called.
            TaskExecutor.execute(() -> AppDatabase.getInstance(appContext).eventDao().insert(item));
        }
    };

    public static synchronized void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("alarmPlay.begin");
        filter.addAction("chimePlay.chimeBegin");
        filter.addAction("customHoliday");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        registered = true;
    }

    public static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
