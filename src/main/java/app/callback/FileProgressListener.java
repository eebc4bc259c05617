/*
 * Receives upload and download progress for one chat message from DownloadManager and shows it in
 * the ChatActivity message list. Each callback first finds the adapter row whose guid matches the
 * reported message. If that row is on screen, the listener draws the percentage on the row's
 * progress bar and text. An error sets status 2 and hides the bar, a finish sets status 3 and
 * reloads the media preview, and any other call sets status 1. When the row has no view holder,
 * only a final status is recorded, and for both error and finish the task is removed from
 * DownloadManager.
 */
package app.callback;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.Message;

import common.util.ApiClient;

import app.util.AppUtils;
import app.chat.helper.ChatHelper;
import app.chat.helper.DownloadManager;
import app.ui.ItemViewHolder;

import java.io.File;

public class FileProgressListener implements DownloadManager.ProgressListener {

    /**
     * Owning screen; its messageAdapter items and mRvChat are read on every callback, and its
     * toast is used for errors.
     */
    public final ChatActivity activity;

    public FileProgressListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(Message message, boolean download, long progress, long totalSize, int percent, boolean finished, boolean error, Exception exception) {
        // Nothing happens while the list is empty or before the RecyclerView exists, so reports
        // arriving then are dropped.
        if (activity.messageAdapter.getDataCount() != 0 && activity.mRvChat != null) {
            String tag = "onResponseProgress1: ";
            Message targetMessage = null;
            int index = -1;
            // Searches from the last row backwards and stops at the first match, so with 10 rows
            // it starts at i = 9, and if two rows share a guid the later one wins.
            for (int i = activity.messageAdapter.getDataCount() - 1; i > -1; i--) {
                String progressLog = tag + activity.messageAdapter.items.get(i).getGuid() + "   " + message.getGuid();
                if (activity.messageAdapter.items.get(i).getGuid().equals(message.getGuid())) {
                    index = i;
                    targetMessage = activity.messageAdapter.items.get(i);
                    break;
                }
            }
            String progressLog = "onResponseProgress2: " + index + "   " + targetMessage;
            if (index >= 0 && targetMessage != null) {
                // Rows scrolled off screen have no holder, so their progress is not drawn; only a
                // failed or finished status is recorded for them.
                RecyclerView.ViewHolder viewHolder = activity.mRvChat.findViewHolderForAdapterPosition(index);
                // findViewHolderForAdapterPosition returns null for rows that are not laid out,
                // and null fails this instanceof check, which sends the call to the status-only
                // branch below.
                if (viewHolder instanceof ItemViewHolder) {
                    Message item = activity.messageAdapter.items.get(index);
                    // Rows that are not file messages are left untouched even when they are
                    // visible.
                    if (!item.getTypeIsFile()) {
                        return;
                    }
                    ItemViewHolder holder = (ItemViewHolder) viewHolder;
                    ProgressBar progressBar = (ProgressBar) holder.findView(R.id.chat_item_progress);
                    TextView progressTv = (TextView) holder.findView(R.id.tv_progress);
                    // The bar and text are updated before branching, so an error or finish call
                    // still writes its percent just before the views are hidden.
                    progressBar.setProgress(percent);
                    progressTv.setText(percent + "%");
                    if (error) {
                        activity.showToastMessage((download ? "下载" : "上传") + "过程中出错");
                        // The status is written on the adapter's own item, so the row keeps it
                        // when it is rebound later.
                        targetMessage.setSentStatus(2);
                        DownloadManager.getInstance().removeTask(download, message);
                        progressBar.setVisibility(View.GONE);
                        progressTv.setVisibility(View.GONE);
                        exception.printStackTrace();

                    } else if (finished) {
                        targetMessage.setSentStatus(3);
                        progressBar.setVisibility(View.GONE);
                        progressTv.setVisibility(View.GONE);
                        DownloadManager.getInstance().removeTask(download, message);
                        FileMsgBody fileMsgBody = item.getFileMsgBody();
                        File messageFile = new File(ChatHelper.getMessageFilePath(item));
                        // For a download, the local copy at ChatHelper's message path is used when
                        // it exists, otherwise the remote file_url. For an upload,
                        // getFile_url_or_path is used whatever the local file state.
                        String path = download ? (messageFile.exists() ? messageFile.getPath() : fileMsgBody.getFile_url()) : fileMsgBody.getFile_url_or_path();
                        AppUtils.discardConcat("文件下载完成onProgress: ", path);
                        // finished is always true inside this branch, so the choice depends only
                        // on type. Type 4 gets a video cover in bivPic, type 1 an image in bivPic,
                        // type 7 an image in iv_mapshot, and any other type loads nothing.
                        if (finished && item.getType() == 4) {
                            ApiClient.loadVideoCover((ImageView) holder.findView(R.id.bivPic), path);
                        } else if (finished && item.getType() == 1) {
                            ApiClient.loadImage((ImageView) holder.findView(R.id.bivPic), path);
                        } else if (item.getType() == 7) {
                            ApiClient.loadImage((ImageView) holder.findView(R.id.iv_mapshot), path);
                        }

                    } else {
                        AppUtils.newBuilderFrom("onResponseProgress3: ").append(progressBar.hashCode()).append("   ")
                                .append(progressBar.getVisibility()).append("  ")
                                .append(percent).append(item).toString();
                        // Status is written only when it differs, so repeated progress calls do
                        // not keep setting the same value.
                        if (targetMessage.getSentStatus() != 1) {
                            targetMessage.setSentStatus(1);
                        }
                        // finished is false in this branch, so both views are made VISIBLE again
                        // if an earlier state had hidden them.
                        if (progressBar.getVisibility() != (finished ? View.GONE : View.VISIBLE)) {
                            progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
                        }
                        if (progressTv.getVisibility() != (finished ? View.GONE : View.VISIBLE)) {
                            progressTv.setVisibility(finished ? View.GONE : View.VISIBLE);
                        }
                    }
                } else if (error || finished) {
                    targetMessage.setSentStatus(error ? 2 : 3);
                    DownloadManager.getInstance().removeTask(download, message);
                }
            }
        }
    }
}
