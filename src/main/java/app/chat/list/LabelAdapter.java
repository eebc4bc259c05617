/*
 * Shows color labels. Each item is a color string used as the card background, and a check mark
 * appears on the item equal to selectedLabel. Each card's click goes to a LabelClickListener,
 * which updates selectedLabel and redraws the list.
 */
package app.chat.list;

import android.graphics.Color;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.talravia.jtchat.R;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public class LabelAdapter extends BaseRecyclerAdapter
{
    public String selectedLabel = "";

    @Override
    public int getLayoutId(int viewType)
    {
        return R.layout.item_addlabel;
    }

    @Override
    public void bindItem(Object item, ItemViewHolder VH, int position, int vt)
    {
        CardView cardview = (CardView) VH.findView(R.id.cardview);
        // Every item must be a string that Color.parseColor accepts, such as "#FF0000". Anything
        // else throws IllegalArgumentException.
        cardview.setCardBackgroundColor(Color.parseColor((String) items.get(position)));
        // selectedLabel starts empty, so no check mark shows until a label is chosen.
        VH.setVisibility2(R.id.iv_check, items.get(position).equals(selectedLabel) ? View.VISIBLE : View.GONE);
        VH.setOnClickListener2(R.id.cardview, new LabelClickListener(this, position));
    }

    public void setSelectedLabel(String label)
    {
        selectedLabel = label;
    }
}
