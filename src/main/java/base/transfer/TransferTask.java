package base.transfer;

/**
 * Where a file transfer reports to: the bytes done so far, its end, or its failure.
 */
public interface TransferTask {
    /**
     * current and total are in bytes. percent is the share of total done.
     */
    void onProgress(long current, long total, int percent);

    void onComplete();

    void onError(Exception e);
}
