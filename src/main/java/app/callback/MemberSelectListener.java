package app.callback;

import com.talravia.jtchat.activity.SelectorMemberActivity;

import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

/**
 * Closes the contact selector when the "no friends" notice is confirmed; cancelling leaves it open.
 */
public class MemberSelectListener implements DialogCallback {

    public final SelectorMemberActivity activity;

    public MemberSelectListener(SelectorMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
        // Any confirmation closes the selector; the data is not read.
        activity.finish();
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
    }
}
