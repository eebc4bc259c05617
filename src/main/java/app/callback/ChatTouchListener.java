/*
 * Closes the chat's input aids whenever the message list is touched. It hides the emoji panel and
 * keyboard, drops focus from the text box and resets the emoji button icon.
 */
package app.callback;

import android.view.MotionEvent;
import android.view.View;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.ChatActivity;

/**
 * ChatActivity消息列表触摸监听
 */
public class ChatTouchListener implements View.OnTouchListener {
    public final ChatActivity chatActivity;

    public ChatTouchListener(ChatActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        chatActivity.inputPanel.hideEmojiPanel(false);
        chatActivity.inputPanel.hideKeyboard();
        chatActivity.mEtContent.clearFocus();
        chatActivity.mIvEmo.setImageResource(R.mipmap.ic_emoji);
        // Returning false leaves the event unconsumed, so the list still gets it for its own
        // scrolling and clicks.
        return false;
    }
}
