/*
 * Confirm handler for the add-label dialog that does nothing. The listener argument is not kept,
 * and confirmation is ignored.
 */
package app.callback;

import com.talravia.jtchat.activity.SelectorLabelActivity.AddLabelListener;

import app.view.misc.AddLabelDialog;

public class SelectorLabelEmptyCallback implements AddLabelDialog.OnConfirmListener {

    public SelectorLabelEmptyCallback(AddLabelListener listener) {
    }

    @Override
    public void onConfirm(String group_name, String sort) {

    }
}
