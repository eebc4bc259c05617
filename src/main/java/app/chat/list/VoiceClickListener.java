/*
 * Click handler for a voice entry in a task log row. When the TaskLogAdapter has a listener, it
 * finds the row's iv_voice image view and calls onVoiceClick with the log, that view, the position
 * and a URL made by appending the log content to the server base address. The listener is read at
 * each click, so one set after binding still applies.
 */
package app.chat.list;

import android.view.View;
import android.widget.ImageView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.TaskLogInfo;

import app.ui.ItemViewHolder;
import app.util.AppUtils;

public class VoiceClickListener implements View.OnClickListener {
    public final TaskLogAdapter adapter;
    public final TaskLogInfo taskLog;
    public final ItemViewHolder holder;
    public final int position;

    public VoiceClickListener(TaskLogAdapter adapter, TaskLogInfo taskLog, ItemViewHolder holder, int position) {
        this.adapter = adapter;
        this.taskLog = taskLog;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        TaskLogAdapter.TaskLogListener itemClickListener = this.adapter.listener;
        if (itemClickListener != null) {
            TaskLogInfo taskLog = this.taskLog;
            // The view comes from the holder captured at bind time, so it belongs to the row this
            // listener was attached to.
            ImageView ivVoice = (ImageView) this.holder.findView(R.id.iv_voice);
            int position = this.position;
            String url = AppUtils.newBuilderFrom("http://im-server.example:9011").append(this.taskLog.getContent()).toString();
            itemClickListener.onVoiceClick(taskLog, ivVoice, position, url);


            return;
        }
    }
}
