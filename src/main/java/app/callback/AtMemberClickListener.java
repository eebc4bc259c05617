/*
 * Handles the @ trigger from the chat input's action sheet by opening the member picker and
 * inserting the chosen member into the message box. Only a chat whose chatType is 3 reacts; every
 * other type ignores the trigger.
 */
package app.callback;

import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.SelectorATMemberActivity;
import com.talravia.jtchat.bean.ATInfo;
import com.talravia.jtchat.bean.GroupMember;

import app.chat.helper.ActionSheet;

/**
 * ChatActivity @成员点击监听器
 */
public class AtMemberClickListener implements ActionSheet.AtListener {
    public final ChatActivity chatActivity;

    public AtMemberClickListener(ChatActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public void onAtTriggered() {
        if (chatActivity.chatType == 3) {
            SelectorATMemberActivity.start(chatActivity.castSelf(), ChatActivity.currentUserId, new SelectorATMemberActivity.MemberSelectListener() {
                @Override
                public void onMemberSelected(GroupMember m) {
                    // Replaces the current selection with the nickname plus a trailing space. With
                    // no selection, start equals end (say both 5), so the text is inserted at the
                    // caret at 5.
                    chatActivity.mEtContent.getText().replace(chatActivity.mEtContent.getSelectionStart(),
                            chatActivity.mEtContent.getSelectionEnd(), m.getUser_nick_name() + " ");
                    // Alongside the visible text, an ATInfo built from the member is recorded in
                    // the input panel.
                    chatActivity.inputPanel.addAtUser(new ATInfo(m));
                }
            });
        }
    }
}
