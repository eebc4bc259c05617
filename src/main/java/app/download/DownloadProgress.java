/*
 * Mutable download state: percent progress, byte counts, output file and failure cause.
 */
package app.download;

import java.io.File;

public class DownloadProgress {
    public long progress;
    public long totalBytes;
    public long downloadedBytes;
    public File file;
    public Exception error;
}
