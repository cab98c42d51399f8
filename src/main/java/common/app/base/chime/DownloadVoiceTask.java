/*
 * onClick puts a progress listener for the pack into the fragment's progressMap and queues this
 * task on the background executor. run then downloads the zip into the cache folder, unpacks it
 * and stores a VoiceDownloaded row. On the main thread it shows a failure toast if needed and
 * rebinds the list. An entry in progressMap marks a pack as in progress: onClick ignores a pack
 * that is already there, and BindDownloadableTask sends that pack's progress to whatever view is
 * bound to its row.
 */
package common.app.base.chime;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bravanor.util.Unzipper;
import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment;
import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment.DownloadableViewHolder;
import com.lansaza.timekeeper.app.VoiceDownloadable;
import com.lansaza.timekeeper.chime.VoiceDownloaded;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download button of a voice pack row: fetches the pack's zip (downloadParams: its address,
 * relative to the server's base address or absolute; downloadMethod: the HTTP method when given),
 * unpacks it into the app's voice folder and records it as a downloaded voice. A pack holds clips
 * named by time, HHmm.mp3 (0800.mp3 is spoken at 08:00), loose or in one folder.
 */
public class DownloadVoiceTask implements View.OnClickListener, Runnable {
    /**
     * This pattern is stored as the voice's matchPolicy, so VoiceItem formats the chime time with
     * it and looks for that file; 08:00 gives 0800.mp3.
     */
    public static final String MATCH_POLICY = "HHmm'.mp3'";

    private final ChimeVoiceDownloadListFragment fragment;
    private final VoiceDownloadable download;
    private final DownloadableViewHolder holder;
    /**
     * onClick sets context and listener before it queues the task, and run relies on both of them.
     */
    private Context context;
    private ChimeVoiceDownloadListFragment.ProgressListener listener;

    public DownloadVoiceTask(ChimeVoiceDownloadListFragment fragment, VoiceDownloadable download,
                             DownloadableViewHolder holder) {
        this.fragment = fragment;
        this.download = download;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A second tap while the pack is downloading does nothing, even from another view bound to
        // the same pack.
        if (fragment.progressMap.containsKey(download.getId())) {
            return;
        }
        context = fragment.requireContext().getApplicationContext();
        listener = fragment.new ProgressListener(holder);
        // The map holds the listener only weakly, and this task's listener field keeps it alive
        // while the download runs.
        fragment.progressMap.put(download.getId(), new WeakReference<>(listener));
        fragment.displayInProgress(holder);
        TaskExecutor.execute(this);
    }

    @Override
    public void run() {
        boolean done = false;
        try {
            done = downloadAndUnpack();
        } catch (Exception e) {
            Log.w("voiceDown", "download " + download.getId() + ": " + e);
        }
        // The entry is removed on success and on failure alike, so a failed pack can be tapped
        // again.
        fragment.progressMap.remove(download.getId());
        final boolean success = done;
        TaskExecutor.mainHandler.post(() -> {
            if (!success) {
                AppUtils.showToast(context, R.string.voice_download_failed);
            }
            // Rebinding shows the row done (or downloadable again).
            fragment.chimeVoiceDownloadAdapter.notifyDataSetChanged();
        });
    }

    private boolean downloadAndUnpack() throws Exception {
        // A relative downloadParams is resolved after the last slash of the base address, while an
        // absolute address replaces the base entirely.
        URL url = new URL(new URL(PreferenceUtils.getServerUrl(context)), download.getDownloadParams());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (StringUtils.isNotEmpty(download.getDownloadMethod())) {
            connection.setRequestMethod(download.getDownloadMethod());
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return false;
        }
        File zip = new File(context.getCacheDir(), "voice_" + download.getId() + ".zip");
        // getContentLength gives -1 when the server sends no length, and in that case no progress
        // is reported.
        long total = connection.getContentLength();
        long received = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                received += n;
                if (total > 0) {
                    // The product is computed in long so large files cannot overflow; receiving
                    // 4096 of 16384 bytes gives 25.
                    listener.onProgress((int) (received * 100 / total));
                }
            }
        }
        // Beside the database, so chimes can speak before the device is first unlocked.
        File root = new File(AppUtils.getStorageContext(context).getFilesDir(), "voices/" + download.getId());
        new Unzipper(zip.getPath(), root.getPath() + "/").unzip();
        zip.delete();
        File[] files = root.listFiles();
        // If the zip holds exactly one folder, the clips are inside it; otherwise the clips lie
        // directly in root.
        File clips = files != null && files.length == 1 && files[0].isDirectory() ? files[0] : root;
        String[] names = clips.list();
        // An empty pack stores no row. clips is deleted before root because a folder can only be
        // deleted once it is empty.
        if (names == null || names.length == 0) {
            clips.delete();
            root.delete();
            return false;
        }
        VoiceDownloaded voice = new VoiceDownloaded();
        voice.extId = download.getId();
        voice.title = download.getTitle();
        voice.description = download.getDescription();
        voice.matchPolicy = MATCH_POLICY;
        voice.directory = root.getAbsolutePath();
        voice.voiceDirectory = clips.getAbsolutePath();
        // audioFiles lists every name in the clip folder, joined with commas.
        voice.audioFiles = StringUtils.join(names, ",");
        voice.createTime = System.currentTimeMillis();
        // Only once this row exists does BindDownloadableTask find the pack by its ext id and show
        // the row as done.
        AppDatabase.getVoiceDao(context).insert(voice);
        return true;
    }
}
