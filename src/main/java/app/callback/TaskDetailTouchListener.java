/*
 * Touch listener that runs on every touch of its view. It hides the emoji panel and the keyboard,
 * clears focus from the content input and resets the emoji button to its default icon. It returns
 * false, so the touch is not consumed and the view still gets its normal handling.
 */
package app.callback;

import android.view.MotionEvent;
import android.view.View;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.TaskDetailActivity;

import app.chat.helper.ActionSheet;

public class TaskDetailTouchListener implements View.OnTouchListener {

    public final TaskDetailActivity activity;

    public final ActionSheet emojiPanel;

    public TaskDetailTouchListener(TaskDetailActivity activity, ActionSheet emojiPanel) {
        this.activity = activity;
        this.emojiPanel = emojiPanel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        emojiPanel.hideEmojiPanel(false);
        emojiPanel.hideKeyboard();
        activity.contentInput.clearFocus();
        activity.emoButton.setImageResource(R.mipmap.ic_emoji);
        return false;
    }
}
