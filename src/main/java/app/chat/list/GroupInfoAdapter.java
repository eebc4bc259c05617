/*
 * Binds GroupInfo records to a single group row layout that shows an avatar, a name and a divider
 * under every row but the last.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.GroupInfo;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public final class GroupInfoAdapter extends BaseRecyclerAdapter<GroupInfo>
{
    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getLayoutId(int vt)
    {
        return R.layout.item_group;
    }

    @Override
    public void bindItem(GroupInfo curItem, ItemViewHolder VH, int position, int vt)
    {
        // With 5 groups, only position 4 matches, so only the bottom row loses its divider.
        boolean isLastItem = position == getItemCount() - 1;
        VH.setVisibility2(R.id.v_line, isLastItem ? View.GONE : View.VISIBLE);
        // A null avatar shows the bundled group icon instead of loading an image.
        if (curItem.getAvatar() == null)
        {
            VH.setImageResource2(R.id.room_avatar, R.mipmap.em_groups_icon);
        }
        else
        {
            VH.loadImage(R.id.room_avatar, curItem.getAvatar());
        }
        // Shows the group code when the name is null.
        VH.setText2(R.id.room_name, curItem.getName() == null ? curItem.getCode() : curItem.getName());
    }
}
