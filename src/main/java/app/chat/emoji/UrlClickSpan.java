/*
 * Makes a URL in text clickable. A click opens a bottom action sheet, and choosing its first item
 * opens WebActivity with the URL and a title as extras. setEmojiText creates one span for each
 * regex match and passes the TextView's context, which onClick casts to FragmentActivity to show
 * the sheet.
 */
package app.chat.emoji;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.WebActivity;

import app.callback2.DialogItemCallback;
import app.ui.ConfigurableDialogFragment;
import app.view.misc.ActionSheetDialog;

import java.util.Arrays;

public final class UrlClickSpan extends ClickableSpan {


    public final Context context;
    public final String url;

    public UrlClickSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        String log = "onClick() called with: widget = [" + widget + "]";
        // Builds a new sheet on every click. The items are added in order, so position 0 opens the
        // page and position 1 is the cancel item.
        ActionSheetDialog dialog = new ActionSheetDialog(context);
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder();
        builder.itemTextColor = R.color.colorAccent;
        dialog.configure(builder, false);
        dialog.adapter.addItems(Arrays.asList("打开"));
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
                        context.startActivity(new Intent(context, WebActivity.class)
                                .putExtra("title", "打开网页")
                                .putExtra("url", url.startsWith("http") ? url : "http://" + url));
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
