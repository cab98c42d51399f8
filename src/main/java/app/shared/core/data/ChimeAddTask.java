/*
 * Runs the insert and the alarm scheduling off the main thread with the first context passed to
 * execute, then calls the editor's notifyFinish on the main thread once both are done.
 */
package app.shared.core.data;

import android.content.Context;
import android.os.AsyncTask;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.chime.ChimeData;
import com.lansaza.timekeeper.chime.ChimeEditFragment;
import com.lansaza.timekeeper.chime.WakeupReceiver;

/**
 * Stores a new chime, switched on, sets the next chime's alarm, then closes the editor.
 */
public class ChimeAddTask extends AsyncTask<Context, Void, Long> {
    public final ChimeData chime;
    public final ChimeEditFragment fragment;

    public ChimeAddTask(ChimeData chime, ChimeEditFragment fragment) {
        this.chime = chime;
        this.fragment = fragment;
    }

    @Override
    protected Long doInBackground(Context... contexts) {
        // Set before the insert so that the stored row is already on when the next chime is
        // scheduled.
        chime.enable = true;
        long id = AppDatabase.getChimeDao(contexts[0]).insert(chime);
        WakeupReceiver.scheduleNextChime(contexts[0]);
        return id;
    }

    @Override
    protected void onPostExecute(Long id) {
        fragment.notifyFinish();
    }
}
