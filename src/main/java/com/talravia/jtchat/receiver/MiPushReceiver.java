/*
 * Handles Xiaomi push callbacks. Tapping a notification opens MainActivity in a new task. Command
 * results are dispatched by command name, and a result code of 0 counts as success. On success the
 * command's arguments are copied into the public alias, account, topic and accept-time fields, and
 * a localized success string is formatted. On failure the string is formatted with the reason
 * reported by the SDK. Arrival and pass-through callbacks only format resource strings with the
 * message content.
 */
package com.talravia.jtchat.receiver;

import android.content.Context;
import android.content.Intent;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

    /**
     * These five fields are written only by successful commands in onCommandResult, and each keeps
     * the value from the last such command of its kind.
     */
    public String mAlias;
    public String mAccount;
    public String mTopic;
    public String mStartTime;
    public String mEndTime;
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String strLog = "onReceivePassThroughMessage is called. " + message.toString();

        // The message content fills the placeholder in the recv_passthrough_message resource.
        String mMsg = context.getString(R.string.recv_passthrough_message, message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String strLog = "onNotificationMessageClicked is called. " + message.toString();

        String mMsg = context.getString(R.string.click_notification_message, message.getContent());

        // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an Activity.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        String strLog = "onNotificationMessageArrived is called. " + message.toString();

        String mMsg = context.getString(R.string.arrive_notification_message, message.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String strLog = "onCommandResult is called. " + message.toString();
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or too-short argument list gives null instead of throwing; for example, a
        // single-argument command leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String mMsg = "";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mMsg = context.getString(R.string.register_success);
            } else {
                mMsg = context.getString(R.string.register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                mMsg = context.getString(R.string.set_alias_success, mAlias);
            } else {
                mMsg = context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // After a successful unset the field holds the alias named in that command, not
                // null.
                mAlias = cmdArg1;
                mMsg = context.getString(R.string.unset_alias_success, mAlias);
            } else {
                mMsg = context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                mMsg = context.getString(R.string.set_account_success, mAccount);
            } else {
                mMsg = context.getString(R.string.set_account_fail, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                mMsg = context.getString(R.string.unset_account_success, mAccount);
            } else {
                mMsg = context.getString(R.string.unset_account_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                mMsg = context.getString(R.string.subscribe_topic_success, mTopic);
            } else {
                mMsg = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                mMsg = context.getString(R.string.unsubscribe_topic_success, mTopic);
            } else {
                mMsg = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time is the only command that uses two arguments: the first becomes
                // mStartTime and the second mEndTime, and both fill set_accept_time_success.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                mMsg = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
            } else {
                mMsg = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            // For any command name not matched above, the SDK's reason text is used as it is.
            mMsg = message.getReason();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String strLog = "onReceiveRegisterResult is called. " + message.toString();
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String mMsg = "";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mMsg = context.getString(R.string.register_success);
            } else {
                mMsg = context.getString(R.string.register_fail);
            }
        } else {
            mMsg = message.getReason();
        }
    }
}
