/*
 * Toggles a CheckBoxView on tap only while its enabled field is true, so a disabled box ignores
 * taps.
 */
package app.ui2;

import android.view.View;

import com.dalvanix.common.widget.CheckBoxView;

public class CheckBoxClickListener implements View.OnClickListener {
    public final CheckBoxView checkBox;

    public CheckBoxClickListener(CheckBoxView checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        if (!checkBox.enabled) return;
        checkBox.toggle();
    }
}
