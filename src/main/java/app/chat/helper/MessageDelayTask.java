/*
 * Decrements ChatHelper.receivedCount once per run. When the count hits 0 while ready is set and a
 * chat list view exists, it schedules a list refresh and event posts one second later on the main
 * handler.
 */
package app.chat.helper;

import com.talravia.jtchat.bean.EventMessage;

import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Each run takes back one received message; only the run that brings the count to exactly 0 can
 * schedule the refresh.
 */
public class MessageDelayTask implements Runnable {

    public final ChatHelper owner;

    public MessageDelayTask(ChatHelper chatHelper) {
        this.owner = chatHelper;
    }

    public void run() {
        ChatHelper chatHelper = this.owner;
        chatHelper.receivedCount--;
        if (this.owner.receivedCount == 0 && this.owner.ready && this.owner.chatListView != null) {
            // The delayed block clears ready, so later zero counts schedule nothing until ready is
            // set again. It posts 1288 as sticky, 2049 only while a chat activity is open, and
            // 1536 in every case.
            this.owner.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    MessageDelayTask.this.owner.chatListView.refresh();
                    MessageDelayTask.this.owner.ready = false;
                    EventBus.getDefault().postSticky(new EventMessage(1288));
                    if (ChatHelper.getInstance().chatActivity != null) {
                        AppUtils.postEventMessage(2049, EventBus.getDefault());
                    }
                    AppUtils.postEventMessage(1536, EventBus.getDefault());
                }
            }, 1000);
        }
    }
}
