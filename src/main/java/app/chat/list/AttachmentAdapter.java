/*
 * Shows a task's attachments in a recycler list, one row per TaskFileInfo, all with the same item
 * layout and view type 0. bindItem fills each row with the file name, an image thumbnail or the
 * extension text, and whether the file is on disk. It then attaches an AttachmentClickListener and
 * an AttachmentLongClickListener that hold the row's file and position. The activity field is
 * where the long-press delete prompt is shown, and canDelete decides whether a long press offers
 * deletion.
 */
package app.chat.list;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.TaskFileInfo;

import java.io.File;

import app.notify.FileTypeUtils;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public class AttachmentAdapter extends BaseRecyclerAdapter {

    public FragmentActivity activity;
    public boolean canDelete;

    public AttachmentAdapter(FragmentActivity activity,boolean canDelete) {
        this.activity = activity;
        this.canDelete = canDelete;
    }
    @Override
    public void onBindExtra(ItemViewHolder holder, int position, int type) {

    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_attachment;
    }

    @Override
    public int getEmptyLayoutId() {
        return 0;
    }

    @Override
    public int getViewType(Object item, int position) {

        TaskFileInfo file = (TaskFileInfo) item;

        int fileType = 0;

        return fileType;
    }

    @Override
    public void bindItem(Object item, ItemViewHolder holder, final int position, int type) {
        final TaskFileInfo taskFile = (TaskFileInfo) item;
        // [0] is the download folder, [1] the file name
        String[] localPath = taskFile.getFileLocalPath();

        // The extension is the text after the last dot, and only when the split gives at least two
        // parts. For example, "a.b.png" gives "png", and "readme" gives an empty extension.
        String[] filename_extension = taskFile.getFile_name().split("\\.");
        String extension = "";
        if(filename_extension.length >= 2)
            extension = filename_extension[filename_extension.length - 1];

        holder.setText2(R.id.tv_filename,taskFile.getFile_name());

        // Image files get a Glide thumbnail, loaded from the local path for a local file or from
        // the remote URL otherwise, and the type label is hidden. Other files show the extension
        // as text instead.
        if(FileTypeUtils.isImage(extension)){
            holder.setVisibility2(R.id.tv_type, View.GONE);
            Glide.with(context).load(taskFile.isLocalFile() ? taskFile.getFile_path() : taskFile.getFileUrlPath()).into((ImageView) holder.findView(R.id.iv_img));
        }else{
            holder.setText2(R.id.tv_type, extension);
            holder.setVisibility2(R.id.tv_type, View.VISIBLE);
        }

        // A local attachment points at its own path, and a remote one points at folder
        // localPath[0] with name localPath[1]. Whether this file exists decides the label below
        // and what a tap does.
        final File localFile = taskFile.isLocalFile() ?
                new File(taskFile.getFile_path())
                : new File(localPath[0], localPath[1]);

        // Local files hide the size label because they need no download. Remote rows show whether
        // the file is already downloaded.
        holder.setVisibility2(R.id.tv_filesize, taskFile.isLocalFile() ? View.GONE : View.VISIBLE);
        holder.setText2(R.id.tv_filesize, localFile.exists() ? "已下载" : "未下载");
        // The progress bar is hidden on every bind; AttachmentClickListener shows it again only
        // while a download runs.
        holder.setVisibility2(R.id.pb_download, View.GONE);

        holder.rootView.setOnClickListener(new AttachmentClickListener(this,localFile,taskFile,localPath,holder,position));
        holder.rootView.setOnLongClickListener(new AttachmentLongClickListener(this,position,localFile));
    }
}
