/*
 * Builds a dimmed dialog holding a vertical RecyclerView list; V is the concrete builder type
 * returned by fluent calls, D the item type and T the adapter type. setAdapter2 attaches the
 * adapter and, unless told otherwise, makes a tap report the item to listener and close the
 * dialog.
 */
package app.dialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.callback2.DialogItemCallback;
import app.callback2.ItemEventListener;
import app.ui.BaseRecyclerAdapter;
import app.ui.ConfigurableDialogFragment.DialogBuilder;
import app.ui.ItemViewHolder;

public class ListDialog<V extends ListDialog,D, T extends BaseRecyclerAdapter<D>> extends DialogBuilder<V> {
    public DialogItemCallback<D> listener;
    public T adapter;

    public ListDialog(Context context) {
        super(context);
        setLayout(R.layout.dialog_list);
        setDimAmount(0.1f);
        ((RecyclerView) findView(R.id.rv_list)).setLayoutManager(new LinearLayoutManager(this.context));
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) findView(R.id.rv_list);
    }

    /**
     * With useCustom true the adapter's own eventListener is left in place and listener is never
     * called from here; with false any existing eventListener is replaced.
     */
    public V setAdapter2(final T adapter, boolean useCustom) {
        this.adapter = adapter;
        if(!useCustom) {
            // 默认点击条目时回调并关闭弹窗
            adapter.eventListener = new ItemEventListener() {
                @Override
                public boolean onItemLongClick(Object d, RecyclerView.ViewHolder holder, int position) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    return false;
                }

                @Override
                public void onItemClick(Object d, RecyclerView.ViewHolder holder, int position) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    // listener is read at tap time, so it can be assigned after setAdapter2.
                    if (listener != null) {
                        listener.onItemAction(dialog, position, adapter.getItem(position));
                    }
                    dialog.dismiss();
                }
            };
        }
        ((RecyclerView) findView(R.id.rv_list)).setAdapter(adapter);
        return (V) this;
    }
}
