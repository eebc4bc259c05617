package app.chat.core.widget.index.header.decoration;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.widget.index.header.adapter.SectionedAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Header views by section key: each header is created, bound and measured once, until the cache is
 * cleared after a data change.
 */
public class HeaderViewCache {

    public final SectionedAdapter adapter;
    /**
     * Keyed by the section's sort char, so all rows of one section share one header view.
     */
    public final Map<Long, View> headerViews = new HashMap<>();

    public HeaderViewCache(SectionedAdapter adapter) {
        this.adapter = adapter;
    }

    public View getHeader(RecyclerView parent, int position) {
        long key = adapter.getSortCharAt(position);
        View header = headerViews.get(key);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.createHeaderHolder(parent);
            // Bound once, with the first position that asked for this key; later rows of the
            // section reuse it unbound.
            adapter.bindHeader(holder, position);
            header = holder.itemView;
            headerViews.put(key, header);
        }
        // The header spans the list's inner width (measured again if the list was resized) and
        // takes its own height.
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (header.isLayoutRequested() || header.getWidth() != width) {
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laid out at 0,0; the decoration places it by translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }
}
