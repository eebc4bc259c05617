/*
 * Dialog callback that ignores both the event and the data notifications, and keeps nothing from
 * the fragment given to its constructor.
 */
package app.message;

import app.callback2.DialogCallback;

import app.ui.ConfigurableDialogFragment;

public class EmptyDialogListener implements DialogCallback {

    public EmptyDialogListener(MineFragment mineFragment) {
    }

    @Override
    public void onDialogEvent(ConfigurableDialogFragment fragment) {

    }

    @Override
    public void onDialogData(ConfigurableDialogFragment fragment, Object obj) {
    }
}
