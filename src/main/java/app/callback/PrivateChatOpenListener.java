/*
 * Dialog callback that starts a private talk as the caller with the current chat contact's user id
 * when the dialog returns data, ignoring the value passed in.
 */
package app.callback;

import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.ChatPrivateTalkActivity;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

public class PrivateChatOpenListener implements DialogCallback {

    public final ChatActivity.ChatOwner chatActivityOwner;

    public PrivateChatOpenListener(ChatActivity.ChatOwner chatActivityOwner) {
        this.chatActivityOwner = chatActivityOwner;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment dialog, Object value) {
        // Both the context and the contact come from the chat activity held by the owner.
        ChatPrivateTalkActivity.startAsCaller(chatActivityOwner.activity.castSelf(), chatActivityOwner.activity.contact.getUser_id());
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment dialog) {

    }

}
