/*
 * Binds Invitation records to rows that show the requester's avatar, nickname and verification
 * message. Each row also gets either accept/reject controls or a status label, depending on the
 * invitation's state. Items come in as Object and are cast, so the list must hold only Invitation
 * instances.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Invitation;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public final class InvitationAdapter extends BaseRecyclerAdapter
{
    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getLayoutId(int vt)
    {
        return R.layout.item_invication;
    }

    @Override
    public void bindItem(Object item, ItemViewHolder VH, int position, int vt)
    {
        Invitation curItem = (Invitation) item;
        VH.loadImage(R.id.item_user_auto_complete_avatar, curItem.getUser_avatar());
        VH.setText2(R.id.item_user_nick, curItem.getUser_nick());
        // The verification text goes into the view whose id names a mobile field.
        VH.setText2(R.id.item_user_mobile, curItem.getVerify_content());
        // With 4 invitations, only position 3 hides its divider.
        boolean isLastItem = position == getItemCount() - 1;
        VH.setVisibility2(R.id.v_line, isLastItem ? View.GONE : View.VISIBLE);
        // State 0 shows the action menu and hides the status label. States 1, 2 and -1 hide the
        // menu and show a fixed label. Any other state touches neither view, so a reused row keeps
        // whatever it showed before.
        if (curItem.getState() == 0)
        {
            VH.setVisibility2(R.id.ll_menu, View.VISIBLE);
            VH.setVisibility2(R.id.item_state, View.GONE);
        }
        else if (curItem.getState() == 1)
        {
            VH.setVisibility2(R.id.ll_menu, View.GONE);
            VH.setText2(R.id.item_state, "已同意");
            VH.setVisibility2(R.id.item_state, View.VISIBLE);
        }
        else if (curItem.getState() == 2)
        {
            VH.setVisibility2(R.id.ll_menu, View.GONE);
            VH.setText2(R.id.item_state, "已拒绝");
            VH.setVisibility2(R.id.item_state, View.VISIBLE);
        }
        else if (curItem.getState() == -1)
        {
            VH.setVisibility2(R.id.ll_menu, View.GONE);
            VH.setText2(R.id.item_state, "已处理");
            VH.setVisibility2(R.id.item_state, View.VISIBLE);
        }
    }
}
