/*
 * Holds the chosen photo paths for a grid and turns them into the displayed items, with an
 * optional "ADD" tile placed first. addPhotos appends paths within maxCount and calls refresh,
 * which rebuilds the items through setData. bindItem gives the add tile an AddClickListener and
 * each photo a PhotoClickListener and a DeleteClickListener that carry its position. Those
 * listeners read photos, maxCount, showAddButton and listener back from this adapter.
 */
package app.ui.picker;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalvanix.common.widget.SquareImageView;

import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

import app.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseRecyclerAdapter {

    public int maxCount = 9;                                    //最大数量，0表示不限制
    public boolean showAddButton = false;                      //是否显示添加按钮
    public boolean showDeleteButton = false;                   //是否显示删除按钮
    public int addIconRes = 0;
    /**
     * Holds photo paths only. The "ADD" marker exists only in the displayed items, so item
     * positions run one ahead of photo indexes while the tile is shown.
     */
    public List<String> photos = new ArrayList<>();
    /**
     * Used only as a marker here. The click listeners cast it to FeedBackActivity.PhotoListener
     * and, when it is set, hand picking and preview to that page's activity.
     */
    public OnPhotoActionListener listener;

    @Override
    public int getViewType(Object t, int position) {
        String s = (String) t;
        return 0;
    }

    public void addPhotos(List<String> items) {
        // Nothing is added for a null list, or when a limit is set and photos already exceed it.
        if (items == null || maxCount != 0 && photos.size() > maxCount) return;

        int newAdd = items.size();
        int selectableCount = photos.size() + newAdd;
        // Paths past the limit are dropped. With maxCount 9, 7 held and 4 new, only the first 9 -
        // 7 = 2 new paths are added.
        if (maxCount != 0 && selectableCount > maxCount)
            photos.addAll(items.subList(0, maxCount - photos.size()));
        else photos.addAll(items);
        refresh();
    }

    public final void refresh() {
        List<String> newPhotos = new ArrayList<>();
        // Once the limit is reached the add tile is left out, so a full grid shows only photos.
        if (maxCount != 0 && photos.size() >= maxCount) {
            //达到最大值了
            photos = photos.subList(0, maxCount);
            newPhotos.addAll(photos);
            setData(newPhotos);
            return;
        }

        // The tile goes first, which is why bindItem looks for it only at position 0.
        if (showAddButton) newPhotos.add("ADD");
        newPhotos.addAll(photos);
        setData(newPhotos);
    }

    @Override
    public void bindItem(Object t, ItemViewHolder holder, int position, int viewType) {
        String data = (String) t;
        ImageView iv_clear = (ImageView) holder.findView(R.id.iv_clear);
        SquareImageView iv_img = (SquareImageView) holder.findView(R.id.iv_img);
        if (position == 0 && items.get(position).equals("ADD")) {
            // An addIconRes of 0 falls back to the default add icon.
            iv_img.setImageResource(addIconRes == 0 ? R.drawable.ic_add_white : addIconRes);
            iv_img.setBackgroundResource(R.color.bg_grey);
            iv_img.setOnClickListener(new AddClickListener(this, position));
            iv_clear.setVisibility(View.GONE);
        } else {
            // Each listener keeps the item position, which counts the add tile when the tile is
            // present.
            iv_img.setOnClickListener(new PhotoClickListener(this, position));
            Glide.with(holder.rootView.getContext())
                    .load(items.get(position))
                    .into(iv_img);
            iv_clear.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
            iv_clear.setOnClickListener(new DeleteClickListener(this, position));
        }
    }

    @Override
    public void onBindExtra(ItemViewHolder holder, int viewType, int position) {

    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_image_gridview;
    }

    @Override
    public int getEmptyLayoutId() {
        return 0;
    }

    /**
     * Wraps a single path in a list so it goes through the same limit checks as addPhotos.
     */
    public void addPhoto(String path) {
        addPhotos(new ArrayList<String>() {{
            add(path);
        }});
    }

    public interface OnPhotoActionListener {
    }
}
