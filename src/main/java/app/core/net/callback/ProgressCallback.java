package app.core.net.callback;

import com.talravia.http.error.HttpError;

/**
 * Callback of a transfer, on the main thread: start, progress, then the result or the error, then
 * finish.
 */
public abstract class ProgressCallback<T> {

    public void onStart() {
    }

    public abstract void onProgress(long current, long total, boolean done);

    public abstract void onSuccess(T result);

    public abstract void onError(HttpError error);

    public void onFinish() {
    }
}
