/*
 * Callbacks for clicks on a child view inside a row, with item, holder and position.
 */
package app.callback2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewEventListener<D, V extends RecyclerView.ViewHolder> {
    void onViewClick(View v, D d, V holder, int pos);
    boolean onViewLongClick(View v, D d, V holder, int pos);
}
