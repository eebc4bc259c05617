package app.view.misc;

import android.content.Context;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.dialog.ListDialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Single choice from a titled list at the bottom of the screen: a tap reports the row to listener
 * and closes the dialog.
 */
public class BottomPickerDialog extends ListDialog<BottomPickerDialog, String, ActionSheetDialog.ItemAdapter> {

    public BottomPickerDialog(Context context) {
        super(context);
        setLayout(R.layout.dialog_bottom_picker);
        ((RecyclerView) findView(R.id.rv_list)).setLayoutManager(new LinearLayoutManager(this.context));
        setAdapter2(new ActionSheetDialog.ItemAdapter(0), false);

        // Spans the full screen width and sits at the bottom edge.
        width = MATCH_PARENT;
        gravity = Gravity.BOTTOM;
        windowAnimations = R.style.BottomAnimStyle;
    }
}
