package app.view.misc;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import app.R;
import app.chat.list.LabelAdapter;
import app.ui.ConfigurableDialogFragment.DialogBuilder;
import app.view.misc.utils.ActivityUtils;

/**
 * New or edited task label: a name and one of the colours in colorAdapter. Confirm hands both to
 * the OnConfirmListener and closes the dialog.
 */
public class AddLabelDialog extends DialogBuilder<AddLabelDialog> {
    public EditText inputEdit;
    public LabelAdapter colorAdapter;
    public OnConfirmListener callback;

    public AddLabelDialog(Context context) {
        super(context);
        setLayout(R.layout.dialog_add_label);

        // Three quarters of the screen width, e.g. 810 px on a 1080 px screen.
        width = (3 * ActivityUtils.getScreenWidth(this.context)) / 4;
        setDimAmount(0.1f);
        cancelable = false;

        inputEdit = findView(R.id.et_label);
        colorAdapter = new LabelAdapter();
        colorAdapter.setAnimateEnabled(false);
        // label_colors must hold at least one colour, since colors[0] is read below.
        String[] colors = this.context.getResources().getStringArray(R.array.label_colors);
        colorAdapter.addItems(Arrays.asList(colors));
        // The first colour is picked until the user taps another.
        colorAdapter.setSelectedLabel(colors[0]);
        RecyclerView colorList = findView(R.id.rv_color);
        // Six colour swatches per row.
        colorList.setLayoutManager(new GridLayoutManager(this.context, 6));
        colorList.setAdapter(colorAdapter);

        setOnClickListener(R.id.bt_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        setOnClickListener(R.id.bt_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, Confirm only closes the dialog.
                if (callback != null) {
                    // The name goes out exactly as typed and may be empty.
                    callback.onConfirm(inputEdit.getText().toString(), colorAdapter.selectedLabel);
                }
                dialog.dismiss();
            }
        });
    }

    public AddLabelDialog setConfirmText(String text) {
        return setText(R.id.bt_sure, text);
    }

    public AddLabelDialog setDialogCallback(OnConfirmListener callback) {
        this.callback = callback;
        return this;
    }

    public interface OnConfirmListener {
        void onConfirm(String name, String color);
    }
}
