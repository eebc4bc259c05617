package app.filepicker.core;

import android.view.View;

import com.bravinex.filepicker.FilePickerActivity;

import app.R;

/**
 * Toggles the picker's "禁止转发" choice: its icon, the Boolean tag beside it and the shared result.
 */
public class ForwardListener implements View.OnClickListener {
    public final FilePickerActivity activity;

    public ForwardListener(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean chosen = !(Boolean) activity.chooseView.getTag();
        activity.chooseView.setTag(chosen);
        activity.chooseView.setImageResource(chosen ? R.drawable.file_choice : R.drawable.file_no_selection);
        FilePickResult.Config.result.selectAll = chosen;
    }
}
