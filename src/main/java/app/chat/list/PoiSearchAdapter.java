/*
 * Binds PoiItem search results to rows that show each place's title and snippet. The check mark
 * depends only on position, not on any selection state.
 */
package app.chat.list;

import android.view.View;

import com.amap.api.services.core.PoiItem;
import com.talravia.jtchat.R;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public class PoiSearchAdapter extends BaseRecyclerAdapter
{
    @Override
    public int getLayoutId(int viewType)
    {
        return R.layout.item_map_poisearch;
    }

    @Override
    public void bindItem(Object item, ItemViewHolder VH, int position, int vt)
    {
        PoiItem poi = (PoiItem) item;
        // Only the row at position 0 shows the check mark. If the list is reordered, the mark
        // stays on whichever item comes first.
        if (position == 0)
        {
            VH.setVisibility2(R.id.iv_check, View.VISIBLE);
        }
        else
        {
            VH.setVisibility2(R.id.iv_check, View.GONE);
        }

        VH.setText2(R.id.tv_title, poi.getTitle());
        VH.setText2(R.id.tv_detail, poi.getSnippet());
    }
}
