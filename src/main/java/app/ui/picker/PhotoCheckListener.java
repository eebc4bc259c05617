/*
 * Forwards a tap on a photo's check box in a PhotoGridAdapter to the adapter's listener, cast to
 * PhotoSelector.PhotoCheckHandler, along with the tapped view and position. With no listener set,
 * the tap does nothing.
 */
package app.ui.picker;

import android.view.View;

import com.dalvanix.common.widget.photo.PhotoSelector;

public class PhotoCheckListener implements View.OnClickListener {

    public final int position;
    public final PhotoGridAdapter adapter;

    public PhotoCheckListener(PhotoGridAdapter photoGridAdapter, int position) {
        adapter = photoGridAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) ((PhotoSelector.PhotoCheckHandler) adapter.listener).onPhotoCheck(v, position);
    }
}
