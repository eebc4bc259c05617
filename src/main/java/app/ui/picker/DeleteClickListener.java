/*
 * Removes the tapped photo from a PhotoAdapter's photos by value, looking it up from the displayed
 * item at the saved position. It then rebuilds the adapter's items.
 */
package app.ui.picker;

import android.view.View;

public class DeleteClickListener implements View.OnClickListener {

    public final PhotoAdapter adapter;
    public final int position;

    public DeleteClickListener(PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String photo = (String) adapter.getItem(position);
        adapter.photos.remove(photo);
        adapter.refresh();
    }
}
