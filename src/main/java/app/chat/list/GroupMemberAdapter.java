/*
 * Lists group members in one row layout. In edit mode it adds one trailing "add" slot after the
 * real members. The public editMode field is read by both getItemCount and bindItem, so the row
 * count and the way each row is drawn change together.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.GroupMember;

import com.talravia.jtchat.base.util.UserSession;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public final class GroupMemberAdapter extends BaseRecyclerAdapter<GroupMember>
{
    public boolean editMode;

    /**
     * Every position reports view type 0, so all rows share one layout.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Returns null for any position outside the real members, and that includes the trailing add
     * slot in edit mode.
     */
    public GroupMember getItem(int position) {
        if (position < 0 || position > getDataCount() - 1) return null;
        return items.get(position);
    }

    public void setEditMode(boolean value)
    {
    }

    @Override
    public int getLayoutId(int vt) {
        return R.layout.item_group_member;
    }

    @Override
    public int getItemCount() {
        if (editMode) {
            // edit mode appends one extra item used as the "add" button
            return items == null ? 1 : (items.size() + 1);
        }
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindItem(GroupMember curItem, ItemViewHolder VH, int position, int vt)
    {

        // With 3 members in edit mode the count is 4, so position 3 is the add slot. That branch
        // returns before any member getter is called.
        boolean isAdd = editMode && position == getItemCount() - 1;
        if (isAdd) {
            VH.setVisibility2(R.id.iv_close, View.GONE);
            VH.setImageResource2(R.id.iv_child_head, R.mipmap.icon_notify_add);
            // Clears the name, since a reused row may still hold a member's name.
            VH.setText2(R.id.tv_name, "");
            return;
        }

        VH.loadImage(R.id.iv_child_head, curItem.getUser_avatar());
        VH.setText2(R.id.tv_name, curItem.getUser_nick_name());

        // The remove icon shows only in edit mode and never on the current user's own entry. The
        // ids are compared with !=.
        if (editMode && curItem.getUser_id() != UserSession.getCurrentUser().getId()) {
            VH.setVisibility2(R.id.iv_close, View.VISIBLE);
        } else {
            VH.setVisibility2(R.id.iv_close, View.GONE);
        }
    }
}
