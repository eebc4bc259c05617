package app.view.misc;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.R;
import app.dialog.ListDialog;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

/**
 * List of text actions (e.g. "呼叫", "取消"): configure sets up the rows, the caller adds them to
 * adapter, and a tap reports the row to listener and closes the dialog.
 */
public class ActionSheetDialog extends ListDialog<ActionSheetDialog, String, ActionSheetDialog.ItemAdapter> {

    public ActionSheetDialog(Context context) {
        super(context);
    }

    /**
     * useCustom as in setAdapter2: false makes a tap report to listener and close the dialog.
     */
    public ActionSheetDialog configure(ActionSheetBuilder builder, boolean useCustom) {
        return setAdapter2(new ItemAdapter(builder.itemTextColor), useCustom);
    }

    public static class ActionSheetBuilder {
        // Colour resource of the row texts; 0 keeps the layout's colour.
        public int itemTextColor = 0;
    }

    /**
     * One centred text per row.
     */
    public static class ItemAdapter extends BaseRecyclerAdapter<String> {
        public final int textColor;

        public ItemAdapter(int textColor) {
            this.textColor = textColor;
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_action_sheet;
        }

        @Override
        public void bindItem(String data, ItemViewHolder holder, int pos, int viewType) {
            holder.setText2(R.id.tv_item, data);
            if (textColor != 0) {
                holder.setTextColor2(R.id.tv_item, ContextCompat.getColor(context, textColor));
            }
        }
    }
}
