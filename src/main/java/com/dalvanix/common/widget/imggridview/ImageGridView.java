package com.dalvanix.common.widget.imggridview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.picker.PhotoAdapter;

import java.util.List;

/**
 * Grid of picked images (up to 9, four to a row) with an add tile first and a delete button on
 * each image. Taps go to the pick listener's screen, or to PhotoSelector/PhotoPreviewer without one.
 */
public class ImageGridView extends RecyclerView {

    public final PhotoAdapter adapter = new PhotoAdapter();

    public ImageGridView(Context context) {
        this(context, null);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four tiles to a row, the add tile among them.
        setLayoutManager(new GridLayoutManager(context, 4));
        adapter.showAddButton = true;
        adapter.showDeleteButton = true;
        setAdapter(adapter);
        // Fills the grid once the adapter is attached.
        adapter.refresh();
    }

    public void setOnPickListener(PhotoAdapter.OnPhotoActionListener listener) {
        adapter.listener = listener;
    }

    /**
     * Icon of the add tile.
     */
    public void setAddImgId(int resId) {
        adapter.addIconRes = resId;
        // The whole grid is redrawn so the add tile picks up the new icon.
        adapter.notifyDataSetChanged();
    }

    public void addImage(String path) {
        adapter.addPhoto(path);
    }

    public List<String> getData() {
        // This is the adapter's own list, not a copy.
        return adapter.photos;
    }
}
