/*
 * Binds EmojiBean items to the single item_emoji layout with one view type, and leaves an entry
 * whose code is -1 as an empty cell.
 */
package app.chat.emoji;

import android.view.View;
import android.widget.ImageView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.widget.emoji.EmojiBean;

import app.ui.ItemViewHolder;
import app.ui.BaseRecyclerAdapter;

public class EmojiAdapter extends BaseRecyclerAdapter {
    @Override
    public int getViewType(Object item, int position) {
        EmojiBean emoji = (EmojiBean) item;
        return 0;
    }

    @Override
    public void bindItem(Object item, ItemViewHolder holder, int position, int viewType) {
        EmojiBean o = (EmojiBean) item;
        // A code of -1 passes INVISIBLE rather than GONE. Any other code shows the image and loads
        // its bitmap from assets through EmojiUtils.showEmoji.
        holder.setVisibility2(R.id.iv_emoji, o.getCode() == -1 ? View.INVISIBLE : View.VISIBLE);
        if (o.getCode() != -1) {
            ImageView iv = (ImageView) holder.findView(R.id.iv_emoji);
            EmojiUtils.showEmoji(iv, o);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_emoji;
    }
}
