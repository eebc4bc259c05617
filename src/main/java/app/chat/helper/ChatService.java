package app.chat.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.owt.P2PCallActivity;

import java.util.ArrayList;
import java.util.List;

import app.chat.data.crypto.MessageDecryptor;
import app.notify.NotificationHelper;

/**
 * The chat's notices in the status bar. Messages come here after they are stored, only when
 * ChatHelper.updateConversation says they are to pop up: system notices and secret or private-talk
 * messages are shown at once (the secret ones without text or sender), ordinary messages are
 * gathered and shown together by flush(). A ringing or running call keeps its own notice until it
 * ends.
 */
public class ChatService {
    /**
     * Every message notice replaces the last one under id 1. Calls use id 2, so clearing a call
     * leaves message notices alone.
     */
    public static final int MESSAGE_NOTICE = 1;
    public static final int CALL_NOTICE = 2;

    public final Context context;
    /** Ordinary messages waiting for flush(), oldest first. */
    public final List<Message> pending = new ArrayList<>();

    public ChatService(Context context) {
        this.context = context;
        // The manager is static; clearCallState uses it, so a ChatService must be built before a
        // call is cleared.
        NotificationHelper.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "1" carries every notice from show(), and from Android O it must exist
            // before notifying. Creating it again keeps the user's settings.
            NotificationHelper.manager.createNotificationChannel(new NotificationChannel("1", "消息通知", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** A system notice (friend request, friend or group change). */
    public void insertMessage(Message message) {
        // An empty title falls back to 系统消息.
        show(MESSAGE_NOTICE, TextUtils.isEmpty(message.getTitle()) ? "系统消息" : message.getTitle(), message.getContent(), mainIntent(), false);
    }

    /** A secret message or a private-talk message. */
    public void saveMessage(Message message) {
        // Only the kind is shown, with no text or sender: type 7 is private talk, anything else a
        // secret message.
        show(MESSAGE_NOTICE, "星聊", message.getMessage_type() == 7 ? "你收到一条私密会话消息" : "你收到一条密信消息", mainIntent(), false);
    }

    /** An ordinary message: kept for the next flush(). */
    public synchronized void updateMessage(Message message) {
        pending.add(message);
    }

    /** A message that came by vendor push. */
    public void insertConversation(Message message) {
        updateMessage(message);
        flush();
    }

    /**
     * Shows the gathered messages: one names its chat and opens it; several are counted and open
     * the main screen.
     */
    public void flush() {
        List<Message> messages;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock, so messages that arrive while this one shows wait
            // for the next flush.
            messages = new ArrayList<>(pending);
            pending.clear();
        }
        if (messages.size() > 1) {
            show(MESSAGE_NOTICE, "星聊", "你收到" + messages.size() + "条新消息", mainIntent(), false);
            return;
        }
        Message message = messages.get(0);
        // The title carries the message text, which may be sealed; plain text comes back
        // unchanged.
        String text = MessageDecryptor.decrypt(message.getTitle());
        // Type 3 is a group, shown with its name and the sender before the text. Type 2 is a
        // friend. Anything else opens the main screen as a task message.
        if (message.getMessage_type() == 3) {
            show(MESSAGE_NOTICE, message.getGroup_name(), message.getFrom_user_name() + ":" + text, chatIntent(message.getGroup_id(), 3), false);
        } else if (message.getMessage_type() == 2) {
            show(MESSAGE_NOTICE, message.getFrom_user_name(), text, chatIntent(message.getFrom_user_id(), 2), false);
        } else {
            show(MESSAGE_NOTICE, "任务消息", text, mainIntent(), false);
        }
    }

    /** A P2P call rings (calling false) or is placed or running (calling true). */
    public void updateCallState(boolean voiceOnly, boolean calling) {
        String text = (voiceOnly ? "语音" : "视频") + (calling ? "通话中" : "通话邀请");
        Intent intent = new Intent(context, P2PCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An ongoing notice cannot be swiped away, does not cancel on tap, and makes no sound or
        // vibration.
        show(CALL_NOTICE, "星聊", text, intent, true);
    }

    /**
     * Same as updateCallState.
     */
    public void notifyCallState(boolean voiceOnly, boolean calling) {
        updateCallState(voiceOnly, calling);
    }

    /**
     * Same as updateCallState.
     */
    public void updateCallMode(boolean voiceOnly, boolean calling) {
        updateCallState(voiceOnly, calling);
    }

    /** A call of the group-call engine rings. */
    public void startCall(boolean audioOnly, String inviteId) {
        // Opens the main screen, not a call screen.
        show(CALL_NOTICE, "星聊", inviteId + "邀请你进行" + (audioOnly ? "语音" : "视频") + "通话", mainIntent(), true);
    }

    /** The call ended, was refused, cancelled or missed: its notice goes. */
    public void clearCallState() {
        // Only the call notice goes; message notices stay.
        NotificationHelper.manager.cancel(CALL_NOTICE);
    }

    /**
     * Same as clearCallState.
     */
    public void cancelCall() {
        clearCallState();
    }

    /**
     * Same as clearCallState.
     */
    public void cancelPending() {
        clearCallState();
    }

    /**
     * Same as clearCallState.
     */
    public void release() {
        clearCallState();
    }

    public Intent mainIntent() {
        return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The chat of a friend (2) or group (3), as ChatHelper.openChat/openGroupChat open it. */
    public Intent chatIntent(long id, int chatType) {
        // The extras match what ChatActivity reads when opened from a chat.
        return new Intent(context, ChatActivity.class).putExtra("userId", id).putExtra("chatType", chatType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public void show(int id, String title, String text, Intent intent, boolean ongoing) {
        // The request code is the notice id, and FLAG_UPDATE_CURRENT gives the last pending intent
        // of that id the new extras. Android 12 needs a mutability flag.
        PendingIntent content = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.notify(id, new NotificationCompat.Builder(context, "1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(content)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setDefaults(ongoing ? 0 : NotificationCompat.DEFAULT_ALL));
    }
}
