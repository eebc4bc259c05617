/*
 * Binds a list of User records that mixes contact rows with section headers, using each user's
 * chat type as the view type. A positive type gets the contact row layout. Any other type gets the
 * header layout, and its title is picked by the value -1 or -2.
 */
package app.chat.list;

import android.text.TextUtils;
import android.view.View;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.User;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public final class ContactAdapter2 extends BaseRecyclerAdapter<User>
{
    @Override
    public int getViewType(User item, int pos)
    {
        User curItem = item;
        return curItem.getChat_type();
    }

    @Override
    public int getLayoutId(int vt)
    {
        if (vt > 0)
        {
            return R.layout.item_contact;
        }
        else
        {
            return R.layout.item_search_chat_head;
        }
    }

    @Override
    public void bindItem(User item, ItemViewHolder VH, int position, int vt)
    {
        User curItem = item;
        if (vt > 0)
        {
            VH.loadImage(R.id.cir_conv_avatar, curItem .getAvatar());
            // Uses the nickname when it is set and not empty, and falls back to the plain name
            // otherwise.
            String name = TextUtils.isEmpty(curItem.getNick_name()) ? curItem.getName() : curItem.getNick_name();
            VH.setText2(R.id.item_contact_title, name);
            // The divider shows only when a next row exists and its chat type is not negative. For
            // example, a contact at position 3 followed by a -2 header hides its line, so the last
            // contact in a section has no divider.
            boolean isNotLast = position + 1 != getItemCount() && getItem(position + 1).getChat_type() >= 0;
            VH.setVisibility2(R.id.v_line, isNotLast ? View.VISIBLE : View.GONE);

            VH.setVisibility2(R.id.tv_rednum, View.GONE);
        }
        else if (vt == -1)
        {
            VH.setText2(R.id.tv_content, "联系人");
        }
        else if (vt == -2)
        {
            VH.setText2(R.id.tv_content, "群聊");
        }
    }

}
