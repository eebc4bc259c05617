/*
 * Shows an entered code as six text boxes fed from one EditText, and keeps the entered characters
 * in the codes list. The field's text watcher and key listener both receive this view. clearCode
 * empties the field and the list, and updateDisplay redraws the boxes from the list. When the list
 * holds exactly six entries, updateDisplay joins them and hands the result to the callback of the
 * dialog behind the input listener. At any other size it asks that listener to clear.
 */
package com.talravia.jtchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talravia.jtchat.R;

import app.callback2.DialogCallback;
import app.view.misc.InputPasswordDialog;
import app.view.misc.dialog.PhoneCodeInputListener;
import app.view.misc.PhoneCodeKeyListener;
import app.view.misc.PhoneCodeWatcher;

import java.util.ArrayList;
import java.util.List;

public class PhoneCode extends RelativeLayout {
    public Context context;
    public TextView code5View;
    public TextView code6View;
    public TextView code4View;
    public TextView code3View;
    public TextView code2View;
    public TextView code1View;
    public EditText codeInput;
    public InputListener inputListener;
    /**
     * Entered characters in order; only the first six are shown, and the dialog is told of the
     * code only when the size is exactly six.
     */
    public List<String> codes = new ArrayList<>();
    public int codeLength = 6;
    /**
     * When true, each filled box shows an asterisk instead of its character; the flag is read on
     * each updateDisplay, so a change shows only after the next call.
     */
    public boolean masked = true;

    public PhoneCode(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void clearCode() {
        // Clears the field as well as the list so the two stay in step; updateDisplay then blanks
        // all six boxes and, if a listener is set, calls its clear.
        codeInput.getText().clear();
        codes.clear();
        updateDisplay();
    }

    public final void initViews() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view= LayoutInflater.from(context).inflate(R.layout.layout_phone_code, this);
        code1View = view.findViewById(R.id.tv_code1);
        code2View = view.findViewById(R.id.tv_code2);
        code3View = view.findViewById(R.id.tv_code3);
        code4View = view.findViewById(R.id.tv_code4);
        code5View = view.findViewById(R.id.tv_code5);
        code6View = view.findViewById(R.id.tv_code6);
        codeInput = view.findViewById(R.id.et_code);
        // Focus goes to the field when the view is built, so typed keys reach the watcher and key
        // listener at once.
        codeInput.requestFocus();
        codeInput.setLongClickable(true);
        codeInput.addTextChangedListener(new PhoneCodeWatcher(this));
        codeInput.setOnKeyListener(new PhoneCodeKeyListener(this));
    }

    public final void updateDisplay() {
        // A box is filled once the list reaches its position: with three entries and masking on,
        // boxes one to three show an asterisk and boxes four to six are empty.
        String code1 = codes.size() >= 1 ? (masked ? "*" : codes.get(0)) : "";
        String code2 = codes.size() >= 2 ? (masked ? "*" : codes.get(1)) : "";
        String code3 = codes.size() >= 3 ? (masked ? "*" : codes.get(2)) : "";
        String code4 = codes.size() >= 4 ? (masked ? "*" : codes.get(3)) : "";
        String code5 = codes.size() >= 5 ? (masked ? "*" : codes.get(4)) : "";
        String code6 = codes.size() >= 6 ? (masked ? "*" : codes.get(5)) : "";

        code1View.setText(code1);
        code2View.setText(code2);
        code3View.setText(code3);
        code4View.setText(code4);
        code5View.setText(code5);
        code6View.setText(code6);

        if (inputListener != null) {
            // Only a size of exactly six sends the code; seven or more goes to the clear branch,
            // and if the dialog has no callback nothing is sent.
            if (codes.size() == 6) {
                InputListener listener = inputListener;
                String phoneCode = getPhoneCode();
                // The listener is expected to be the dialog's own implementation
                InputPasswordDialog dialog = ((PhoneCodeInputListener) listener).dialog;
                DialogCallback<String> callback = dialog.callback;
                if (callback != null) {
                    callback.onDialogData(dialog.dialog, phoneCode);
                }
            } else {
                ((PhoneCodeInputListener) inputListener).clear();
            }
        }
    }

    public String getPhoneCode() {
        StringBuilder code = new StringBuilder();
        // Joins the entries with no separator, so "1","2","3" gives "123"; an empty list gives an
        // empty string.
        for (String s : codes) {
            code.append(s);
        }
        return code.toString();
    }

    public interface InputListener {
    }

    /**
     * Passing null turns off both the callback and the clear call in updateDisplay.
     */
    public void setOnInputListener(InputListener l) {
        inputListener = l;
    }

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
}
