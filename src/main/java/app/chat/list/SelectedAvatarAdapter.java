/*
 * Shows a strip of avatar images for selected entries. It accepts Contact or GroupInfo items and
 * reads the avatar getter of each type.
 */
package app.chat.list;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.GroupInfo;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public class SelectedAvatarAdapter<D> extends BaseRecyclerAdapter<D>
{
    @Override
    public int getLayoutId(int viewType)
    {
        return R.layout.item_selected_avatar;
    }

    @Override
    public void bindItem(Object item, ItemViewHolder VH, int position, int vt)
    {
        // Dispatches on the runtime type because D is unconstrained. An item of any other type
        // binds nothing, so the image keeps what it showed before.
        if (item instanceof Contact)
        {
            Contact curItem = (Contact) item;
            VH.loadImage(R.id.iv_avatar, curItem.getUser_avatar());
        }
        else if (item instanceof GroupInfo)
        {
            GroupInfo curItem = (GroupInfo) item;
            VH.loadImage(R.id.iv_avatar, curItem.getAvatar());
        }
    }
}
