/*
 * Downloads a voice pack zip in the background while a ProgressDialog shows progress. It then
 * unpacks the zip into the activity's storage folder, deletes the zip and makes sure a .nomedia
 * file exists there. setProgressDialog and setOutputPath must both be called before execute, since
 * onPreExecute and the background work use them, and the URL is the first execute argument.
 * downloadFile returns null on success and an error text on failure. onDownloadDone shows a
 * failure toast for non-null results, otherwise applies any pending ringtone unless the task was
 * cancelled, and refreshes the list either way.
 */
package com.bravanor.chime;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bravanor.util.Unzipper;
import com.lansaza.timekeeper.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class RingtoneDownloadTask extends  AsyncTask<String, String, String> {
    final ChimeRingtonesActivity activity;

    private ProgressDialog progressDialog;
    private String         outputPath;

    public RingtoneDownloadTask(ChimeRingtonesActivity activity) {
        this.activity = activity;
    }

    private String getOutputPath() {
        return outputPath;
    }

    private void setAsRingtone(String inputFile, String toPath) {
        Unzipper unzipper = new Unzipper(inputFile, toPath);
        unzipper.unzip();
    }

    protected String downloadFile(String... params) {
        try {
            URL url = new URL(params[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // getContentLength gives -1 when the server sends no length, and that value becomes
            // the dialog maximum.
            int bytesTotal = connection.getContentLength();
            progressDialog.setMax(bytesTotal);

            // The connection opened above only supplies the length; the data is read from a second
            // stream opened with url.openStream. Both streams are closed on exit, even when an
            // exception is thrown.
            try (InputStream is = new BufferedInputStream(url.openStream());
                 OutputStream os = new FileOutputStream(getOutputPath())) {
                long total = 0;
                byte data[] = new byte[1024];
                int count;
                while ((count = is.read(data)) != -1) {
                    total += count;
                    // Reports the running byte count as text, and onDownloadProgress parses it
                    // back into an int.
                    publishProgress(String.valueOf(total));
                    os.write(data, 0, count);
                    // Cancellation is checked after each chunk of up to 1024 bytes is written, so
                    // a cancel stops the loop within one chunk.
                    if (isCancelled()) {
                        break;
                    }
                }
                os.flush();
            }
        } catch (Exception e) {
            // nothing or only a part came: no voice is unpacked or applied
            new File(getOutputPath()).delete();
            return e.toString();
        }

        // A cancelled download leaves a partial zip, which is deleted and never unpacked.
        if (isCancelled()) {
            File partialFile = new File(getOutputPath());
            if (partialFile.exists()) {
                partialFile.delete();
            }
        }
        else {
            // Unpacks into the storage folder first; only then is the zip removed.
            setAsRingtone(getOutputPath(), activity.getStorageDirPath());
            File saved = new File(getOutputPath());
            saved.delete();

            // Keeps a plain .nomedia file in the folder; anything else under that name is deleted
            // first. Media scanners skip folders that hold this file, so the voice clips stay out
            // of media libraries. A failure to create it is ignored.
            File nomedia = new File(activity.getStorageDirPath(), ".nomedia");
            if (!(nomedia.exists() && nomedia.isFile())) {
                nomedia.delete();
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                }
            }

        }
        return null;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /*
     * Called whenever downloadFile calls publishProgress
     */
    protected void onDownloadProgress(String... progress) {
        int bytesReceived = Integer.parseInt(progress[0]);
        progressDialog.setProgress(bytesReceived);
    }

    /*
     * Called after downloadFile finishes
     */
    protected void onDownloadDone(String result) {
        progressDialog.dismiss();
        // 立即应用。
        if (result != null) {
            Toast.makeText(activity, R.string.voice_download_failed, Toast.LENGTH_SHORT).show();
        } else if(!isCancelled()){
            // A pendingIndex of 0 means no ringtone is waiting to be applied. A non-zero value
            // indexes activity.ringtones and is cleared once applied.
            if(activity.pendingIndex!=0){
                ChimeRingtone ringtone = activity.ringtones.get(activity.pendingIndex);
                ChimeRingtonesActivity.applyRingtone(activity, ringtone);
                activity.pendingIndex = 0;

            }
        }

        // Runs after success and failure alike, so the list shows the new download state.
        activity.refreshRingtones();
    }

    /**
     * Sets the dialog to zero before showing it; the real maximum is set once the content length
     * is known.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setProgress(0);
        progressDialog.setMax(0);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        onDownloadDone(result);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        onDownloadProgress(progress);
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }


}
