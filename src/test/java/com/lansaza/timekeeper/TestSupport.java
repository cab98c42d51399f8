package com.lansaza.timekeeper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lansaza.timekeeper.task.TaskExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Waits for the app's background work (TaskExecutor, AsyncTask, Room) and the main looper. */
public final class TestSupport {
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            TaskExecutor.execute(latch::countDown);
            latch.await();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Closes the database once queued work is done, so no late task reopens an old one. */
    public static void closeDatabase() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        TaskExecutor.execute(latch::countDown);
        latch.await();
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }
}
