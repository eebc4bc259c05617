/*
 * Renders a chat conversation as a list of Message rows, choosing a send or receive layout per
 * message type and filling send status, selection checkboxes, avatars, timestamps and
 * type-specific content. File messages whose local copy is missing are registered with
 * DownloadManager and handed to FileUrlFetchTask on ChatHelper's work handler; it resolves a URL,
 * by server lookup if needed, and posts DownloadTask. DownloadTask uses pendingDownloads to avoid
 * starting the same download twice and reports to the listener DownloadManager holds for the
 * message. Read-and-destroy messages get a DeleteMessageTask on the main handler, tracked in
 * readDeleteGuids so each is scheduled once.
 */
package app.chat.list;

import android.content.ContentValues;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.LocationInfo;
import com.talravia.jtchat.bean.Message;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.litepal.LitePal;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ChatHelper;
import app.chat.helper.DateUtils;
import app.chat.helper.DownloadManager;
import app.chat.helper.HttpFileDownloader;
import app.chat.emoji.EmojiUtils;
import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;
import app.util.AppUtils;
import common.util.ApiClient;

public class MessageAdapter extends BaseRecyclerAdapter<Message> {
    /**
     * When true, bindItem shows cb_select on every row and checks it for messages held in
     * selectedMessages.
     */
    public boolean selectMode = false;
    /**
     * Conversation contact; when set with its read-delete flag on, bindItem schedules deletion for
     * every message, including the current user's own, not only incoming ones flagged
     * individually.
     */
    public Contact contact;
    /**
     * Messages with a download in flight, keyed by guid; DownloadTask adds the entry before
     * starting and removes it on finish, error or exception, so a rebind during a download does
     * not start a second one.
     */
    public Map<String, Message> pendingDownloads = new HashMap<>();
    /**
     * Guids that already have a DeleteMessageTask scheduled; bindItem runs on every rebind, so
     * this keeps one timer per message, and the task removes the guid at its end.
     */
    public Set<String> readDeleteGuids = new HashSet<>();

    /**
     * Mapping by message type: 0 and 21 give 1/2, 1 gives 3/4, 4 gives 5/6, 3 gives 7/8, 2 gives
     * 9/10, 8 gives 11/12, 9 gives 13/14, 7 gives 15/16, and any other type gives 20. Direction
     * compares the sender id with the logged-in user's id, so an image (type 1) sent by the
     * current user yields 3.
     */
    @Override
    public int getViewType(Message item, int position) {
        Message message = item;
        boolean isfrom_me = message.getSenderId() == UserSession.getCurrentUser().getId();
        // 消息类型 -> 视图类型（奇数为发送，偶数为接收，20 为通知）
        final int itemviewtype;
        if (message.getType() == 0 || 21 == message.getType()) {
            itemviewtype = isfrom_me ? 1 : 2;
        } else if (2 == (message.getType())) {
            itemviewtype = isfrom_me ? 9 : 10;
        } else if (4 == (message.getType())) {
            itemviewtype = isfrom_me ? 5 : 6;
        } else if (3 == (message.getType())) {
            itemviewtype = isfrom_me ? 7 : 8;
        } else if (1 == (message.getType())) {
            itemviewtype = isfrom_me ? 3 : 4;
        } else if (8 == (message.getType())) {
            itemviewtype = isfrom_me ? 11 : 12;
        } else if (9 == (message.getType())) {
            itemviewtype = isfrom_me ? 13 : 14;
        } else if (7 == (message.getType())) {
            itemviewtype = isfrom_me ? 15 : 16;
        } else {
            itemviewtype = 20;
        }
        return itemviewtype;
    }

    /**
     * Entering select mode clears the previous selection so no stale rows come up checked; leaving
     * it keeps selectedMessages unchanged. Nothing here refreshes the list, so rows show the new
     * mode only when they are rebound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (this.selectMode) {
            selectedMessages.clear();
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every value getViewType can return must have a case here. Returning 0 means there is no
        // layout for that type.
        switch (viewType) {
            case 1:
                return R.layout.item_text_send;
            case 2:
                return R.layout.item_text_receive;
            case 3:
                return R.layout.item_image_send;
            case 4:
                return R.layout.item_image_receive;
            case 5:
                return R.layout.item_video_send;
            case 6:
                return R.layout.item_video_receive;
            case 7:
                return R.layout.item_file_send;
            case 8:
                return R.layout.item_file_receive;
            case 9:
                return R.layout.item_audio_send;
            case 10:
                return R.layout.item_audio_receive;
            case 11:
                return R.layout.item_voice_call_send;
            case 12:
                return R.layout.item_voice_call_received;
            case 13:
                return R.layout.item_video_call_send;
            case 14:
                return R.layout.item_video_call_received;
            case 15:
                return R.layout.item_location_send;
            case 16:
                return R.layout.item_location_receive;
            // Type 20 is the fallback for every unmatched message type, so notices and unknown
            // types share the notification layout.
            case 20:
                return R.layout.item_notify_receive;
            default:
                return 0;
        }
    }

    public void onGroupInfoChanged(GroupInfo groupInfo) {
    }

    public void onItemClicked(int position) {
    }

    /**
     * Messages checked in select mode; as a HashSet it matches by Message's equals and hashCode,
     * and bindItem reads it to set each row's checkbox.
     */
    public Set<Message> selectedMessages = new HashSet<>();

    /**
     * Fills a row in a fixed order: send status, selection checkbox, file download trigger, avatar
     * and sender name, timestamp, content, then read-and-destroy scheduling. It runs on every
     * rebind, which is why deletion is guarded by readDeleteGuids and downloads by
     * pendingDownloads.
     */
    @Override
    public void bindItem(Message data, ItemViewHolder holder, int position, int col) {
        Message message = data;
        boolean isfrom_me = message.getSenderId() == UserSession.getCurrentUser().getId();

        // 判断消息发送状态
        if (isfrom_me && holder.getItemViewType() != 20) {
            // Notification rows have no status views, so only the current user's non-notification
            // messages reach here. Statuses 1, 2 and 3 all hide the spinner and only 2 shows the
            // failure mark; any other status leaves both views as the recycled holder had them.
            switch (message.getSentStatus()) {
                case 1:
                    holder.setVisible(R.id.chat_item_progress, false);
                    holder.setVisible(R.id.chat_item_fail, false);
                    break;
                case 2:
                    holder.setVisible(R.id.chat_item_progress, false);
                    holder.setVisible(R.id.chat_item_fail, true);
                    break;
                case 3:
                    holder.setVisible(R.id.chat_item_progress, false);
                    holder.setVisible(R.id.chat_item_fail, false);
                    break;
            }
        }
        holder.setVisible(R.id.cb_select, selectMode);
        // The checkbox is looked up as a Checkable and may be absent from a layout, hence the null
        // check.
        if (selectMode) {
            final boolean selected = selectedMessages.contains(message);
            Checkable checkedTextView = (Checkable) holder.rootView.findViewById(R.id.cb_select);
            if (checkedTextView != null) {
                checkedTextView.setChecked(selected);
            }
        }

        // Types 1, 2, 3, 4 and 7 carry a file. If the body has no URL or path, or the local file
        // is missing, the message is registered with DownloadManager and FileUrlFetchTask is
        // posted. This repeats on each bind until the file exists; DownloadTask skips a download
        // already in progress.
        if (message.getType() == 1
                || message.getType() == 2
                || message.getType() == 3
                || message.getType() == 4
                || message.getType() == 7
        ) {
            File file = new File(ChatHelper.getMessageFilePath(message));
            FileMsgBody fileMsgBody = message.getFileMsgBody();
            if (fileMsgBody.getFile_url_or_path_isEmpty() || !file.exists()) {
                DownloadManager.getInstance().addTask(message);
                //先获取Url再下载
                ChatHelper.getInstance().workHandler.post(new FileUrlFetchTask(message));
            }
        }
        // Notification rows have no avatar, name or time views, so this whole block applies only
        // to other view types.
        if (20 != holder.getItemViewType()) {
            //设置头像
            if (isfrom_me) {
                ApiClient.loadAvatar((ImageView) holder.findView(R.id.chat_item_header), UserSession.getCurrentUser().getAvatar());
            } else {
                // For message_type 2 the avatar comes from the contact of ChatHelper's current
                // chat activity; if that lookup throws, the avatar carried in the message is used
                // instead.
                if (message.getMessage_type() == 2) {
                    try {
                        ApiClient.loadAvatar((ImageView) holder.findView(R.id.chat_item_header), ChatHelper.getInstance().chatActivity.contact.getUser_avatar());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApiClient.loadAvatar((ImageView) holder.findView(R.id.chat_item_header), message.getFrom_user_avatar());
                    }
                } else {
                    ApiClient.loadAvatar((ImageView) holder.findView(R.id.chat_item_header), message.getFrom_user_avatar());
                }
                //是群聊，名字显示在头像下面
                if (message.getMessage_type() == 3) {
                    holder.setText2(R.id.tv_userid, message.getFrom_user_name());
                    holder.setVisible(R.id.tv_userid, true);
                }
            }
            //设置时间
            try {
                // tvTime is null-checked because not every layout has an item_tv_time view.
                TextView tvTime = (TextView) holder.findView(R.id.item_tv_time);
                if (tvTime != null)//可能没这个控件
                {
                    // The first row and messages flagged showTime always show their time;
                    // otherwise the time is hidden when DateUtils.isWithinTenMinutes judges this
                    // message close to the previous row's. E.g. messages at 10:00, 10:07 and 10:20
                    // show times on the first and third rows only.
                    if (position == 0 || message.isShowTime()) {
                        tvTime.setText(DateUtils.formatRelativeTime(message.getTime()));
                        tvTime.setVisibility(View.VISIBLE);
                    } else {
                        Message prevMsg = getItem(position - 1);
                        if (prevMsg != null && DateUtils.isWithinTenMinutes(message.getTime(), prevMsg.getTime())) {
                            tvTime.setVisibility(View.GONE);
                        } else {
                            tvTime.setText(DateUtils.formatRelativeTime(message.getTime()));
                            tvTime.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //消息内容显示不同部分
        FileMsgBody fileMsgBody = message.getFileMsgBody();
        File file = new File(ChatHelper.getMessageFilePath(message));

        // The body and file computed above are reused here; image, video and location rows load
        // the local file when it exists, otherwise the body's remote URL or path.
        switch (message.getType()) {
            // Text is shown only once decrypted: an undecrypted message is blanked and
            // DecryptMessageTask is posted with this holder to fill it later. Decrypted text goes
            // through EmojiUtils, and LinkMovementMethod makes its links clickable.
            case 0:
                TextView textView = (TextView) holder.findView(R.id.chat_item_content_text);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                //解密
                if (!message.isContentDcrptyed()) {
                    holder.setText2(R.id.chat_item_content_text, "");
                    ChatHelper.getInstance().workHandler.post(new DecryptMessageTask(this, message, holder));
                } else {
                    EmojiUtils.setEmojiText(textView, message.getContentDcrptyed());
                }
                break;
            case 1:
                ApiClient.loadImage((ImageView) holder.findView(R.id.bivPic), file.exists() ? file.getPath() : fileMsgBody.getFile_url_or_path());
                break;
            // Audio rows show only the duration string from the body.
            case 2:
                holder.setText2(R.id.tvDuration, fileMsgBody.getDurationTimeStr());
                break;
            case 3:
                holder.setText2(R.id.msg_tv_file_name, fileMsgBody.getFile_name());
                holder.setText2(R.id.msg_tv_file_size, ApiClient.formatFileSize(fileMsgBody.getFile_size()));
                break;
            case 4:
                ApiClient.loadVideoCover((ImageView) holder.findView(R.id.bivPic), file.exists() ? file.getPath() : fileMsgBody.getFile_url_or_path());
                break;
            // A location message without extra location info leaves the map, title and address
            // views as the recycled holder had them.
            case 7:
                LocationInfo locationInfo = fileMsgBody.getExtraLocationInfo();
                if (locationInfo == null) break;
                ApiClient.loadImage((ImageView) holder.findView(R.id.iv_mapshot), file.exists() ? file.getPath() : fileMsgBody.getFile_url_or_path());
                holder.setText2(R.id.tv_location_title, locationInfo.getAoiname());
                holder.setText2(R.id.tv_location_detail, locationInfo.getAddress());
                break;
            // Voice calls (8), video calls (9) and type 21 show the raw content as text without
            // decryption; type 21 uses the text layout through view types 1 and 2.
            case 8:
            case 9:
            case 21:
                holder.setText2(R.id.chat_item_content_text, message.getContent());
                break;
            // Every other type, view type 20, puts its content into the notification text view.
            default:
                holder.setText2(R.id.item_tv_notify, message.getContent());
                break;
        }
        //已读销毁
        try {
            // Deletion is scheduled once per guid when the message is flagged read-delete and not
            // from this user, or when the contact has read-delete on. The 20000 ms delay counts
            // from the first bind that sees the message, not from when it was read.
            if (!readDeleteGuids.contains(message.getGuid()) && (message.isIsreaddel() && !message.getSenderId_is_mine() || (contact != null && contact.getIsreaddel()))) {
                readDeleteGuids.add(message.getGuid());
                ChatHelper.getInstance().mainHandler.postDelayed(new DeleteMessageTask(message), 20000);//20秒
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main handler after the delay: deletes the message from the database, removes its
     * row, updates or removes the conversation when it was the last row, and deletes any local
     * file.
     */
    public class DeleteMessageTask implements Runnable {
        public final Message message;

        public DeleteMessageTask(Message message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                message.delete();
                // The row is found by guid because the list may have changed during the delay;
                // current stays -1 when the message is no longer listed.
                int current = -1;
                for (int i = 0, size = getDataCount(); i < size; i++) {
                    Message msg = getItem(i);
                    if (msg.getGuid().equals(message.getGuid())) {
                        current = i;
                        break;
                    }
                }
                // When the deleted message is the last row and also the only one, the whole
                // conversation and its messages are deleted. Otherwise the conversation targeting
                // the sender with message_type 2 takes the previous message's title and an unread
                // count of 0.
                if (getDataCount() - 1 == current) {
                    if (current == 0) {
                        ChatHelper.getInstance().deleteConversationWithMessages(ChatHelper.getInstance().currentTarget, ChatHelper.getInstance().currentMessageType);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("title", getItem(current - 1).getTitle());
                        values.put("unread", "0");
                        LitePal.updateAll(Conversation.class, values, "target = ? and message_type = 2", String.valueOf(message.getFrom_user_id()));
                    }

                }
                {
                    String msg = "setContent: 标记为需要删除  " + current;
                    // Removal is by index and is followed by both a single-item and a full-list
                    // notification.
                    items.remove(current);
                    notifyItemRemoved(current);
                    notifyDataSetChanged();
                }
                // File-type messages also lose their downloaded copy at the same path that
                // bindItem and DownloadTask use.
                if (message.getTypeIsFile()) {
                    File file1 = new File(ChatHelper.getMessageFilePath(message));
                    if (file1.exists()) {
                        file1.delete();
                    }

                }
                // Clears the guard entry once the task has done its work.
                readDeleteGuids.remove(message.getGuid());
            } catch (Exception e) {
                AppUtils.printWithException("发送信息失败=", e, System.out);
            }

        }
    }

    /**
     * Makes sure a file message has a downloadable URL, then posts DownloadTask. A URL starting
     * with "http" is used directly; otherwise the body's code is sent to the upload-file lookup
     * service to obtain the file details.
     */
    public class FileUrlFetchTask implements Runnable {
        public final Message message;

        public FileUrlFetchTask(Message message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                String msg = "LoadingRunable run() called" + message.getFileMsgBody().getCode();
                // The "http" prefix also matches https; this branch registers the message with
                // DownloadManager again and skips the lookup.
                if (message.getFileMsgBody().getFile_url() != null && message.getFileMsgBody().getFile_url().startsWith("http")) {
                    ChatHelper.getInstance().workHandler.post(new DownloadTask(message));
                    DownloadManager.getInstance().addTask(message);
                    return;
                }
                TreeMap<String, String> params = new TreeMap<>();
                params.put("code", message.getFileMsgBody().getCode());
                // The callback runs asynchronously; FileUrlFetchTask returns before any response
                // arrives.
                ApiClient.post("http://im-server.example:9012/UploadFile/GetUploadFile", params, new HttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        String s = (String) response;
                        AppUtils.discardConcat3("onSuccess() called with: s = [", s, "]");
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(s);
                            // A code other than 200, a parse error or a failed request leaves the
                            // message unchanged, so the next bind with the file still missing
                            // triggers another lookup.
                            if (jsonObject.getIntValue("code") == 200) {
                                org.json.JSONObject jdata = new org.json.JSONObject(jsonObject.getString("data"));
                                FileMsgBody fileMsgBody = message.getFileMsgBody();
                                // Fields missing from the response fall back to empty strings or
                                // 0.
                                fileMsgBody.setFile_name(jdata.optString("file_name", ""));
                                fileMsgBody.setFile_type(jdata.optString("file_type", ""));
                                fileMsgBody.setFile_size(jdata.optLong("file_size", 0));
                                fileMsgBody.setFile_url(jdata.optString("file_url", ""));
                                fileMsgBody.setImage_height(jdata.optInt("image_height", 0));
                                fileMsgBody.setImage_width(jdata.optInt("image_width", 0));
                                // The message content holds the body as Gson JSON, so saving it
                                // persists the resolved URL for later binds.
                                message.setContent(new Gson().toJson(fileMsgBody));
                                message.save();
                                ChatHelper.getInstance().workHandler.post(new DownloadTask(message));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpError hr) {
                        hr.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads a message's file into ChatHelper's message directory under its base file name,
     * forwarding completion, progress and errors to the listener DownloadManager holds for that
     * message, if there is one.
     */
    public class DownloadTask implements Runnable {
        public final Message message;

        public DownloadTask(Message message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                File file = new File(ChatHelper.getMessageFilePath(message));
                System.out.println("文件存储地址：" + file.getPath());

                String msg = "DownloadRunable run() called：" + message.getFileMsgBody().getCode() + "   " + file.getPath() + "   " + message.getGuid();
                // A file already on disk only reports completion, so a waiting row can refresh
                // without downloading again.
                if (file.exists()) {
                    //如果下载好了，要回调显示出来
                    if (DownloadManager.getInstance().getListener(message) != null)
                        DownloadManager.getInstance().getListener(message).onComplete();
                    return;
                }
                //如果在下载了，视而不见
                if (pendingDownloads.get(message.getGuid()) != null) {
                    return;
                }
                // The guid is recorded before the download starts; an existing entry for it makes
                // run return above.
                pendingDownloads.put(message.getGuid(), message);
                String loadF = "run() called 下载" + file.getPath() + "   " + file.getName();
                // The downloader is created on first use and shared through its static instance
                // field.
                if (HttpFileDownloader.instance == null)
                    HttpFileDownloader.instance = new HttpFileDownloader();
                HttpFileDownloader.instance.download(message.getFileMsgBody().getFile_url(), ChatHelper.getMessageDir(message), ChatHelper.getFileBaseName(message), new HttpFileDownloader.DownloadCallback() {
                    // Completion and error both remove the guid, so a later DownloadTask can retry
                    // or start anew.
                    @Override
                    public void onFinished() {
                        System.out.println("收到文件下载完成命令！");
                        pendingDownloads.remove(message.getGuid());
                        if (DownloadManager.getInstance().getListener(message) != null)
                            DownloadManager.getInstance().getListener(message).onComplete();
                    }

                    @Override
                    public void onProgress(long downloadProgress, long total, int progress) {
                        System.out.println("下载进度：" + progress);
                        if (DownloadManager.getInstance().getListener(message) != null)
                            DownloadManager.getInstance().getListener(message).onProgress(downloadProgress, total, progress);
                    }


                    @Override
                    public void onError(Exception e) {
                        System.out.println("收到下载文件失败命令！");
                        // The exception reaches the listener wrapped in an HttpError with code
                        // 100.
                        pendingDownloads.remove(message.getGuid());
                        if (DownloadManager.getInstance().getListener(message) != null)
                            DownloadManager.getInstance().getListener(message).onError(new HttpError(e, 100));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // An exception while starting the download also clears the pending entry so the
                // message is not stuck as in progress.
                pendingDownloads.remove(message.getGuid());
            }
        }
    }
}
