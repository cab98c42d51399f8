package common.app.base.download;

/** Told how far a download has come. */
public interface ProgressCallback {
    /** Percent of the file received, 0 to 100; called on the downloading thread. */
    void onProgress(int percent);
}
