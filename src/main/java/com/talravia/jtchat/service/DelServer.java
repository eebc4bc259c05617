/*
 * A started service that deletes a chat message 20 seconds after each request. onStartCommand
 * reads the message from the intent and posts a DeleteTask on a Handler. When the task runs, it
 * deletes the stored row. If a chat screen is open, the task then removes the matching row from
 * its adapter. If that row was the newest one, the conversation's preview is updated, or the
 * conversation is deleted when no messages remain.
 */
package com.talravia.jtchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.talravia.jtchat.bean.Message;

import app.chat.helper.ChatHelper;
import app.ui.BaseRecyclerAdapter;
import app.util.AppUtils;

public class DelServer extends Service {

    /**
     * The Handler argument is accepted but not kept, and the position is stored while run() finds
     * the row by guid instead.
     */
    public class DeleteTask implements Runnable {
        public final Message message;
        public final int position;
        public DeleteTask(Handler handler, Message message, int position){
            this.message = message;
            this.position = position;
            System.out.println("接受到删除任务");
        }
        @Override
        public void run() {
            try {
                message.delete();
                if(ChatHelper.getInstance().chatActivity!=null){
                    BaseRecyclerAdapter adapter=ChatHelper.getInstance().chatActivity.messageAdapter;
                    // The row is looked up by guid, since rows may have been added or removed in
                    // the 20 s; none is removed when the open chat doesn't show the message.
                    int index = -1;
                    for (int i = adapter.getDataCount() - 1; i >= 0; i--) {
                        if (message.getGuid().equals(((Message) adapter.getItem(i)).getGuid())) {
                            index = i;
                            break;
                        }
                    }
                    adapter.removeItem(index);
                    // After removal, count equal to index means the deleted item was the last
                    // one, so the conversation preview must change.
                    if(adapter.getItemCount()==index) {
                        if (adapter.getItemCount() == 0)//消息已全部删除
                        {
                            // Deletes by the open chat's target and message type, which assumes
                            // the deleted message belonged to the chat now on screen.
                            ChatHelper.getInstance().deleteConversationWithMessages(ChatHelper.getInstance().currentTarget,ChatHelper.getInstance().currentMessageType);
                        } else {
                            ChatHelper.getInstance().updateConversation((Message) adapter.getItem(adapter.getItemCount()-1));
                        }
                    }
                }
            }catch (Exception e){
                AppUtils.printWithException("删除信息失败=",e,System.out);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so this Handler posts the task to the main
        // looper, where adapter changes are allowed.
        Handler handler = new Handler();
        Message mMessage= (Message) intent.getSerializableExtra("MSG");
        // The extra key is read as "POSTION"; when it is absent, the position defaults to 0.
        int position = intent.getIntExtra("POSTION", 0);
        // 20000 ms is 20 seconds. Each start request schedules its own task, so several pending
        // deletions can run independently.
        handler.postDelayed(new DeleteTask(handler,mMessage,position), 20000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started with intents.
        return null;
    }

}
