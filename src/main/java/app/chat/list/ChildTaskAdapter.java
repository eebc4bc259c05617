/*
 * Lists a task's child tasks, each row with a title, handler name and due time, plus a state
 * label, a done check box and a review section. The mode and canReview fields decide which of
 * these appear. Taps and long presses on parts of a row go to separate listener objects that hold
 * this adapter and the row position. The shown listeners act only when listener is set, and they
 * cast it to TaskAddActivity.ChildTaskCallback.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.TaskChildInfo;
import com.dalvanix.common.widget.CheckBoxView;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;
import com.talravia.jtchat.base.util.UserSession;

public final class ChildTaskAdapter extends BaseRecyclerAdapter<TaskChildInfo> {
    /**
     * A mode of 0 shows no state text and no controls. Modes 1 to 4 enable the state-dependent
     * controls, and any other nonzero mode shows the state text only.
     */
    public int mode;
    public boolean canReview = false; //是否可以审核
    public ChildTaskAdapter(){
    }


    /**
     * The click, edit and delete listeners cast this to TaskAddActivity.ChildTaskCallback, so it
     * must be an instance of that type.
     */
    public ChildTaskListener listener;

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_childtask;
    }

    @Override
    public int getViewType(TaskChildInfo item, int position) {
        TaskChildInfo file = item;
        int fileType = 0;
        return fileType;
    }

    @Override
    public void bindItem(TaskChildInfo item, ItemViewHolder holder, final int position, int type) {

        TaskChildInfo subTaskInfo = item;

        holder.setText2(R.id.tv_title1,items.get(position).getTitle());
        // The description line is cleared and hidden on every bind, although its click listener is
        // still attached below.
        holder.setText2(R.id.tv_content1,"");
        holder.setVisibility2(R.id.tv_content1,View.GONE);
        holder.setText2(R.id.tv_content2,items.get(position).getHandle_name() + "");
        holder.setText2(R.id.tv_content3,items.get(position).getDuetime());

        String sub = "";

        if(mode != 0)
            sub = items.get(position).getHandle_state_str();
        holder.setText2(R.id.tv_state,sub);

        // The check box and review section are hidden first. Rows with a state other than 0, 1 or
        // 2, or a mode outside 1 to 4, keep them hidden even when the row is recycled.
        CheckBoxView rd = (CheckBoxView) holder.findView(R.id.iv_restart);
        holder.setVisibility2(R.id.ll_review,View.GONE);
        rd.setVisibility(View.GONE);
        if(mode == 1|| mode == 2|| mode == 3 || mode == 4){
            // the check box is only shown to the user handling the child task
            switch (subTaskInfo.getHandle_state()) {
                // State 0 shows an unchecked box, and only when the handling user's id equals the
                // current user's id.
                case 0:
                    rd.setVisibility(subTaskInfo.getHandle_user() == UserSession.getCurrentUser().getId()?View.VISIBLE:View.GONE);
                    rd.setChecked(false);
                    holder.setVisibility2(R.id.ll_review,View.GONE);
                    break;
                // State 1 shows no box; the review section appears only when canReview is true.
                case 1:
                    rd.setVisibility(View.GONE);
                    holder.setVisibility2(R.id.ll_review,canReview?View.VISIBLE:View.GONE);
                    break;
                // State 2 shows a checked box, again only to the handling user.
                case 2:
                    rd.setVisibility(subTaskInfo.getHandle_user() == UserSession.getCurrentUser().getId()?View.VISIBLE:View.GONE);
                    rd.setChecked(true);
                    holder.setVisibility2(R.id.ll_review,View.GONE);
                    break;
            }
            // In modes 2 and 4 the box is shown but cannot be tapped.
            rd.setClickable(mode == 1 || mode == 3);

        }

        holder.setOnClickListener2(R.id.tv_title1,new SubTaskTitleClickListener(this,position));
        holder.setOnClickListener2(R.id.tv_content1,new SubTaskDescribeClickListener(this,position));
        holder.setOnClickListener2(R.id.ll_content2,new ChildTaskClickListener(this,position));
        holder.setOnClickListener2(R.id.ll_content3,new ChildTaskEditListener(this,position));

        // One delete listener serves long presses on the title, handler and due-time areas.
        ChildTaskDeleteListener deleteListener = new ChildTaskDeleteListener(this,position);
        holder.setOnLongClickListener2(R.id.ll_content2,deleteListener);
        holder.setOnLongClickListener2(R.id.ll_content3,deleteListener);
        holder.setOnLongClickListener2(R.id.tv_title1,deleteListener);

    }

    @Override
    public int getItemCount() {
        // Null items counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public interface ChildTaskListener {
        void onTexteditMenu(TaskChildInfo childInfo, int position);

        void onDescribeEditMenu(TaskChildInfo childInfo, int position);
    }
}
