package app.chat.core.widget.index.header.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.widget.index.header.adapter.SectionedAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a section header above the first row of each section of a vertical list; the header of the
 * top section sticks to the top until the next one pushes it out.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public final SectionedAdapter adapter;
    public final HeaderViewCache headerProvider;
    // Where each header was last drawn, by the adapter position it belongs to.
    public final Map<Integer, Rect> headerRects = new HashMap<>();

    public StickyHeaderDecoration(SectionedAdapter adapter) {
        this.adapter = adapter;
        this.headerProvider = new HeaderViewCache(adapter);
    }

    public boolean hasNewHeader(int position) {
        // A section starts at position 0 or where the sort char differs from the row above.
        return position == 0 || adapter.getSortCharAt(position) != adapter.getSortCharAt(position - 1);
    }

    /**
     * A header whose view was made GONE (the "↑" section) takes no room.
     */
    public int headerHeight(RecyclerView parent, int position) {
        View header = headerProvider.getHeader(parent, position);
        return header.getVisibility() == View.GONE ? 0 : header.getHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows being removed, or past the adapter's data, get no room.
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
            return;
        }
        if (hasNewHeader(position)) {
            // Room above a section's first row as tall as its header, so the drawn header covers
            // no row.
            outRect.top = headerHeight(parent, position);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Rebuilt on every frame from what is drawn now.
        headerRects.clear();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
                continue;
            }
            // The first visible row always shows its section's header; later rows only at a section start.
            if (i != 0 && !hasNewHeader(position)) {
                continue;
            }
            View header = headerProvider.getHeader(parent, position);
            if (header.getVisibility() == View.GONE) {
                continue;
            }
            int height = header.getHeight();
            // By default the header sits just above its row.
            int top = child.getTop() - height;
            if (i == 0) {
                // The top header is pinned: it never goes above the list's top.
                top = Math.max(0, top);
                // The next section's header pushes this one up as it arrives.
                if (i + 1 < parent.getChildCount()) {
                    // Since i is 0, this is the row right after it.
                    View next = parent.getChildAt(1);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && nextPosition < adapter.getItemCount()
                            && adapter.getSortCharAt(nextPosition) != adapter.getSortCharAt(position)) {
                        // E.g. next row top 100, next header 40, this header 40: top is at most
                        // 20, so this header's bottom meets the next header's top.
                        top = Math.min(top, next.getTop() - headerHeight(parent, nextPosition) - height);
                    }
                }
            }
            int left = parent.getPaddingLeft();
            canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
            // The area drawn, in the list's coordinates.
            headerRects.put(position, new Rect(left, top, left + header.getWidth(), top + height));
        }
    }
}
