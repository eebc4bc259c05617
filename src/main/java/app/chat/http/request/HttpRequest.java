package app.chat.http.request;

import com.talravia.http.callback.HttpCallback;
import com.talravia.http.model.HttpHeaders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.chat.helper.HttpFileDownloader;
import common.util.ApiClient;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A multipart POST: text fields and files, with optional upload progress per file.
 */
public class HttpRequest {
    public final String url;
    public final HttpHeaders headers = new HttpHeaders();
    public final Params params = new Params();

    public HttpRequest(String url) {
        this.url = url;
    }

    /**
     * Text fields go first, in insertion order, then files in the order added; every file is sent
     * as application/octet-stream.
     */
    public void execute(HttpCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : params.fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        for (FilePart part : params.files) {
            RequestBody content = RequestBody.create(part.file, MediaType.parse("application/octet-stream"));
            // Without a listener the file body is sent as is, with no progress counting.
            body.addFormDataPart(part.key, part.name, part.listener == null ? content : new ProgressBody(content, part.listener));
        }
        ApiClient.execute(ApiClient.newRequest(url, headers).post(body.build()).build(), callback);
    }

    /**
     * The fields and files of the request.
     */
    public static class Params {
        public final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        public final List<FilePart> files = new ArrayList<>();

        /**
         * A repeated key replaces the earlier value but keeps its first position.
         */
        public void put(String key, String value) {
            fields.put(key, value);
        }

        public void put(String key, File file, String name, HttpFileDownloader.DownloadCallback listener) {
            files.add(new FilePart(key, file, name, listener));
        }

        /**
         * Each file goes under the same key with its own name, and all share one listener, whose
         * progress restarts at zero for each file.
         */
        public void putFileParams(String key, List<File> files, HttpFileDownloader.DownloadCallback listener) {
            for (File file : files) {
                put(key, file, file.getName(), listener);
            }
        }
    }

    static class FilePart {
        final String key;
        final File file;
        final String name;
        final HttpFileDownloader.DownloadCallback listener;

        FilePart(String key, File file, String name, HttpFileDownloader.DownloadCallback listener) {
            this.key = key;
            this.file = file;
            this.name = name;
            this.listener = listener;
        }
    }

    /**
     * Reports the bytes written so far to the listener, and completion once all are written.
     */
    static class ProgressBody extends RequestBody {
        final RequestBody delegate;
        final HttpFileDownloader.DownloadCallback listener;

        ProgressBody(RequestBody delegate, HttpFileDownloader.DownloadCallback listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        /**
         * Listener calls run on the thread writing the body, not the main thread; only onProgress
         * and onComplete are ever called.
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Example: 8192 of 20000 bytes gives 40.
                    listener.onProgress(written, total, (int) (written * 100 / Math.max(total, 1)));
                }
            });
            delegate.writeTo(counting);
            // Bytes still held in the counting buffer reach the sink and are counted only on
            // flush, before onComplete.
            counting.flush();
            listener.onComplete();
        }
    }
}
