package app.callback;

import android.content.DialogInterface;

/**
 * 点击后关闭对话框的监听器
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * Shared stateless instance; the private constructor prevents other copies.
     */
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
