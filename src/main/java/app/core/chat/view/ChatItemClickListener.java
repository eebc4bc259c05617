package app.core.chat.view;

import android.view.View;

/**
 * A tap on an opened secret message: it closes, then the screen's own listener runs.
 */
public class ChatItemClickListener implements View.OnClickListener {
    public final MessageItemView itemView;
    public final View.OnClickListener listener;

    public ChatItemClickListener(MessageItemView itemView, View.OnClickListener listener) {
        this.itemView = itemView;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The secret view closes before listener runs; listener must not be null.
        itemView.dismiss();
        listener.onClick(v);
    }
}
