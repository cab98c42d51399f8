package common.app.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A thread with its own looper; handler is ready once readyLatch is released.
 */
public class LooperThread extends Thread {
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public volatile Handler handler;

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper());
        readyLatch.countDown();
        Looper.loop();
    }
}
