/*
 * Shows a grid of photo paths for selection. Each tile is loaded with Glide and carries a check
 * box, which is checked when selectedPhotos contains that path. Taps on the check box go to a
 * PhotoCheckListener for that position, which hands them to listener. This class never changes
 * selectedPhotos, so the marks change only when the list is updated elsewhere and the items are
 * bound again.
 */
package app.ui.picker;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalvanix.common.widget.CheckBoxView;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

import app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片适配器
 */
public class PhotoGridAdapter extends BaseRecyclerAdapter {

    /**
     * Paths are matched with String equals, so a path is checked only if exactly the same string
     * is in this list.
     */
    public List<String> selectedPhotos = new ArrayList<>();
    public OnPhotoSelectListener listener;

    @Override
    public int getViewType(Object t, int position) {
        String s = (String) t;
        return 0;
    }


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_photo;
    }

    @Override
    public int getEmptyLayoutId() {
        // Unlike PhotoAdapter, this adapter shows the item_img_empty layout when it has no items.
        return R.layout.item_img_empty;
    }

    @Override
    public void bindItem(Object t, ItemViewHolder holder, int position, int viewType) {
        String data = (String) t;
        Glide.with(holder.rootView.getContext())
                .load(items.get(position))
                .into((ImageView) holder.findView(R.id.iv_photo));
        ((CheckBoxView) holder.findView(R.id.cb_photo_check))
                .setChecked(selectedPhotos.contains(items.get(position)));
        ((CheckBoxView) holder.findView(R.id.cb_photo_check))
                .setOnClickListener(new PhotoCheckListener(this, position));
    }

    @Override
    public void onBindExtra(ItemViewHolder holder, int viewType, int position) {

    }

    public interface OnPhotoSelectListener {
    }


}
