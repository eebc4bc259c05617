/*
 * Draws a solid horizontal bar under the visible rows of a RecyclerView. getItemOffsets reserves a
 * gap below every item, and onDraw paints a rectangle into that gap. The constructor converts
 * sizes given in dp to pixels once. A shared Paint carries the color. Each bar spans the list
 * width minus its padding and the two insets.
 */
package com.talravia.jtchat.base.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表默认条目线（底部）
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public int dividerHeight;
    public Paint dividerPaint;
    public int leftInset;
    public int rightInset;

    /**
     * dpHeight and both insets are dp values, and all three are converted to pixels here.
     */
    public DividerItemDecoration(Context context, float dpHeight, @ColorInt int dividerColor, int leftInset, int rightInset) {
        dividerHeight = dpToPx(context, dpHeight);
        // Keeps at least one pixel, so a small dp height cannot round down to an invisible
        // zero-height bar.
        dividerHeight = Math.max(dividerHeight, 1);
        // 仅构建日志文本，未输出
        new StringBuilder("DefaultItemDecoration: ").append(dividerHeight).toString();
        this.leftInset = dpToPx(context, leftInset);
        this.rightInset = dpToPx(context, rightInset);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
    }

    /**
     * Unlike the other constructor, this one sets no one-pixel floor and no insets, so both insets
     * stay 0. Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
     */
    public DividerItemDecoration(Context context, int dpHeight, String dividerColor) {
        dividerHeight = dpToPx(context, dpHeight);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.parseColor(dividerColor));
    }

    public int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25,
        // which casts to 3.
        return (int) (value * scale + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets this gap, including the last one, even though onDraw paints no bar under
        // the last visible child.
        outRect.bottom = dividerHeight;  // 需要绘制的条目线高度
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        // The bar's left and right edges sit inside the list padding and are pulled in further by
        // the pixel insets.
        int dl = parent.getPaddingLeft() + leftInset;
        int dr = parent.getWidth() - parent.getPaddingRight() - rightInset;
        //最后一项不画
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            // Starting at the child's bottom makes the bar fill exactly the gap reserved in
            // getItemOffsets.
            int top = child.getBottom();
            int bottom = top + dividerHeight;
            c.drawRect(dl, top, dr, bottom, dividerPaint);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
