/*
 * Opens a preview of a PhotoAdapter's photos when a photo tile is tapped, starting at the tapped
 * photo. With a listener set, ImagePreviewActivity is started from the listener's activity, cast
 * from FeedBackActivity.PhotoListener. Otherwise PhotoPreviewer is started from the adapter's
 * context.
 */
package app.ui.picker;

import android.view.View;

import com.talravia.jtchat.activity.FeedBackActivity;
import com.talravia.jtchat.widget.browse.ImagePreviewActivity;
import com.dalvanix.common.widget.photo.PhotoPreviewer;

import java.util.ArrayList;
import java.util.List;

public class PhotoClickListener implements View.OnClickListener {

    public final int position;
    public final PhotoAdapter adapter;

    public PhotoClickListener(PhotoAdapter photoAdapter, int position) {
        adapter = photoAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new StringBuilder("onClick2: ")
                .append(position)
                .append("   ")
                .append((String) adapter.getItem(position))
                .append(position == 0 && adapter.items.equals("ADD"))
                .toString();
        if (adapter.listener != null) {
            //回调给页面
            List<String> photos = adapter.photos;
            // Item positions include the add tile when it is shown, so one is subtracted to index
            // into photos. With the tile first, the item at position 3 is photos[2]. When
            // photos.size() equals maxCount, refresh has left the tile out and the position is
            // used as is.
            int index = adapter.showAddButton && adapter.photos.size() != adapter.maxCount ? position - 1 : position;
            // A subList from refresh is not an ArrayList, so it is copied into one.
            ImagePreviewActivity.start(((FeedBackActivity.PhotoListener) adapter.listener).activity, index, new ArrayList<>(photos), false);
        } else {
            // photos is a public field, so a null value is replaced with an empty list before it
            // is handed to the previewer.
            if (adapter.photos == null) {
                adapter.photos = new ArrayList<>();
            }
            PhotoPreviewer.startPreviewAt(
                    adapter.context,
                    adapter.photos,
                    adapter.showAddButton&&adapter.photos.size() != adapter.maxCount ? position - 1 : position);
        }
    }
}
