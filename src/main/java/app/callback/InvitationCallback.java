/*
 * Turns a dialog's confirmation into deleting an invitation. When the dialog delivers data, the
 * data itself is ignored and InvitationListActivity.deleteInvitation runs with the owner's
 * activity, the invitation and its list position.
 */
package app.callback;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;
import com.talravia.jtchat.activity.InvitationListActivity;
import com.talravia.jtchat.bean.Invitation;

public class InvitationCallback implements DialogCallback {

    public final InvitationListActivity.DeleteListener owner;
    public final Invitation invitation;
    /**
     * Row index handed on unchanged, later used to remove the adapter row.
     */
    public final int position;

    public InvitationCallback(InvitationListActivity.DeleteListener owner, Invitation t, int position) {
        this.owner = owner;
        this.invitation = t;
        this.position = position;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
        InvitationListActivity.deleteInvitation(this.owner.activity, this.invitation, this.position);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) { }
}
