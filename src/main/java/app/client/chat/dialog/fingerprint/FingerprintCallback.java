package app.client.chat.dialog.fingerprint;

/**
 * Outcome of a fingerprint check.
 */
public interface FingerprintCallback {
    void onSuccess();

    void onFailed();

    void onCancel();

    /**
     * The user chose the backup password instead.
     */
    void onFallback();

    /**
     * Hardware exists but no fingerprint is enrolled yet.
     */
    void onNotEnrolled();

    void onUnavailable();
}
