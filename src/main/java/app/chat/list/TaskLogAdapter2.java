/*
 * Renders a task's message log in one row layout. Type 4 messages are shown with a fixed system
 * icon and a "任务消息" name. Type 1 messages show the sender's avatar, content and name. A timestamp
 * shows on the first row and on any row that DateUtils does not judge close to the one before it,
 * so messages are grouped into time blocks.
 */
package app.chat.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Message;

import app.chat.helper.DateUtils;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public class TaskLogAdapter2 extends BaseRecyclerAdapter
{
    @Override
    public int getEmptyLayoutId()
    {
        return 0;
    }

    @Override
    public int getLayoutId(int vt)
    {
        return R.layout.chat_item_tasklog;
    }

    @Override
    public int getViewType(Object item, int pos)
    {
        Message message = (Message) item;
        // Every message gets view type 0, so all rows use the single task log layout.
        return 0;
    }

    @Override
    public void bindItem(Object item, ItemViewHolder VH, int position, int vt)
    {
        Message message = (Message) item;
        if (message.getMessage_type() == 4)
        {
            VH.setImageResource2(R.id.iv_userhead, R.mipmap.ic_sysmsg_tip);
            // Content is appended on a new line only when it is not empty. For example, title
            // "Done" with empty content shows just "Done".
            VH.setText2(R.id.tv_content, message.getTitle()
                    + (TextUtils.isEmpty(message.getContent()) ? "" : "\n" + message.getContent()));
            VH.setText2(R.id.tv_username, "任务消息");
        }
        else if (message.getMessage_type() == 1)
        {
            // Loads the sender's avatar with Glide straight into the view, using the adapter's
            // context.
            ImageView imageView = (ImageView) VH.findView(R.id.iv_userhead);
            Glide.with(context).load(message.getFrom_user_avatar()).into(imageView);
            VH.setText2(R.id.tv_content, message.getContent());
            VH.setText2(R.id.tv_username, message.getFrom_user_name());
        }

        try
        {
            TextView tv_time = (TextView) VH.findView(R.id.tv_time);
            // The null check lets a layout without a time view skip timestamps entirely.
            if (tv_time != null)
            {
                // The first row always shows its time, because there is no earlier message to
                // compare with.
                if (position == 0)
                {
                    tv_time.setText(DateUtils.formatRelativeTime(message.getTime()));
                    tv_time.setVisibility(View.VISIBLE);
                }
                else
                {
                    // If the previous item is null, or DateUtils.isWithinTenMinutes returns false,
                    // the stamp is shown. So in a run of messages each close to the one before,
                    // only the first row shows a time.
                    Message prev = (Message) getItem(position - 1);
                    if (prev != null && DateUtils.isWithinTenMinutes(message.getTime(), prev.getTime()))
                    {
                        tv_time.setVisibility(View.GONE);
                    }
                    else
                    {
                        tv_time.setText(DateUtils.formatRelativeTime(message.getTime()));
                        tv_time.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure in casting or formatting is only printed. The avatar, name and content
            // bound above stay on the row.
            e.printStackTrace();
        }
    }

    @Override
    public void onBindExtra(ItemViewHolder VH, int position, int vt)
    {

    }
}
