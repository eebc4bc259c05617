package app.view.misc;

import android.view.KeyEvent;
import android.view.View;

import com.talravia.jtchat.widget.PhoneCode;

/**
 * The delete key removes the PhoneCode's last digit, since its hidden field is always empty.
 */
public class PhoneCodeKeyListener implements View.OnKeyListener {
    public final PhoneCode phoneCode;

    public PhoneCodeKeyListener(PhoneCode phoneCode) {
        this.phoneCode = phoneCode;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN counts, so one press deletes one digit, not one for down and one for
        // up. With no digits the key passes on.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && phoneCode.codes.size() > 0) {
            phoneCode.codes.remove(phoneCode.codes.size() - 1);
            phoneCode.updateDisplay();
            // Consumed, so the hidden field does not handle it as well.
            return true;
        }
        return false;
    }
}
