package app.callback;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.ChatPrivateTalkActivity;
import com.talravia.jtchat.bean.Message;

import java.io.File;

import app.chat.helper.ChatHelper;
import app.chat.helper.DownloadManager;
import app.ui.ItemViewHolder;
import common.util.ApiClient;

/**
 * Shows upload and download progress of file messages on the visible rows of a private talk, as
 * FileProgressListener does for the chat screen.
 */
public class FileProgressHandler implements DownloadManager.ProgressListener {

    public final ChatPrivateTalkActivity activity;

    public FileProgressHandler(ChatPrivateTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(Message message, boolean download, long progress, long totalSize, int percent, boolean finished, boolean error, Exception exception) {
        if (activity.messageAdapter.getDataCount() == 0 || activity.mRvChat == null) {
            return;
        }
        // Newest first: a running transfer is most likely near the end.
        for (int i = activity.messageAdapter.getDataCount() - 1; i > -1; i--) {
            Message item = (Message) activity.messageAdapter.getItem(i);
            if (!item.getGuid().equals(message.getGuid())) {
                continue;
            }
            RecyclerView.ViewHolder viewHolder = activity.mRvChat.findViewHolderForAdapterPosition(i);
            if (!(viewHolder instanceof ItemViewHolder) || !item.getTypeIsFile()) {
                if (error || finished) {
                    item.setSentStatus(error ? 2 : 3);
                    DownloadManager.getInstance().removeTask(download, message);
                }
                return;
            }
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            ProgressBar progressBar = holder.findView(R.id.chat_item_progress);
            TextView progressTv = holder.findView(R.id.tv_progress);
            progressBar.setProgress(percent);
            progressTv.setText(percent + "%");
            if (error || finished) {
                item.setSentStatus(error ? 2 : 3);
                DownloadManager.getInstance().removeTask(download, message);
                progressBar.setVisibility(View.GONE);
                progressTv.setVisibility(View.GONE);
                if (error) {
                    activity.showToastMessage((download ? "下载" : "上传") + "过程中出错");
                    return;
                }
                File file = new File(ChatHelper.getMessageFilePath(item));
                String path = file.exists() ? file.getPath() : item.getFileMsgBody().getFile_url_or_path();
                if (item.getType() == 1 || item.getType() == 4) {
                    ApiClient.loadImage((ImageView) holder.findView(R.id.bivPic), path);
                } else if (item.getType() == 7) {
                    ApiClient.loadImage((ImageView) holder.findView(R.id.iv_mapshot), path);
                }
            } else {
                item.setSentStatus(1);
                progressBar.setVisibility(View.VISIBLE);
                progressTv.setVisibility(View.VISIBLE);
            }
            return;
        }
    }
}
