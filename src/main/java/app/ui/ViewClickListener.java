/*
 * Child-view click handler that passes the clicked view, the item at the bound position, the
 * holder and that position to the registered ViewEventListener.
 */
package app.ui;

import android.view.View;

import app.callback2.ViewEventListener;

public class ViewClickListener implements View.OnClickListener {
    public final ViewEventListener listener;
    public final int position;
    public final ItemViewHolder holder;
    public final BaseRecyclerAdapter adapter;

    public ViewClickListener(BaseRecyclerAdapter adapter,ViewEventListener listener, int position, ItemViewHolder holder) {
        this.adapter = adapter;
        this.listener = listener;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The item is read at click time, so it reflects any change at that index since binding.
        listener.onViewClick(v, adapter.getItem(position), holder, position);
    }
}
