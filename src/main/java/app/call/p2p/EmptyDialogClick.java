/*
 * Dialog click listener that ignores its activity argument and takes no action on click.
 */
package app.call.p2p;

import android.content.DialogInterface;

import com.talravia.jtchat.owt.P2PCallActivity;

public class EmptyDialogClick implements DialogInterface.OnClickListener {
    public EmptyDialogClick(P2PCallActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
