/*
 * Click handler for one LabelAdapter card. It marks the item at its bound position as selected and
 * redraws the whole list.
 */
package app.chat.list;

import android.view.View;

public class LabelClickListener implements View.OnClickListener
{
    public final LabelAdapter owner;
    public final int position;

    public LabelClickListener(LabelAdapter owner, int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        owner.selectedLabel = (String) owner.getItem(position);
        // A full refresh is needed so the card that was selected before loses its check mark.
        owner.notifyDataSetChanged();
    }
}
