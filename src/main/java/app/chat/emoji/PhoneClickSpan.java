/*
 * Makes a phone number in text clickable. A click opens a bottom action sheet, and choosing its
 * first item opens the dialer with the number filled in. setEmojiText creates one span for each
 * matched number and passes the TextView's context, which onClick later casts to FragmentActivity
 * to show the sheet.
 */
package app.chat.emoji;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.talravia.jtchat.R;

import app.callback2.DialogItemCallback;
import app.ui.ConfigurableDialogFragment;
import app.view.misc.ActionSheetDialog;

import java.util.Arrays;

public final class PhoneClickSpan extends ClickableSpan {
    public final Context context;
    public final String phone;

    public PhoneClickSpan(Context context, String phone) {
        this.context = context;
        this.phone = phone;
    }

    /**
     * Builds a new sheet on every click. The items are added in order, so position 0 is the dial
     * item and position 1 is the cancel item.
     */
    @Override
    public void onClick(@NonNull View widget) {

        String log = "onClick() called with: widget = [" + widget + "]";
        ActionSheetDialog dialog = new ActionSheetDialog(context);
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder();
        builder.itemTextColor = R.color.colorAccent;
        dialog.configure(builder, false);
        dialog.adapter.addItems(Arrays.asList("呼叫"));
        dialog.adapter.addItems(Arrays.asList("取消"));
        dialog.width = -1;
        dialog.height = -2;
        dialog.gravity = Gravity.BOTTOM;
        dialog.windowAnimations = R.style.BottomAnimStyle;
        dialog.listener = new DialogItemCallback() {
            @Override
            public void onItemAction(ConfigurableDialogFragment dialog, int pos, Object data) {
                String text = (String) data;
                switch (pos) {
                    // Only position 0 acts. Any other position does nothing in this listener.
                    case 0:
                        Intent intent = new Intent();
                        // ACTION_DIAL opens the dialer with the number filled in and places no
                        // call, so no call permission is involved.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        context.startActivity(intent);
                        break;
                }
            }
        };
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * Keeps the link color set by the superclass but removes the underline.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
