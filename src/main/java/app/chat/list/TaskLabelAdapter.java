/*
 * Shows task labels as cards, all using the layout id passed to the constructor. Each card shows
 * the label title and is tinted with the label's color.
 */
package app.chat.list;

import androidx.cardview.widget.CardView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.TaskLabelInfo;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public final class TaskLabelAdapter extends BaseRecyclerAdapter<TaskLabelInfo> {
    public int layoutId = 0;
    public TaskLabelAdapter(int layoutId){
        this.layoutId = layoutId;
    }

    @Override
    public int getLayoutId(int viewType) {
        return layoutId;
    }

    @Override
    public void bindItem(TaskLabelInfo item, ItemViewHolder holder, int position, int type) {

        TaskLabelInfo label = item;

        holder.setText2(R.id.tv_label,items.get(position).getLabel_title());
        CardView cardview = (CardView) holder.findView(R.id.cardview);
        // The value from getLabelColor is passed directly as the card background color int.
        cardview.setCardBackgroundColor(items.get(position).getLabelColor());

    }

    @Override
    public int getItemCount() {
        // Null items counts as zero rows.
        return items == null ? 0 : items.size();
    }
}
