package com.talravia.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * A code scanner view: a camera preview area under the scan frame, and the decoding of a picked
 * picture (decodeQRCode), whose text goes to the Delegate on the main thread. The camera preview
 * and the flashlight are a device and can't run here: that part is a plain view and its calls do
 * nothing, so codes come only from pictures.
 */
public abstract class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    public Delegate delegate;
    public final ScanBoxView scanBoxView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        // Fills the whole view so the frame is centred on the whole preview area.
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The text of the code in the picture at this path, or null. Runs off the main thread. */
    public abstract String processBitmapData(String picturePath);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void showScanRect() {
        scanBoxView.setVisibility(VISIBLE);
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void startScan() {
    }

    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    /** Decodes the picture in the background; a picture without a code leaves the scanner open. */
    public void decodeQRCode(final String picturePath) {
        // Each call starts its own thread, so a large picture is decoded without blocking the UI;
        // several decodes may run at once.
        new Thread(() -> {
            final String result = processBitmapData(picturePath);
            // The toast and the delegate are UI work, so the result goes back to the main thread;
            // a delegate cleared by destroy drops a found text.
            mainHandler.post(() -> {
                if (result == null) {
                    Toast.makeText(getContext(), "未发现二维码/条码", Toast.LENGTH_SHORT).show();
                } else if (delegate != null) {
                    delegate.onScanQRCodeSuccess(result);
                }
            });
        }).start();
    }

    public void destroy() {
        // Drops the results already queued. A decode still running posts later: a text it finds
        // then meets a null delegate, while a picture without a code still shows the toast.
        mainHandler.removeCallbacksAndMessages(null);
        delegate = null;
    }
}
