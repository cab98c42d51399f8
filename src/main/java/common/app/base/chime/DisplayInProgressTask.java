package common.app.base.chime;

import android.view.View;

import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment.DownloadableViewHolder;

/** Shows a voice pack row as in progress: its progress bar, the other state views hidden. */
public class DisplayInProgressTask implements Runnable {
    private final DownloadableViewHolder holder;

    public DisplayInProgressTask(DownloadableViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.actionButton.setVisibility(View.INVISIBLE);
        holder.doneView.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
    }
}
