/*
 * Click handler for one ChildTaskAdapter row. It passes the row's TaskChildInfo and position to
 * the adapter's listener through onTexteditMenu, and does nothing when no listener is set.
 */
package app.chat.list;

import android.view.View;

import com.talravia.jtchat.bean.TaskChildInfo;

public class SubTaskTitleClickListener implements View.OnClickListener
{
    public final ChildTaskAdapter owner;
    public final int position;

    public SubTaskTitleClickListener(ChildTaskAdapter owner, int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        int position = this.position;
        ChildTaskAdapter.ChildTaskListener listener = owner.listener;

        if (listener != null)
        {
            // The item is read when the click happens, not when the listener was created, so it
            // reflects the adapter's current data.
            TaskChildInfo item = owner.getItem(position);
            listener.onTexteditMenu(item, position);
        }
    }
}
