/*
 * Draws a circular indeterminate progress indicator entirely in onDraw, which ends with invalidate
 * so that each frame schedules the next and moves the public state fields on by fixed steps. First
 * a translucent disc grows from the centre by one pixel per frame. Then a transparent hole grows
 * inside it until only a 4dp ring is left, and once the hole reaches that ring a spinning arc is
 * drawn there. setAttributes picks the colour, and the overridden setBackgroundColor and
 * setEnabled keep it in color while the real background stays transparent.
 */
package com.talravia.jtchat.base.recycleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.talravia.jtchat.R;

public class ProgressBarCircularIndeterminate extends RelativeLayout {

    public final int disabledColor;
    public float circleRadius;
    public float clearRadius;
    /**
     * Counts frames since the hole reached the ring's inner edge; once it is above zero, onDraw
     * draws the spinning arc.
     */
    public int revealCount;
    public boolean revealFinished;
    public int previousColor;
    public int color;
    public boolean animating;
    public int sweepAngle;
    public int startAngle;
    public float rotationAngle;
    public int lastStartAngle;

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);

        disabledColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);

        circleRadius = 0;
        clearRadius = 0;
        revealCount = 0;
        revealFinished = false;
        previousColor = 0;
        color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        animating = false;

        sweepAngle = 1;
        startAngle = 0;
        rotationAngle = 0;
        lastStartAngle = 0;

        // Must run after color is assigned, otherwise the default would overwrite the colour that
        // setBackgroundColor stores in color and previousColor.
        setAttributes(attrs);
    }

    /**
     * Same RGB as color with alpha 128, so the reveal is drawn at about half opacity.
     */
    public int getTranslucentColor(){
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = 128;

        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(animating){
            invalidate();
        }

        if(!revealFinished) {
            // getWidth() / 2 is integer division, so for a 100px-wide view the disc grows for 50
            // frames, from radius 1 to 50, before this branch gives way to the clearing phase.
            if (circleRadius < getWidth() / 2) {
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setColor(getTranslucentColor());

                if (circleRadius >= getWidth() / 2) {
                    circleRadius = getWidth() / 2.0F;
                } else {
                    circleRadius++;
                }
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, p);
            } else {
                // The ring is built in a fresh bitmap: first a full disc, then a CLEAR circle that
                // punches transparent pixels into its centre, so the clearing affects only the
                // bitmap and not the view's canvas; the arc below is built the same way.
                Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(bitmap);

                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setColor(getTranslucentColor());
                tempCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, p);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(getResources().getColor(android.R.color.transparent));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                // With a 4dp inset of 11px and a width of 100, the hole grows to 39 and holds
                // there. Each frame at that size adds one to revealCount, and after 50 such frames
                // the hole may widen to 50, which ends the reveal.
                if (revealCount >= 50) {
                    if (clearRadius >= getWidth() / 2) {
                        clearRadius = getWidth() / 2.0F;
                    } else {
                        clearRadius++;
                    }
                } else {
                    if (clearRadius >= getWidth() / 2 - dpToPx(4, getResources())) {
                        clearRadius = getWidth() / 2.0F - dpToPx(4, getResources());
                    } else {
                        clearRadius++;
                    }
                }

                tempCanvas.drawCircle(getWidth() / 2, getHeight() / 2, clearRadius, paint);

                canvas.drawBitmap(bitmap, 0, 0, new Paint());

                if (clearRadius >= (getWidth() / 2 - dpToPx(4, getResources()))) {
                    revealCount = revealCount + 1;
                }

                if (clearRadius >= getWidth() / 2) {
                    revealFinished = true;
                }
            }
        }

        // On each frame, the sweep grows by 6° from 1°. On the frame it would pass 290°, the start
        // begins moving forward 6° per frame while the sweep shrinks by 6°, so the tail chases the
        // head. After 49 such steps the start is 294° past lastStartAngle, which then catches up
        // to it, and the sweep is back at 1°. rotationAngle adds a further 4° per frame.
        if(revealCount > 0) {

            if (startAngle == lastStartAngle) {
                sweepAngle = sweepAngle + 6;
            }

            if (sweepAngle >= 290 || startAngle > lastStartAngle) {
                startAngle = startAngle + 6;
                sweepAngle = sweepAngle - 6;
            }

            if (startAngle > lastStartAngle + 290) {
                lastStartAngle = startAngle;
                startAngle = lastStartAngle;
                sweepAngle = 1;
            }

            rotationAngle = rotationAngle + 4;

            canvas.rotate(rotationAngle, getWidth() / 2, getHeight() / 2);

            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(bitmap);

            Paint sPaint = new Paint();
            sPaint.setAntiAlias(true);
            sPaint.setColor(color);
            tempCanvas.drawArc(new RectF(0, 0, getWidth(), getHeight()), startAngle, sweepAngle, true, sPaint);

            Paint tPaint = new Paint();
            tPaint.setAntiAlias(true);
            tPaint.setColor(getResources().getColor(android.R.color.transparent));
            tPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            tempCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - dpToPx(4, getResources()), tPaint);

            canvas.drawBitmap(bitmap, 0, 0, new Paint());
        }

        invalidate();
    }

    /**
     * attrs must not be null, since it is read without a check. android:background is tried first
     * as a resource reference and then as a literal colour integer, with -1 meaning absent; if
     * neither is found, colorPrimary is used, and the chosen colour goes through
     * setBackgroundColor.
     */
    public void setAttributes(AttributeSet attrs){
        setMinimumHeight(dpToPx(32, getResources()));
        setMinimumWidth(dpToPx(32, getResources()));

        int index;
        int attributeResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background",-1);
        if(attributeResourceId != -1){
            setBackgroundColor(getResources().getColor(attributeResourceId));
        } else {
            index = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);
            if(index != -1){
                setBackgroundColor(index);
            } else {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            }
        }

        // This replaces the 32dp minimum height set above, leaving a 3dp minimum height and a 32dp
        // minimum width.
        setMinimumHeight(dpToPx(3, getResources()));
    }

    @Override
    public void setBackgroundColor(int color) {
        // The view's own background always stays transparent, and the requested colour is only
        // stored in color for onDraw. previousColor is updated only while the view is enabled, so
        // the disabled colour never overwrites the colour to restore.
        super.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if(isEnabled()){
            previousColor = color;
        }
        this.color = color;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if(enabled){
            setBackgroundColor(previousColor);
        } else {
            setBackgroundColor(disabledColor);
        }

        invalidate();
    }

    public static int dpToPx(float dp, Resources r) {
        // The result is truncated toward zero, so 4dp at a density of 2.625 is 10.5 and becomes
        // 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
