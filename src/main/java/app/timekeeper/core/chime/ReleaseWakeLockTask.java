package app.timekeeper.core.chime;

import android.content.Context;
import android.os.PowerManager;

import com.common.android.utils.AppUtils;

/**
 * Releases a wake lock on the background thread, so it is held until the work queued there before
 * it (the scheduling of the next chime) is done; its timeout releases it in any case.
 */
public class ReleaseWakeLockTask implements Runnable {
    public final PowerManager.WakeLock wakeLock;

    public ReleaseWakeLockTask(Context context, PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    @Override
    public void run() {
        AppUtils.releaseWakeLock(wakeLock);
    }
}
