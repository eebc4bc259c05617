/*
 * Dialog callback that finishes the group selection screen as soon as the dialog delivers data,
 * whatever that data is. Other dialog events are ignored.
 */
package app.callback;

import com.talravia.jtchat.activity.SelectorGroupsActivity;

import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

public class SelectorGroupsFinishCallback implements DialogCallback {

    public final SelectorGroupsActivity activity;

    public SelectorGroupsFinishCallback(SelectorGroupsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
        activity.finish();
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
    }
}
