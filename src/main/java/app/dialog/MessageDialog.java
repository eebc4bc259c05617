package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.R;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment.DialogBuilder;

import app.view.misc.utils.ActivityUtils;

/**
 * Callback is a raw type because confirm sends only null.
 */
public class MessageDialog extends DialogBuilder<MessageDialog> {
    public DialogCallback callback;

    public MessageDialog(Context context){
        super(context);
        setLayout(R.layout.common_dialog_message);

        width = (3 * ActivityUtils.getScreenWidth(this.context)) / 4;

//      弹窗透明度
        setDimAmount(0.1f);
//      是否可用back键取消
        cancelable = false;

        setOnClickListener(R.id.bt_cancel, new MessageCancelListener(this));
        setOnClickListener(R.id.bt_sure, new MessageConfirmListener(this));
    }

    /**
     * Makes it a one-button notice: the confirm button gets this text and the cancel button goes.
     */
    public MessageDialog setConfirmText(String text) {
        setText(R.id.bt_sure, text);
        return setVisibility(R.id.bt_cancel, View.GONE);
    }

    /**
     * Colours the confirm button's text with a colour resource.
     */
    public MessageDialog setButtonColor(int colorRes) {
        ((TextView) findView(R.id.bt_sure)).setTextColor(ContextCompat.getColor(context, colorRes));
        return this;
    }
}
