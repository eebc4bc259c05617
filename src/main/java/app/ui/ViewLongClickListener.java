/*
 * Child-view long-click handler that passes the view, the item at the bound position, the holder
 * and the position to the ViewEventListener. It returns the listener's answer as whether the long
 * click was consumed.
 */
package app.ui;

import android.view.View;

import app.callback2.ViewEventListener;

public class ViewLongClickListener implements View.OnLongClickListener {
    public final ViewEventListener listener;
    public final int position;
    public final ItemViewHolder holder;
    public final BaseRecyclerAdapter adapter;

    public ViewLongClickListener(BaseRecyclerAdapter adapter,ViewEventListener listener, int position, ItemViewHolder holder) {
        this.adapter = adapter;
        this.listener = listener;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        return listener.onViewLongClick(v,  adapter.getItem(position), holder, position);
    }
}
