/*
 * Callback for an item action in a dialog, with index and item.
 */
package app.callback2;

import app.ui.ConfigurableDialogFragment;

public interface DialogItemCallback<D> {
    void onItemAction(ConfigurableDialogFragment e, int i, D d);
}
