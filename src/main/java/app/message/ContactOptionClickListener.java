/*
 * Handles a choice from a contact's option dialog: item 0 opens the delete-friend confirmation and
 * item 1 opens the unhide confirmation, passing the list position so the row can be removed later.
 */
package app.message;

import android.content.DialogInterface;

import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.fragment.ContactFragment;

import com.talravia.jtchat.base.util.UserSession;

public class ContactOptionClickListener implements DialogInterface.OnClickListener {

    public final ContactFragment.ContactHolder holder;
    public final Contact contact;
    public final int position;

    public ContactOptionClickListener(ContactFragment.ContactHolder holder, Contact contact, int position) {
        this.holder = holder;
        this.contact = contact;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Returning here skips dismiss, so choosing an option on one's own entry leaves the dialog
        // open.
        if (contact.getUser_id() == UserSession.getCurrentUser().getId()) {// 屏蔽自己
            return;
        }
        if (which == 0) {// 删除好友
            ContactFragment.showDeleteFriendDialog(holder.fragment, contact.getUser_id());
        } else if (which == 1) {// 取消隐藏
            ContactFragment.showRemovePrivacyDialog(holder.fragment, contact.getUser_id(), position);
        }
        dialog.dismiss();
    }

}
