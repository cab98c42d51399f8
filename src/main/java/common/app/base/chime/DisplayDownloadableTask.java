package common.app.base.chime;

import android.view.View;

import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment.DownloadableViewHolder;

/** Shows a voice pack row as downloadable: its download button, the other state views hidden. */
public class DisplayDownloadableTask implements Runnable {
    private final DownloadableViewHolder holder;

    public DisplayDownloadableTask(DownloadableViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.doneView.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.actionButton.setVisibility(View.VISIBLE);
    }
}
