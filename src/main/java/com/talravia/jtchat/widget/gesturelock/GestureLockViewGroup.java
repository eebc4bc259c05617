package com.talravia.jtchat.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.chat.widget.gesture.listener.PasswordSetListener;
import app.view.misc.gesture.lock.GestureErrorCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码: a 3×3 grid of dots joined by the finger; the pattern is the string of dot indexes 0–8
 * in the order touched, e.g. "0125". With a password set, each draw is checked against it and the
 * GestureEventListener told the outcome; without one, a new pattern must be drawn twice alike, then
 * the PasswordSetListener is told. Wrong draws are counted: at maxErrorCount the error listener is
 * told and further draws are ignored.
 */
public class GestureLockViewGroup extends View {

    /**
     * An empty password means none is set, so draws go to the setting flow; it is never null, see
     * setCorrectPassword.
     */
    public String password = "";
    /**
     * Non-null only between the first draw of a new pattern and the confirming one.
     */
    public String firstPassword;
    public final List<Integer> selected = new ArrayList<>();
    public float touchX, touchY;
    public boolean drawing;
    public boolean wrong;
    public int maxErrorCount;
    public int errorCount;
    public GestureEventListener eventListener;
    public GestureEventMoreEventsListener moreEventsListener;
    public PasswordSetListener settingListener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setCorrectPassword(String password) {
        // null is stored as empty, so hasPassword and equals need no null check.
        this.password = password == null ? "" : password;
    }

    public String getPassword() {
        return password;
    }

    public boolean hasPassword() {
        return !TextUtils.isEmpty(password);
    }

    /**
     * Clears the drawn pattern.
     */
    public void reset() {
        selected.clear();
        wrong = false;
        invalidate();
    }

    /**
     * Forgets a first pattern still waiting to be confirmed.
     */
    public void resetSettingState() {
        firstPassword = null;
    }

    public void setGestureEventListener(GestureEventListener listener) {
        eventListener = listener;
    }

    public void setGesturePasswordSettingListener(PasswordSetListener listener) {
        settingListener = listener;
    }

    public void setMaxErrorCount(int count, GestureEventMoreEventsListener listener) {
        maxErrorCount = count;
        moreEventsListener = listener;
    }

    public void setMaxErrorCount(int count, GestureErrorCallback callback) {
        maxErrorCount = count;
        // Adapts the callback to the listener interface, so both overloads behave the same.
        moreEventsListener = callback::onErrorLimitReached;
    }

    public float cellSize() {
        // Cells are square and sized by the shorter side; e.g. a 900×1200 view has 300 px cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    public float centerX(int dot) {
        // The grid is centred in the view; in a 900×1200 view, dot 4 sits at (450, 600).
        return (dot % 3 + 0.5f) * cellSize() + (getWidth() - 3 * cellSize()) / 2;
    }

    public float centerY(int dot) {
        return (dot / 3 + 0.5f) * cellSize() + (getHeight() - 3 * cellSize()) / 2;
    }

    /**
     * The dot whose circle (a third of a cell across on each side) holds the point, or -1.
     */
    public int dotAt(float x, float y) {
        for (int dot = 0; dot < 9; dot++) {
            // A hit radius of a third of a cell leaves a gap between neighbouring circles, so a
            // touch can fall on no dot.
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) < cellSize() / 3) return dot;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the limit is reached, touches are not consumed; a maxErrorCount of 0 or less never
        // locks.
        if (maxErrorCount > 0 && errorCount >= maxErrorCount) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                drawing = true;
                // fall through: the first touch may already be on a dot
            case MotionEvent.ACTION_MOVE:
                int dot = dotAt(touchX, touchY);
                // Each dot counts once, so a dot passed over again is not added and a pattern has
                // at most nine digits.
                if (dot != -1 && !selected.contains(dot)) selected.add(dot);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // An up with no dot touched is neither checked nor counted.
                if (!selected.isEmpty()) onGestureFinished();
                break;
        }
        invalidate();
        return true;
    }

    public void onGestureFinished() {
        StringBuilder sb = new StringBuilder();
        for (int dot : selected) sb.append(dot);
        String drawn = sb.toString();
        boolean matched;
        if (hasPassword()) {
            // Compared as strings, so order matters: "0125" does not match "5210".
            matched = drawn.equals(password);
            if (eventListener != null) eventListener.onGestureEvent(matched);
        } else if (firstPassword == null) {
            // First draw of a new pattern: wait for the confirming one.
            firstPassword = drawn;
            // Cleared so the first pattern disappears before the confirming draw.
            selected.clear();
            return;
        } else {
            matched = drawn.equals(firstPassword);
            // Any confirming draw ends the attempt; after a mismatch, the next draw is a new first
            // one.
            firstPassword = null;
            if (matched) {
                password = drawn;
                if (settingListener != null) settingListener.onPasswordSet();
            }
        }
        if (!matched) {
            // A failed confirmation while setting counts as an error too.
            wrong = true;
            errorCount++;
            // Testing for equality fires the listener once, exactly when the limit is reached;
            // after that, touches are refused.
            if (errorCount == maxErrorCount && moreEventsListener != null) {
                moreEventsListener.onMaxEventError();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = wrong ? Color.RED : Color.parseColor("#1E88E5");
        float r = cellSize() / 3;
        // The stroke is an eighth of the circle radius, e.g. 12.5 px for 300 px cells.
        paint.setStrokeWidth(r / 8);
        for (int dot = 0; dot < 9; dot++) {
            boolean on = selected.contains(dot);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? color : Color.GRAY);
            canvas.drawCircle(centerX(dot), centerY(dot), r, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                // A touched dot also gets a filled centre a third of the radius across.
                canvas.drawCircle(centerX(dot), centerY(dot), r / 3, paint);
            }
        }
        paint.setColor(color);
        // Lines join the dots in touch order.
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        if (drawing && !selected.isEmpty()) {
            // While drawing, a line follows the finger from the last dot.
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }

    public interface GestureEventListener {
        void onGestureEvent(boolean matched);
    }

    public interface GestureEventMoreEventsListener {
        void onMaxEventError();
    }
}
