package app.view.misc;

import android.text.Editable;
import android.text.TextWatcher;

import com.talravia.jtchat.widget.PhoneCode;

/**
 * Moves each character typed into the PhoneCode's hidden field into its codes, up to codeLength,
 * then empties the field again and redraws the boxes.
 */
public class PhoneCodeWatcher implements TextWatcher {
    public final PhoneCode phoneCode;

    public PhoneCodeWatcher(PhoneCode phoneCode) {
        this.phoneCode = phoneCode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Emptying the field below calls this again with no text.
        if (s.length() == 0) return;
        // Pasted text fills the codes in order. Characters past codeLength are dropped.
        for (char c : s.toString().toCharArray()) {
            if (phoneCode.codes.size() < phoneCode.codeLength) {
                phoneCode.codes.add(String.valueOf(c));
            }
        }
        // Keeps the hidden field empty, so every keystroke arrives here as new text.
        s.clear();
        phoneCode.updateDisplay();
    }
}
