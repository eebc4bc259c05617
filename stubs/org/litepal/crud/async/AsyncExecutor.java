package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Stand-in for LitePal's async executors (SaveExecutor, FindMultiExecutor, UpdateOrDeleteExecutor):
 * as in LitePal, the work starts on a background thread only when listen() is called, and the
 * result is handed to the callback on the main thread.
 */
public class AsyncExecutor<R> {

    public interface Callback<R> {
        void onFinish(R result);
    }

    private final Supplier<R> task;

    public AsyncExecutor(Supplier<R> task) {
        this.task = task;
    }

    public void listen(Callback<R> callback) {
        new Thread(() -> {
            R result = task.get();
            new Handler(Looper.getMainLooper()).post(() -> callback.onFinish(result));
        }).start();
    }
}
