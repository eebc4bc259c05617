/*
 * Handles a tap on an attachment row. If the local file exists, it is opened with FileOpener;
 * otherwise the file is downloaded from its URL into the folder and name given by localPath. The
 * download callback shows progress in the row's bar and sets and clears the TaskFileInfo
 * downloading flag. On success it asks the adapter to rebind the row, so bindItem reads the new
 * file state.
 */
package app.chat.list;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.TaskFileInfo;

import java.io.File;

import app.common.FileOpener;
import app.core.net.callback.ProgressCallback;
import com.talravia.http.error.HttpError;
import app.core.net.request.DownloadRequest;
import app.ui.ItemViewHolder;

public class AttachmentClickListener implements View.OnClickListener {
    public final AttachmentAdapter adapter;
    public final File localFile;
    public final TaskFileInfo taskFile;
    public final String[]  localPath;
    public final ItemViewHolder holder;
    public final int position;
    public AttachmentClickListener(AttachmentAdapter adapter, File localFile, TaskFileInfo taskFile, String[] localPath, ItemViewHolder holder, int position) {
        this.adapter = adapter;
        this.localFile = localFile;
        this.taskFile = taskFile;
        this.localPath = localPath;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // localFile is fixed when the row is bound, so once a download has written it, the next
        // tap takes the open branch.
        if (!localFile.exists()) {
            // The downloading flag, set in onStart, stops another tap from starting a second
            // download of the same file.
            if (taskFile.isDownloading()) {
                return;
            }
            String fileHttpUrl = taskFile.getFileUrlPath();
            final DownloadRequest request = new DownloadRequest(fileHttpUrl);
            // Uses the same folder and name that built localFile, so the download lands where the
            // row checks for it.
            request.saveDir = localPath[0];
            request.fileName = localPath[1];

            request.execute(new ProgressCallback<String>() {
                @Override
                public void onProgress(long current, long size, boolean done) {
                    ((ProgressBar) holder.findView(R.id.pb_download)).setProgress((int) (current * 100 / size));
                }

                @Override
                public void onStart() {
                    taskFile.setDownloading(true);
                    holder.setVisibility2(R.id.pb_download, View.VISIBLE);
                }

                @Override
                public void onSuccess(String localPath) {
                    taskFile.setDownloading(false);
                    holder.setVisibility2(R.id.pb_download, View.GONE);
                    Toast.makeText(adapter.context, String.format(adapter.getString(R.string.format_download_success), localPath), Toast.LENGTH_SHORT).show();
                    // Rebinding the row hides the bar and switches the label to downloaded,
                    // because localFile now exists.
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onError(HttpError error) {
                    holder.setVisibility2(R.id.pb_download, View.GONE);
                    taskFile.setDownloading(false);
                    error.printStackTrace();
                    // A failed download deletes any partial file, so the row does not count as
                    // downloaded and the next tap downloads again.
                    localFile.delete();
                    Toast.makeText(adapter.context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            FileOpener.open(adapter.context, localFile.getPath(), 0);
        }
    }
}
