package app.callback;

import com.talravia.jtchat.activity.ChatPrivateTalkActivity;

import app.chat.helper.ActionSheet;

/**
 * The "@" typed in a private talk. Only a group chat has members to pick from; a private talk is
 * always one-to-one, so the "@" stays plain text.
 */
public class AtMemberListener implements ActionSheet.AtListener {
    public final ChatPrivateTalkActivity activity;

    public AtMemberListener(ChatPrivateTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAtTriggered() {
    }
}
