/*
 * Dialog callback for one user on the hidden list. When the dialog delivers data, the data is
 * ignored, and the activity's hidden-list update is called with this user's id and false.
 */
package app.callback;

import com.talravia.jtchat.activity.HideListActivity;
import com.talravia.jtchat.bean.User;

import app.ui.ConfigurableDialogFragment;
import app.callback2.DialogCallback;

import java.util.ArrayList;
import java.util.List;

public class HideListCallback implements DialogCallback {

    public final HideListActivity owner;

    public final User user;

    public HideListCallback(HideListActivity owner, User user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
        // The update takes a list of ids, so the single id is wrapped in a one-element list.
        List<Long> ids = new ArrayList<>();
        ids.add(user.getId());
        HideListActivity.updateHiddenList(owner, ids, false);
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
    }
}
