package app.shared.core.data;

import android.content.Context;
import android.os.AsyncTask;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.chime.ChimeData;
import com.lansaza.timekeeper.chime.ChimeEditFragment;

/**
 * Stores a new chime, switched on, then closes the editor.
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
        chime.enable = true;
        return AppDatabase.getChimeDao(contexts[0]).insert(chime);
    }

    @Override
    protected void onPostExecute(Long id) {
        fragment.notifyFinish();
    }
}
