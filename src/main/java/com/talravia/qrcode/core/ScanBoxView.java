package com.talravia.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * The scan frame over the camera preview: a square in the middle with the tip text below it.
 */
public class ScanBoxView extends View {
    public String tipText = "将二维码/条码放入框内，即可自动扫描";
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public ScanBoxView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(14 * density);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is two thirds of the shorter side, centred: a 1080 × 1920 view gives a 720 px
        // square at left 180, top 600.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
        // Before layout the side is 0, so the tip is only laid out once there is a positive width.
        if (side > 0) {
            StaticLayout layout = new StaticLayout(tipText, tipPaint, side, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            // The tip starts one text height below the frame and wraps at the frame's width.
            canvas.translate(left, top + side + tipPaint.getTextSize());
            layout.draw(canvas);
        }
    }
}
