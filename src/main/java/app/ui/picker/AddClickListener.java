/*
 * Handles a tap on the add tile of a PhotoAdapter grid by opening a picture picker limited to the
 * number of photos still allowed. When the adapter has a listener, it is cast to
 * FeedBackActivity.PhotoListener and its activity hosts ApiClient's picker. Otherwise
 * PhotoSelector starts a picker from the adapter's context.
 */
package app.ui.picker;

import android.view.View;

import com.talravia.jtchat.activity.FeedBackActivity;
import com.dalvanix.common.widget.photo.PhotoSelector;

import app.callback2.Persistable;
import common.util.ApiClient;

public class AddClickListener implements View.OnClickListener {

    public final int position;
    public final PhotoAdapter adapter;

    public AddClickListener(PhotoAdapter photoAdapter, int position) {
        adapter = photoAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new StringBuilder("onClick1: ")
                .append(position)
                .append("   ")
                .append((String) adapter.getItem(position))
                .append( position == 0 && ((String) adapter.getItem(position)).equals("ADD"))
                .toString();
        if (adapter.listener != null) {
            // The remaining room is maxCount minus the photos already held, so 9 - 4 = 5 more can
            // be picked.
            int SELECT_MAX = adapter.maxCount;
            int selectedCount = adapter.photos.size();
            //callback
            ApiClient.openPictureSelector(((FeedBackActivity.PhotoListener) adapter.listener).activity, SELECT_MAX - selectedCount, 1);
        } else {
            // Here a maxCount of 0 is passed on as 0 instead of being subtracted from.
            PhotoSelector.start(adapter.context, adapter.maxCount != 0 ? adapter.maxCount - adapter.photos.size() : 0, new Persistable() {
                public void onResult() {

                }
            });
        }
    }
}
