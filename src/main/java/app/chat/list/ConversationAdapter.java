/*
 * Binds conversation rows: avatar, title, last-message preview, draft or mention tag, relative
 * time, mute and unread indicators, and a private-message marker. A title not yet decrypted shows
 * blank while a ConversationTitleTask runs on the executor. That task posts its result back
 * through the main-thread handler and writes it only if the row still shows the same conversation.
 * countTopped counts pinned conversations in the current items.
 */
package app.chat.list;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Conversation;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ChatHelper;
import app.chat.helper.DateUtils;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;
import common.util.ApiClient;

public final class ConversationAdapter extends BaseRecyclerAdapter {
    /**
     * Runs ConversationTitleTask off the main thread; a task is submitted on each bind of a
     * draft-free row whose title is not yet marked decrypted.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Main-thread handler that ConversationTitleTask uses to write decrypted text into views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getViewType(Object o, int position) {
        Conversation conversation = (Conversation) o;
        return 0;
    }

    public int countTopped() {
        int count = 0;
        for (Conversation conversation : (List<Conversation>) items) {
            if (conversation.isMsgTop()) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public void bindItem(Object o, ItemViewHolder holder, int position, int viewType) {
        Conversation conversation = (Conversation) o;
          // Hides the divider under the last row only.
          holder.setVisibility2(R.id.v_line, position == items.size() - 1 ? View.GONE : View.VISIBLE);
        // Avatar precedence runs as follows. System messages (type 4) come first, then a
        // conversation whose target is the user's own id (file helper icon). Groups (type 3)
        // follow, loaded via Glide with the group icon as placeholder and fallback, and everyone
        // else via ApiClient.
        if(conversation.getMessage_type() == 4){
            holder.setImageResource2(R.id.room_avatar, R.mipmap.ic_sysmsg_tip);
        }else if(conversation.getTarget() == UserSession.getCurrentUser().getId()){
            holder.setImageResource2(R.id.room_avatar, R.mipmap.ic_file_helper);
        }else if (conversation.getMessage_type() == 3) {
            ImageView imageView = holder.findView(R.id.room_avatar);
            String url = conversation.getAvatar();
            RequestBuilder<Drawable> request = Glide.with(imageView).asDrawable().load(url);
            request.placeholder(R.mipmap.ic_groups)
                    .error(R.mipmap.ic_groups)
                    .into(imageView);
        } else {
            ApiClient.loadAvatar((ImageView) holder.findView(R.id.room_avatar), conversation.getAvatar());
        }
        // A group without a name falls back to the group chat label.
        if(conversation.getName() == null){
            if (conversation.getMessage_type() == 3)
                holder.setText2(R.id.room_name, "群聊");
            else
                holder.setText2(R.id.room_name, conversation.getName());
        }else
            holder.setText2(R.id.room_name, conversation.getName());
        String name = "";
        // Group previews are prefixed with the sender, e.g. sender name A and an image title give
        // "A:[图片]".
        if(conversation.getMessage_type() == 3){
            name = conversation.getNameOfGroupMemberFrom() + ":";
        }

        switch (conversation.getTitle()) {
            case "[语音]":
                holder.setText2(R.id.room_message, name + "[语音]");
                break;
            case "[文件]":
                holder.setText2(R.id.room_message, name + "[文件]");
                break;
            case "[图片]":
                holder.setText2(R.id.room_message, name + "[图片]");
                break;
            case "[视频]":
                holder.setText2(R.id.room_message, name + "[视频]");
                break;
            case "[位置]":
                holder.setText2(R.id.room_message, name + "[位置]");
                break;
            default:
                // Other titles need decryption. With no draft, an undecrypted title shows two
                // spaces until ConversationTitleTask fills it, and a decrypted one is shown at
                // once. With a draft nothing is written here, because the draft block below sets
                // the preview.
                if(conversation.getTempSaveMsgIsEmpty()){
                    if(!conversation.isTitleDcrypted()){
                        holder.setText2(R.id.room_message, "  ");
                        executor.submit(new ConversationTitleTask(this, conversation, holder));
                    }else{
                        if(conversation.getMessage_type() == 3){
                            holder.setText2(R.id.room_message, String.format("%s:%s",conversation.getNameOfGroupMemberFrom(), conversation.getTitleDcrypted()));
                        }else
                            holder.setText2(R.id.room_message, conversation.getTitleDcrypted());
                    }
                }
        }
        holder.setText2(R.id.room_update_date, DateUtils.formatRelativeTime(conversation.getSentTime()));

        // A saved draft wins over every preview above and shows the draft tag. Otherwise the
        // mention tag appears only for group conversations flagged isShowAT.
        if(!conversation.getTempSaveMsgIsEmpty()){
            holder.setVisibility2(R.id.mentioned, View.VISIBLE);
            holder.setText2(R.id.mentioned,"[草稿]");
            holder.setText2(R.id.room_message, conversation.getTempSaveMsg());
        }else{
            holder.setText2(R.id.mentioned,"[有人@我]");
            holder.setVisibility2(R.id.mentioned, conversation.isShowAT() && (conversation.getMessage_type() == 3)  ? View.VISIBLE : View.GONE);
        }
        holder.setVisibility2(R.id.notifi, conversation.isMsgNotDisturb() ? View.VISIBLE : View.GONE);
        // Muted conversations show only a dot and unmuted ones a count. Counts above 999 show
        // "...", e.g. 1200 gives "..." and 7 gives "7".
        int unread = conversation.getUnread();
        holder.setVisibility2(R.id.v_unread_count, conversation.isMsgNotDisturb() && unread > 0 ? View.VISIBLE : View.GONE);
        holder.setVisibility2(R.id.room_unread_count, !conversation.isMsgNotDisturb() && unread > 0 ? View.VISIBLE : View.GONE);
        holder.setText2(R.id.room_unread_count, unread > 999 ? "..." : unread + "");

        // Defaults to hidden so a recycled row never keeps the marker. Single chats (type 2) with
        // private messages load the animated GIF, with a static icon as placeholder and fallback.
        int privateVisibility = View.GONE;
        if(conversation.getMessage_type() == 2 && ChatHelper.countPrivateMessages(conversation.getTarget()) > 0){
            privateVisibility = View.VISIBLE;
            Glide.with(context)
                    .asGif()
                    .load(Integer.valueOf(R.mipmap.ic_chat_private_tip_gif))
                    .error(R.mipmap.ic_chat_private_tip)
                    .placeholder(R.mipmap.ic_chat_private_tip)
                    .into((ImageView) holder.findView(R.id.iv_private));
        }
        holder.setVisibility2(R.id.iv_private, privateVisibility);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_conversation;
    }

}
