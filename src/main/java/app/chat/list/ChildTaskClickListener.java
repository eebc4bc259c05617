/*
 * Forwards a tap on a child task's handler area to the activity callback as onHandlerClick, with
 * the row position and its TaskChildInfo. Nothing happens while the adapter has no listener.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.bean.TaskChildInfo;

public class ChildTaskClickListener implements View.OnClickListener {
    public final ChildTaskAdapter adapter;
    public final int position;

    public ChildTaskClickListener(ChildTaskAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        if(adapter.listener != null){
            // The item is looked up at tap time, using the position captured when the row was
            // bound.
            TaskChildInfo subTaskInfo = adapter.getItem(position);
            ((TaskAddActivity.ChildTaskCallback) adapter.listener).onHandlerClick(position, subTaskInfo);
        }
    }
}
