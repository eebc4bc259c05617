/*
 * On click, puts a cleaned copy of the given text into the dialog's tv_content view.
 */
package app.callback;

import android.view.View;

import com.talravia.jtchat.activity.InvitationListActivity;

import app.R;
import app.dialog.InputDialog;

/**
 *    desc   : 去掉我是
 */
public class ReplaceTextClickListener implements View.OnClickListener {

    public final InputDialog callback;
    public final String text;

    public ReplaceTextClickListener(InvitationListActivity.AgreeListener owner, InputDialog callback, String text) {
        this.callback = callback;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // Removes every "我是" and both curly double quotes, since replace acts on all occurrences.
        // For example, "我是“abc”" becomes "abc".
        this.callback.setText(R.id.tv_content,
                this.text.replace("我是", "")
                        .replace("”", "")
                        .replace("“", "")
        );
    }
}
