package app.core.chat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Message;

import java.io.File;

import app.chat.helper.ChatHelper;
import app.view.misc.TiledTextDrawable;
import common.util.ApiClient;

/**
 * One opened secret message, full screen over the watermark of the viewer's name and masked phone
 * number, with screenshots blocked. The text (already decrypted) or the picture is the bubble.
 */
public class MessageItemView {
    public final Dialog dialog;
    public final View bubbleView;

    public MessageItemView(Context context, Message message) {
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // FLAG_SECURE is set before the dialog shows, so no frame of it can be captured.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Type 1 shows as a picture; every other type as its text.
        if (message.getType() == 1) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            File file = new File(ChatHelper.getMessageFilePath(message));
            // The local copy is preferred, so a downloaded picture is not fetched again.
            ApiClient.loadImage(image, file.exists() ? file.getPath() : message.getFileMsgBody().getFile_url_or_path());
            bubbleView = image;
        } else {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(20);
            text.setTextColor(Color.BLACK);
            text.setPadding(48, 48, 48, 48);
            text.setText(message.getContent());
            bubbleView = text;
        }
        String mark = UserSession.getCurrentUser().getNick_name() + " " + MediaUtils.maskPhone(UserSession.getCurrentUser().getMobile());
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.WHITE);
        // As foreground the watermark lies over the bubble too; alpha 40 of 255 keeps it faint.
        root.setForeground(new TiledTextDrawable(mark, Color.argb(40, 0, 0, 0), 14, -30f));
        root.addView(bubbleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        dialog.setContentView(root);
    }

    public void bind(Activity activity) {
        // A finishing activity can no longer host the dialog's window.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
