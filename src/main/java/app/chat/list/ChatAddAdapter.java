/*
 * Binds ChatAddInfo items to the single item_chatadd layout, putting each entry's image resource
 * into iv_img and its name into tv_name. getViewType returns 0 for every item, so every row is
 * built from that one layout.
 */
package app.chat.list;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.ChatAddInfo;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public class ChatAddAdapter extends BaseRecyclerAdapter {

    @Override
    public int getViewType(Object data, int position) {
        ChatAddInfo chatAddInfo = (ChatAddInfo) data;
        return 0;
    }
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_chatadd;
    }

    @Override
    public void bindItem(Object data, ItemViewHolder holder, int position, int col) {
        ChatAddInfo info = (ChatAddInfo) data;
        holder.setImageResource2(R.id.iv_img, info.getImgResId());
        holder.setText2(R.id.tv_name, info.getName());
        holder.setImageResource2(R.id.iv_img, info.getImgResId());

    }
}
