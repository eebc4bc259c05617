/*
 * Dialog callback that logs the user out from the server through the shared chat helper, using the
 * held fragment's activity, whether the dialog reports a plain event or a data event.
 */
package app.message;

import app.callback2.DialogCallback;

import app.ui.ConfigurableDialogFragment;

import app.chat.helper.ChatHelper;

public class LogoutDialogListener implements DialogCallback {

    public final MineFragment fragment;

    public LogoutDialogListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {
        ChatHelper.getInstance().logoutFromServer(this.fragment.getActivity());
    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object obj) {
        ChatHelper.getInstance().logoutFromServer(this.fragment.getActivity());
    }
}
