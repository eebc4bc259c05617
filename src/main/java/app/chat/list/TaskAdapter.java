/*
 * Binds TaskInfo rows into item_task: a nested flexbox list of task labels, title, owner name and
 * avatar, role text, a time, and a completion checkbox. taskType must be set before binding, since
 * it decides whether the checkbox is shown, checked and enabled; values 0, 1, 3 and 4 have their
 * own rules and any other value shows an unchecked box only if it was already visible.
 */
package app.chat.list;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.TaskInfo;
import com.talravia.jtchat.bean.TaskLabelInfo;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.dalvanix.common.widget.CheckBoxView;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public class TaskAdapter extends BaseRecyclerAdapter {
    /**
     * Picks the checkbox rules in bindItem; 0 is the default.
     */
    public int taskType = 0;

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_task;
    }

    @Override
    public void bindItem(Object data, ItemViewHolder holder, int position, int col) {
        TaskInfo taskInfo = (TaskInfo) data;
        //任务标签
        RecyclerView rv_tag = (RecyclerView) holder.findView(R.id.recycler);
        // Each bind creates a new layout manager and TaskLabelAdapter for the row's labels, read
        // from items at this position.
        rv_tag.setLayoutManager(new FlexboxLayoutManager(context));
        BaseRecyclerAdapter<TaskLabelInfo> adapter = new TaskLabelAdapter(R.layout.item_task_label_small);
        adapter.setData(((TaskInfo) items.get(position)).getTask_label_list());
        rv_tag.setAdapter(adapter);

        // Visibility: types 1 and 3 show the box when the user is charge or sponsor and unfinished
        // is 0; type 4 when charge or sponsor; type 0 when begin and end time are both set; other
        // types hide it.
        boolean b = false;
        if (taskType == 1 || taskType == 3) {
            b = (taskInfo.getIs_charge() == 1 || taskInfo.getIs_sponsor() == 1) && taskInfo.getUnfinished() == 0;
        } else if (taskType == 4) {
            b = taskInfo.getIs_charge() == 1 || taskInfo.getIs_sponsor() == 1;
        } else if (taskType == 0) {
            b = !TextUtils.isEmpty(taskInfo.getBegin_time()) && !TextUtils.isEmpty(taskInfo.getEnd_time());
        }
        holder.setVisibility2(R.id.cb_complete, b ? View.VISIBLE : View.GONE);
        CheckBoxView cb_complete = (CheckBoxView) holder.findView(R.id.cb_complete);
        cb_complete.setEnabled(true);
        // Checked state: types 1 and 3 unchecked, type 4 checked for charge or sponsor, other
        // types unchecked. Type 0 leaves the checked state as recycled and disables the box
        // instead.
        if (taskType == 1 || taskType == 3) {
            cb_complete.setChecked(false);
        } else if (taskType == 4) {
            if (taskInfo.getIs_charge() == 1 || taskInfo.getIs_sponsor() == 1) {
                cb_complete.setChecked(true);
            } else {
                cb_complete.setChecked(false);
            }
        } else if (taskType == 0) {
            cb_complete.setEnabled(false);
        } else {
            cb_complete.setChecked(false);
        }
        // Type 0 is disabled a second time through a direct view lookup, which is null-checked.
        if (taskType == 0) {
            View disableView = holder.rootView.findViewById(R.id.cb_complete);
            if (disableView != null) {
                disableView.setEnabled(false);
            }
        }

        holder.setText2(R.id.tv_title, taskInfo.getTask_title());
        holder.setText2(R.id.tv_username, taskInfo.getCharge_name());
        holder.loadImage(R.id.iv_userhead, taskInfo.getCharge_avatar());
        holder.setText2(R.id.tv_content, taskInfo.getRole());
        //time 时间，有结束时间
        final String str_time;
        // The end time is shown when set, otherwise the publish time.
        if (TextUtils.isEmpty(taskInfo.getEnd_time())) {
            str_time = taskInfo.getPublish_time();
        } else {
            str_time = taskInfo.getEnd_time();
        }
        // A trailing ":00" is cut, so "12:30:00" shows as "12:30".
        holder.setText2(R.id.tv_time, str_time.endsWith(":00") ? str_time.substring(0, str_time.length() - 3) : str_time);
    }
}
