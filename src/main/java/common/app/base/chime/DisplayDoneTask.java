package common.app.base.chime;

import android.view.View;

import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment.DownloadableViewHolder;

/** Shows a voice pack row as downloaded: its done mark, the other state views hidden. */
public class DisplayDoneTask implements Runnable {
    private final DownloadableViewHolder holder;

    public DisplayDoneTask(DownloadableViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.actionButton.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.doneView.setVisibility(View.VISIBLE);
    }
}
