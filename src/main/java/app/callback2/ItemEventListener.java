/*
 * Row click and long-click callbacks; the long-click result is returned to Android as whether the
 * event was consumed.
 */
package app.callback2;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemEventListener<D, V extends RecyclerView.ViewHolder > {
    void onItemClick(D item, V holder, int pos);
    boolean onItemLongClick(D item, V holder, int pos);
}
