/*
 * Row long-click handler that passes the item at the bound position to the adapter's eventListener
 * and returns that listener's result. Without a listener it returns false, so the long click is
 * not consumed.
 */
package app.ui;

import android.view.View;

public class ItemLongClickListener implements View.OnLongClickListener {
    public final int position;
    public final BaseRecyclerAdapter adapter;
    public final ItemViewHolder holder;

    public ItemLongClickListener(BaseRecyclerAdapter adapter, int position, ItemViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.eventListener != null) {
            return adapter.eventListener.onItemLongClick(adapter.getItem(position), holder, position);
        }
        return false;
    }
}
