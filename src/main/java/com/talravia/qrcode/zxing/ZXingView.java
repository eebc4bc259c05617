package com.talravia.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.talravia.qrcode.core.QRCodeView;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * The code scanner over ZXing: reads QR codes and the common bar codes from a picture.
 */
public class ZXingView extends QRCodeView {
    public final MultiFormatReader reader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A));
        // TRY_HARDER spends more time on each picture in return for more codes found.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        reader.setHints(hints);
    }

    /**
     * Big pictures are read at most about 800 px a side. The hybrid binarizer is tried first, then
     * the global one, which reads some low-contrast pictures the first misses.
     */
    @Override
    public String processBitmapData(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        // The first pass reads only the size. BitmapFactory rounds the sample size down to a power
        // of two: 4000 × 3000 gives 5, read as 4, so the picture decodes at 1000 × 750. An
        // unreadable file reports -1 and falls back to 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 800);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
        // A file that can't be decoded is treated as a picture without a code.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // The reader is shared by every decode thread, and its state holds one decode at a time.
        synchronized (reader) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            } catch (NotFoundException e) {
                try {
                    return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source))).getText();
                } catch (NotFoundException e2) {
                    return null;
                }
            } finally {
                // Runs after both attempts, whether or not a code was found, so the next decode
                // starts from a clean state.
                reader.reset();
            }
        }
    }
}
