/*
 * Turns a dialog's confirmation into accepting an invitation: the dialog's data becomes the
 * nickname sent, with action "1", to InvitationListActivity.dealWithRequest.
 */
package app.callback;

import com.talravia.jtchat.activity.InvitationListActivity;
import com.talravia.jtchat.bean.Invitation;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

public class AgreeInvitationCallback implements DialogCallback {

    public final InvitationListActivity.AgreeListener owner;
    public final Invitation invitation;

    public AgreeInvitationCallback(InvitationListActivity.AgreeListener owner, Invitation invitation) {
        this.owner = owner;
        this.invitation = invitation;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
        // The dialog must deliver a String here; any other type throws ClassCastException.
        String nickname = (String) data;
        InvitationListActivity.dealWithRequest(this.owner.activity, "1",
                this.invitation, "同意", nickname);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) { }
}
