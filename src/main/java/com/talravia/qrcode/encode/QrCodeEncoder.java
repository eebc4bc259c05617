package com.talravia.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code pictures with ZXing.
 */
public class QrCodeEncoder {

    /**
     * A size × size QR code of the content in the given colour on white, with the logo (if any) on
     * white in the middle at a fifth of the size. The highest error correction keeps it readable
     * under the logo. Returns null when the content can't be encoded.
     */
    public static Bitmap createQrCode(String content, int size, int foregroundColor, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module instead of ZXing's usual four, so the code fills more of the
        // picture.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            // Null when ZXing rejects the content, for example text too long for level H.
            return null;
        }
        // ZXing scales the matrix to size × size, so there is one cell per pixel; the array is
        // row-major, as createBitmap reads it.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? foregroundColor : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            // A bitmap made from a pixel array can't be drawn on, so the logo goes onto a mutable
            // copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // A 500 px code gives a 100 px logo whose top-left corner is at 200, 200.
            int logoSize = size / 5, offset = (size - logoSize) / 2;
            Rect area = new Rect(offset, offset, offset + logoSize, offset + logoSize);
            Canvas canvas = new Canvas(bitmap);
            // A white ground keeps the logo's edges from reading as modules.
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            canvas.drawRect(area, white);
            canvas.drawBitmap(logo, null, area, null);
        }
        return bitmap;
    }
}
