/*
 * Builds a text-input dialog three quarters of the screen wide, with confirm and cancel buttons
 * wired to listeners that read the public callback only at click time, so the callback may be set
 * after construction.
 */
package app.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import app.R;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment.DialogBuilder;

import app.view.misc.utils.ActivityUtils;

public class InputDialog extends DialogBuilder<InputDialog> {
    public DialogCallback<String> callback;
    // The remark under the input, shown by the add-friend dialogs (R.id.ll_remark).
    public EditText remarkInput;

    public InputDialog(Context context) {
        super(context);
        setLayout(R.layout.common_dialog_input);

        // Multiplying before dividing keeps integer rounding to one step, e.g. a 1081 px screen
        // gives 3243 / 4 = 810.
        width = (3 * ActivityUtils.getScreenWidth(this.context)) / 4;

//      弹窗透明度
        setDimAmount(0.1f);
//      是否可用back键取消
        cancelable = false;
//      点击外部是否可取消
        dismissOnTouchOutside = true;
//      需要获取焦点的控件id
        focusInputId = R.id.tv_content;

        // Confirm reads tv_content, the same field that gets focus when the dialog opens.
        setOnClickListener(R.id.bt_sure, new InputConfirmListener(this));
        setOnClickListener(R.id.bt_cancel, new InputCancelListener(this));
        remarkInput = findView(R.id.et_remark);
    }

    /**
     * Caps the length of the input read on confirm.
     */
    public InputDialog setMaxLength(int length) {
        ((EditText) findView(R.id.tv_content)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return this;
    }
}
