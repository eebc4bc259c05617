package app.core.chat.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalvanix.common.download.DownloadServer;

import app.R;
import app.ui.ConfigurableDialogFragment.DialogBuilder;
import app.view.misc.utils.ActivityUtils;

/**
 * New-version dialog: version, size and what changed. "立即更新" has DownloadServer download the APK
 * from downloadUrl and install it when done; a forced update has no "以后再说" and stays open.
 */
public class UpdateDialog extends DialogBuilder<UpdateDialog> {
    public TextView tvVersion;
    public TextView tvFileSize;
    public String downloadUrl;
    public boolean forceUpdate = false;

    public UpdateDialog(Context context) {
        super(context);
        setLayout(R.layout.dialog_update);
        // Three quarters of the screen: 1080 pixels wide gives 810.
        width = (3 * ActivityUtils.getScreenWidth(this.context)) / 4;
        setDimAmount(0.1f);

        tvVersion = findView(R.id.tv_version);
        tvFileSize = findView(R.id.tv_file_size);

        setOnClickListener(R.id.bt_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        setOnClickListener(R.id.bt_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button below keeps repeated taps from starting more downloads.
                DownloadServer.start(context, downloadUrl);
                if (forceUpdate) {
                    // The old version may not be used any more, so the dialog waits for the install.
                    v.setEnabled(false);
                    ((TextView) v).setText("正在下载");
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * A forced update clears cancelable and hides the later button, leaving only the update.
     */
    public UpdateDialog setForceUpdate(boolean force) {
        forceUpdate = force;
        cancelable = !force;
        return setVisibility(R.id.bt_cancel, force ? View.GONE : View.VISIBLE);
    }

    public UpdateDialog setUpdateContent(String content) {
        return setText(R.id.tv_content, content);
    }

    /**
     * context must be a FragmentActivity, or this cast throws.
     */
    public void show() {
        showInActivity((FragmentActivity) context);
    }
}
