package app.chat.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import common.util.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Downloads chat files into a directory; progress and the end are reported on the main thread.
 */
public class HttpFileDownloader {
    public static HttpFileDownloader instance;

    /**
     * Progress of one transfer. A finished download calls onComplete then onFinished; a failed one
     * calls onError.
     */
    public abstract static class DownloadCallback {
        public void onProgress(long current, long total, int percent) {
        }

        public void onComplete() {
        }

        public void onError(Exception e) {
        }

        public void onFinished() {
        }
    }

    /**
     * The file is written as dir/name, replacing any file there; every callback is posted to the
     * main thread, never run on OkHttp's.
     */
    public void download(String url, String dir, String name, final DownloadCallback callback) {
        final File file = new File(dir, name);
        ApiClient.client.newCall(ApiClient.newRequest(url, ApiClient.getHeaders()).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ApiClient.mainHandler.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (InputStream in = response.body().byteStream()) {
                    // A failed status goes through the catch too, so the caller gets onError and
                    // no file is kept.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when unknown; Math.max keeps the division off zero.
                    // Example: 4096 of 16384 bytes gives 25.
                    long total = response.body().contentLength();
                    long current = 0;
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            // current keeps changing, so the lambda captures this copy.
                            final long done = current;
                            ApiClient.mainHandler.post(() -> callback.onProgress(done, total, (int) (done * 100 / Math.max(total, 1))));
                        }
                    }
                    // One runnable keeps onComplete and onFinished back to back.
                    ApiClient.mainHandler.post(() -> {
                        callback.onComplete();
                        callback.onFinished();
                    });
                } catch (final IOException e) {
                    // A partial file is removed so a broken download never sits under the final
                    // name.
                    file.delete();
                    ApiClient.mainHandler.post(() -> callback.onError(e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
