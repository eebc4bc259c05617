package app.view.misc;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Watermark background: the text repeated over the whole area in rows turned by angle degrees.
 */
public class TiledTextDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final String text;
    public final float angle;

    /**
     * textSize is in sp.
     */
    public TiledTextDrawable(String text, int color, int textSize, float angle) {
        this.text = text;
        this.angle = angle;
        paint.setColor(color);
        // sp to pixels with the system scaledDensity, e.g. 14 sp at 3.0 gives 42 px.
        paint.setTextSize(textSize * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The turned rows must still cover the corners, so they span the diagonal.
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        // Each repeat is followed by a gap three text sizes wide.
        float stepX = paint.measureText(text) + paint.getTextSize() * 3;
        // Rows are five text sizes apart, e.g. 210 px for 42 px text. textSize must be above zero,
        // or the step is zero and the loop never ends.
        float stepY = paint.getTextSize() * 5;
        canvas.save();
        // Turning about the centre and filling a diagonal-sized square around it covers the
        // corners at any angle.
        canvas.rotate(angle, bounds.exactCenterX(), bounds.exactCenterY());
        for (float y = bounds.centerY() - diagonal / 2f; y < bounds.centerY() + diagonal / 2f; y += stepY) {
            for (float x = bounds.centerX() - diagonal / 2f; x < bounds.centerX() + diagonal / 2f; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        // Undoes the rotation for whatever draws on this canvas next.
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the text pixels are painted, so the rest stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
