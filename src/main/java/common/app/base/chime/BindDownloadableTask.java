package common.app.base.chime;

import android.content.Context;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment;
import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment.DownloadableViewHolder;
import com.lansaza.timekeeper.app.VoiceDownloadable;
import com.lansaza.timekeeper.task.TaskExecutor;

import common.app.base.download.ProgressCallback;

import java.lang.ref.WeakReference;

/**
 * Off the main thread, finds a voice pack row's state: done when the pack is among the downloaded
 * voices, in progress while it downloads, else downloadable with its download button.
 */
public class BindDownloadableTask implements Runnable {
    private final ChimeVoiceDownloadListFragment fragment;
    private final VoiceDownloadable download;
    private final DownloadableViewHolder holder;

    public BindDownloadableTask(ChimeVoiceDownloadListFragment fragment, VoiceDownloadable download,
                                DownloadableViewHolder holder) {
        this.fragment = fragment;
        this.download = download;
        this.holder = holder;
    }

    @Override
    public void run() {
        Context context = fragment.getContext();
        Integer id = download.getId();
        if (context == null || id == null) {
            return;
        }
        WeakReference<ProgressCallback> progress = fragment.progressMap.get(id);
        ProgressCallback listener = progress != null ? progress.get() : null;
        if (AppDatabase.getVoiceDao(context).findByExtId(id) != null) {
            fragment.displayDone(holder);
        } else if (listener instanceof ChimeVoiceDownloadListFragment.ProgressListener) {
            // The row may be bound to another view now: progress goes to this one.
            ((ChimeVoiceDownloadListFragment.ProgressListener) listener).holder = holder;
            fragment.displayInProgress(holder);
        } else {
            TaskExecutor.mainHandler.post(() -> holder.actionButton.setOnClickListener(
                    new DownloadVoiceTask(fragment, download, holder)));
            fragment.displayDownloadable(holder);
        }
    }
}
