/*
 * Lets the user type a quantity for a QuantityView in an InputDialog. On click, the dialog is
 * titled and prefilled with the number currently shown. Its callback parses the entered text,
 * clamps it between the view's minimum and maximum, stores it and refreshes the display. The
 * dialog is shown in the activity that owns the QuantityView, so that view's context must be a
 * FragmentActivity.
 */
package app.ui2;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.math.MathUtils;
import androidx.fragment.app.FragmentActivity;

import app.R;
import app.callback2.DialogCallback;
import app.dialog.InputDialog;
import app.ui.ConfigurableDialogFragment;

import com.dalvanix.common.widget.ClearEditText;
import com.dalvanix.common.widget.QuantityView;

public class InputClickListener implements View.OnClickListener {

    public final QuantityView quantityView;
    public final Context context;

    public InputClickListener(QuantityView quantityView, Context context) {
        this.quantityView = quantityView;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        InputDialog dialog = new InputDialog(context);
        String title = dialog.context.getResources().getText(R.string.qv_input_num).toString();
        ((TextView) dialog.view.findViewById(R.id.tv_title)).setText(title);
        String number = quantityView.numberView.getText().toString();
        // The prefilled text is the number currently shown. The cursor is placed after it, and the
        // field gets a numeric keyboard with a done action.
        dialog.setText(R.id.tv_content, number);
        ((EditText) dialog.findView(R.id.tv_content)).setSelection(number.length());
        ((ClearEditText) dialog.findView(R.id.tv_content)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((ClearEditText) dialog.findView(R.id.tv_content)).setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The callback receives the entered text as data. onDialogEvent is empty, so other dialog
        // events leave the quantity alone.
        dialog.callback = new DialogCallback() {
            @Override
            public void onDialogData(ConfigurableDialogFragment dlg, Object data) {
                String input_text = (String) data;
                // Empty input leaves the quantity unchanged.
                if (!TextUtils.isEmpty(input_text)) {
                    // Integer.valueOf throws on digits past the int range, since the number
                    // keyboard allows any length; such input is taken as the largest int.
                    int input_num;
                    try {
                        input_num = Integer.valueOf(input_text);
                    } catch (NumberFormatException e) {
                        input_num = Integer.MAX_VALUE;
                    }
                    // Clamping keeps the value in range. With limits 1 and 99, input 150 becomes
                    // 99, 0 becomes 1, and an overflowing entry becomes 99.
                    quantityView.quantity = MathUtils.clamp(input_num,
                            QuantityView.getMinQuantity(quantityView),
                            QuantityView.getMaxQuantity(quantityView));
                    quantityView.refreshNumber();
                }
            }

            @Override
            public void onDialogEvent(ConfigurableDialogFragment dlg) {

            }
        };
        dialog.showInActivity((FragmentActivity) quantityView.getContext());
    }
}
