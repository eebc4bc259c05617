/*
 * Handles a long press on an attachment row. When the adapter allows deletion, it asks for
 * confirmation in a MessageDialog naming the file. If the file is not deletable and already on
 * disk, it instead shows a toast with its local path.
 */
package app.chat.list;

import android.view.View;
import android.widget.Toast;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.TaskFileInfo;

import java.io.File;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;
import app.dialog.MessageDialog;

public class AttachmentLongClickListener implements View.OnLongClickListener {
    public final AttachmentAdapter adapter;
    public final int position;
    public final File localFile;

    public AttachmentLongClickListener(AttachmentAdapter adapter, int position, File localFile) {
        this.adapter = adapter;
        this.position = position;
        this.localFile = localFile;
    }

    @Override
    public boolean onLongClick(View v) {
        if(adapter.canDelete){
            final MessageDialog dialog = new MessageDialog(adapter.context);
            TaskFileInfo taskFileInfo = (TaskFileInfo) adapter.getItem(position);
            dialog.setText(R.id.tv_content,String.format("是否删除%s？",taskFileInfo.getFile_name()));
            dialog.callback = new DialogCallback() {
                @Override
                public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                    // The item is removed in onDialogData; onDialogEvent leaves the list as it is.
                    adapter.removeItem(position);
                }

                @Override
                public void onDialogEvent(ConfigurableDialogFragment dialog) {
                }
            };
            // The prompt needs the adapter's FragmentActivity, which is why the adapter is built
            // with one.
            dialog.showInActivity(adapter.activity);
        }else{
            if (localFile.exists()) {
                // Reuses the download-success message format, filled with the local path, to tell
                // where the file already is.
                Toast.makeText(adapter.context, String.format(adapter.getString(R.string.format_download_success), localFile.getPath()), Toast.LENGTH_SHORT).show();
            }
        }
        // Consumes the long press when a prompt or toast is shown, so the row's click does not also fire.
        return adapter.canDelete || localFile.exists();
    }
}
