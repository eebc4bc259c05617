/*
 * Generic list adapter that keeps items in its own list, creates an ItemViewHolder per row from
 * subclass layout ids and hands each row to bindItem. With emptyEnabled and no items it reports
 * one row of type Integer.MIN_VALUE, inflated from getEmptyLayoutId and bound through onBindExtra.
 * On each bind it attaches fresh click wrappers to the row and to every child id registered with
 * addViewListener, and each wrapper captures the bound position. Mutations send range
 * notifications when animateEnabled is set, then call scheduleNotify(animDuration), which later
 * runs a full notifyDataSetChanged so holders are rebound with current positions.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callback2.ItemEventListener;
import app.callback2.ViewEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRecyclerAdapter<D> extends RecyclerView.Adapter {
    public final List<D> items = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Receives row clicks through ItemClickListener and ItemLongClickListener; while null, row
     * clicks do nothing and long clicks are not consumed.
     */
    public ItemEventListener<D, ItemViewHolder> eventListener;
    /**
     * Keyed by child view id; registering the same id again replaces the earlier listener.
     */
    public Map<Integer, ViewEventListener<D, ItemViewHolder>> viewListeners = new HashMap<>();
    public Context context;
    public boolean emptyEnabled = false;
    public boolean animateEnabled = true;
    /**
     * Delay in milliseconds before the full refresh after a change; setAnimateEnabled sets it to
     * 500 or 0.
     */
    public long animDuration = 500;

    public int getDataCount() {
        return items.size();
    }

    public int getEmptyLayoutId() {
        return 0;
    }

    public abstract int getLayoutId(int viewType);

    public int getViewType(D data, int position) {
        return 0;
    }

    public void onBindExtra(ItemViewHolder holder, int pos, int viewType) {

    }

    public abstract void bindItem(D data, ItemViewHolder holder, int pos, int viewType);

    public void addViewListener(final int viewId, ViewEventListener<D, ItemViewHolder> listener) {
        // Ids of zero or below are ignored.
        if (viewId > 0) {
            viewListeners.put(viewId, listener);
        }
    }

    public void setAnimateEnabled(final boolean enabled) {
        this.animateEnabled = enabled;
        // Without animations the delay drops to 0, so scheduleNotify refreshes at once instead of
        // posting.
        if (enabled == false) {
            animDuration = 0;
        } else {
            animDuration = 500;
        }
    }

    public void scheduleNotify(long delayMillis) {
        // Zero refreshes synchronously. A nonzero delay posts notifyTask on the attached
        // RecyclerView, and does nothing before onAttachedToRecyclerView has stored it. Each call
        // posts another run.
        if (delayMillis == 0) {
            notifyDataSetChanged();
        } else if (recyclerView != null) {
            recyclerView.postDelayed(notifyTask, delayMillis);
        }
    }

    public Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public void setItem(int pos, D data) {
        items.set(pos, data);
        // Sends only a change notification; no delayed full refresh is scheduled here.
        notifyItemChanged(pos);
    }

    public void moveItem(int fromPos, int toPos) {
        if (fromPos < 0 || fromPos > items.size()) {
            return;
        }
        if (toPos < 0 || toPos > items.size()) {
            return;
        }
        // The item is removed first, so toPos indexes the shortened list: moving 0 to 2 in
        // [A,B,C,D] gives [B,C,D], then [B,C,A,D].
        items.add(toPos, items.remove(fromPos));
        if (animateEnabled) {
            notifyItemMoved(fromPos, toPos);
        }
        scheduleNotify(animDuration);
    }

    public void addItem(D data) {
        insertItems(items.size(), new ArrayList<D>() {{
            this.add(data);
        }});
    }

    public void addItems(List<D> items) {
        insertItems(this.items.size(), items);
    }

    public void insertItem(int index, D data) {
        insertItems(index, new ArrayList<D>() {{
            this.add(data);
        }});
    }

    public void insertItems(int index, List<D> items) {
        if (items == null) return;
        if (index < 0) index = 0;
        // Any index at or past the end appends. On an empty list size-1 is -1, so every index
        // appends. Example: with size 3, two items at index 5 land at 3 and 4 and notify range (3,
        // 2).
        if (index > this.items.size() - 1) {
            this.items.addAll(items);
            if (animateEnabled) {
                notifyItemRangeInserted(this.items.size() - items.size(), items.size());
            }
        } else {
            this.items.addAll(index, items);
            if (animateEnabled) {
                notifyItemRangeInserted(index, items.size());
            }
        }
        scheduleNotify(animDuration);
    }

    public void removeItem(int index) {
        if (index > getDataCount() || index < 0) return;
        if (animateEnabled) {
            notifyItemRemoved(index);
        }
        items.remove(index);
        scheduleNotify(animDuration);
    }

    @Override
    public int getItemCount() {
        // The empty view counts as a row only while emptyEnabled is set and the list is empty.
        if (emptyEnabled && items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.MIN_VALUE marks the empty view
        if (emptyEnabled && items.size() == 0) {
            if (position == 0) {
                return Integer.MIN_VALUE;
            }
        }

        return getViewType(getItem(position), position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored so scheduleNotify can post delayed refreshes.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder viewholder = (ItemViewHolder) holder;
        if (viewholder != null) {
            if (getItemViewType(position) == Integer.MIN_VALUE) {
                onBindExtra(viewholder, position, getItemViewType(position));
            } else {
                // Listeners are attached only for registered ids that exist in this row's layout,
                // so rows of different view types can share one map.
                for (int id : viewListeners.keySet()) {
                    final ViewEventListener<D, ItemViewHolder> listener = viewListeners.get(id);
                    if (listener != null && viewholder.findView(id) != null) {
                        // The wrappers capture the bind-time position and read the item from the
                        // adapter when clicked.
                        viewholder.setOnClickListener2(id, new ViewClickListener(this, listener, position, viewholder));
                        viewholder.setOnLongClickListener2(id, new ViewLongClickListener(this, listener, position, viewholder));
                    }
                }
                viewholder.rootView.setOnClickListener(new ItemClickListener(this, position, viewholder));
                viewholder.rootView.setOnLongClickListener(new ItemLongClickListener(this, position, viewholder));
                bindItem(getItem(position), viewholder, position, getItemViewType(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            // The first parent's context is kept for getString.
            context = parent.getContext();
        }
        ItemViewHolder holder = null;

        // Empty rows inflate getEmptyLayoutId and other rows getLayoutId(viewType), each only when
        // the id is positive.
        if (viewType == Integer.MIN_VALUE) {
            if (getEmptyLayoutId() > 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(getEmptyLayoutId(), parent, false);
                holder = new ItemViewHolder(view);
            }
        } else if (getLayoutId(viewType) > 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    public void setData(List<D> data) {
        // A null list leaves the current items unchanged. Otherwise the elements are copied into
        // items, so later changes to the argument list do not affect the adapter.
        if (data == null) return;
        if (animateEnabled) {
            if (items.size() != 0) {
                notifyItemRangeRemoved(0, items.size());
            }
        }
        items.clear();
        items.addAll(data);
        if (items.size() != 0) {
            if (animateEnabled) {
                notifyItemRangeInserted(0, items.size());
            }
        }
        scheduleNotify(animDuration);
    }

    public D getItem(int pos) {
        return items.get(pos);
    }

    public void clearItems() {
        if (animateEnabled) {
            if (items.size() != 0) {
                notifyItemRangeRemoved(0, items.size());
            }
        }
        items.clear();
        scheduleNotify(animDuration);
    }

    public String getString(int resId) {
        // Returns an empty string until the first onCreateViewHolder sets context.
        if (context == null) return "";
        return context.getResources().getText(resId).toString();
    }
}
