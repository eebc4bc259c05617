/*
 * Callbacks a dialog fires, either plain or with typed data.
 */
package app.callback2;

import app.ui.ConfigurableDialogFragment;

public interface DialogCallback<D> {
    void onDialogEvent(ConfigurableDialogFragment e);

    void onDialogData(ConfigurableDialogFragment e, D data);
}
