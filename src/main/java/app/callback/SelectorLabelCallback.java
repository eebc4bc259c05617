/*
 * Confirm handler for the add-label dialog. It passes the entered name and sex values to the label
 * screen's addLabel, using the activity held by the owning listener.
 */
package app.callback;

import com.talravia.jtchat.activity.SelectorLabelActivity;
import com.talravia.jtchat.activity.SelectorLabelActivity.AddLabelListener;

import app.view.misc.AddLabelDialog;

public class SelectorLabelCallback implements AddLabelDialog.OnConfirmListener {

    public final AddLabelListener owner;

    public SelectorLabelCallback(AddLabelListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(String name, String sex) {
        SelectorLabelActivity.addLabel(owner.activity, name, sex);
    }
}
