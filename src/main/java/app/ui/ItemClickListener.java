/*
 * Row click handler that passes the item at the bound position, with its holder, to the adapter's
 * eventListener; it does nothing when no listener is set.
 */
package app.ui;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final int position;
    public final BaseRecyclerAdapter adapter;
    public final ItemViewHolder holder;

    public ItemClickListener(BaseRecyclerAdapter adapter, int position, ItemViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.eventListener != null) {
            adapter.eventListener.onItemClick(adapter.getItem(position), holder, position);
        }
    }
}
