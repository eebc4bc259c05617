package app.client.chat.dialog.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Button;

/**
 * Asks for a fingerprint through the platform fingerprint API in a dialog, as soon as it is made.
 */
public class FingerprintVerifier {

    /**
     * Settings of the check: the callback, the button tint, whether a result closes the dialog,
     * and whether the backup password is offered.
     */
    public static class Builder {
        public final Activity activity;
        public FingerprintCallback callback;
        public int tintColor;
        public boolean autoDismiss = true;
        public boolean showBackupPassword;

        public Builder(Activity activity) {
            this.activity = activity;
        }
    }

    public final Builder builder;
    public AlertDialog dialog;
    public CancellationSignal cancellation = new CancellationSignal();

    /**
     * callback must be set before this runs: unavailable or unenrolled devices get their answer at
     * once, and dialog then stays null.
     */
    public FingerprintVerifier(Builder builder) {
        this.builder = builder;
        FingerprintManager manager = (FingerprintManager) builder.activity.getSystemService(Activity.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            builder.callback.onUnavailable();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            builder.callback.onNotEnrolled();
            return;
        }
        // Not cancelable, so only the buttons close it; each cancels the signal so the sensor
        // stops listening.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(builder.activity)
                .setTitle("指纹验证")
                .setMessage("请验证已有指纹")
                .setCancelable(false)
                .setNegativeButton("取消", (d, which) -> {
                    cancellation.cancel();
                    builder.callback.onCancel();
                });
        if (builder.showBackupPassword) {
            dialogBuilder.setPositiveButton("使用密码", (d, which) -> {
                cancellation.cancel();
                builder.callback.onFallback();
            });
        }
        dialog = dialogBuilder.show();
        // The positive button is null when no backup password is offered; tint 0 keeps the default
        // colours.
        for (int which : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && builder.tintColor != 0) {
                button.setTextColor(builder.tintColor);
            }
        }
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Success closes the dialog whatever autoDismiss says.
                dialog.dismiss();
                builder.callback.onSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                // With autoDismiss off, the sensor keeps listening after a mismatch, so the user
                // can try again.
                if (builder.autoDismiss) {
                    cancellation.cancel();
                    dialog.dismiss();
                }
                builder.callback.onFailed();
            }
        }, null);
    }
}
