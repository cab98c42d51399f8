/*
 * Writes the edited chime and reschedules off the main thread with the first context passed to
 * execute, then calls notifyFinish on the main thread.
 */
package app.shared.core.data;

import android.content.Context;
import android.os.AsyncTask;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.chime.ChimeData;
import com.lansaza.timekeeper.chime.ChimeEditFragment;
import com.lansaza.timekeeper.chime.WakeupReceiver;

/**
 * Stores the changes of an existing chime, sets the next chime's alarm, then closes the editor.
 */
public class ChimeUpdateTask extends AsyncTask<Context, Void, Integer> {
    public final ChimeData chime;
    public final ChimeEditFragment fragment;

    public ChimeUpdateTask(ChimeData chime, ChimeEditFragment fragment) {
        this.chime = chime;
        this.fragment = fragment;
    }

    @Override
    protected Integer doInBackground(Context... contexts) {
        int count = AppDatabase.getChimeDao(contexts[0]).update(chime);
        // Scheduling follows the update so it sees the changed chime; the row count from update is
        // what reaches onPostExecute.
        WakeupReceiver.scheduleNextChime(contexts[0]);
        return count;
    }

    @Override
    protected void onPostExecute(Integer count) {
        fragment.notifyFinish();
    }
}
