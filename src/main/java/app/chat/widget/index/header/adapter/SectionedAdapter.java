package app.chat.widget.index.header.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows fall into sections, each drawn under one sticky header by
 * StickyHeaderDecoration. VH is the adapter's row holder type.
 */
public interface SectionedAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Section key of the row; neighbouring rows with the same key share one header.
     */
    long getSortCharAt(int position);

    /**
     * One holder is made per header; bindHeader fills it for the section of the row at position.
     */
    RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent);

    void bindHeader(RecyclerView.ViewHolder header, int position);

    int getItemCount();
}
