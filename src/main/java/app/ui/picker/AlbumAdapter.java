/*
 * Binds a list of photo albums. Each item is one album's list of photo paths, and albums holds the
 * album names at the same positions. Each row shows the album's first photo as its cover, the
 * photo count and the name. The row whose name equals selectedAlbum is checked.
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

public class AlbumAdapter extends BaseRecyclerAdapter {

    public String selectedAlbum;
    /**
     * Must stay indexed in step with the adapter's items, because bindItem reads
     * albums.get(position) for every row.
     */
    public List<String> albums = new ArrayList<>();

    @Override
    public int getViewType(Object t, int position) {
        List<String> data = (List<String>) t;
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_album;
    }

    @Override
    public void bindItem(Object t, ItemViewHolder holder, int position, int viewType) {
        List<String> data = (List<String>) t;
        // An empty album loads an empty path instead of calling get(0) on an empty list.
        Glide.with(holder.rootView)
                .load(data.size() == 0 ? "" : data.get(0))
                .into((ImageView) holder.findView(R.id.iv_album_icon));
        holder.setText2(R.id.tv_album_count, String.format("共 %d 张", data.size()));
        holder.setText2(R.id.tv_album_name, albums.get(position));
        CheckBoxView checkBox = (CheckBoxView) holder.findView(R.id.rb_album_check);
        boolean isChecked = albums.get(position).equals(selectedAlbum);
        // With the box disabled, the row's check state comes only from comparing the name with
        // selectedAlbum.
        checkBox.setEnabled(false);
        checkBox.setChecked(isChecked);
    }

    @Override
    public void onBindExtra(ItemViewHolder holder, int viewType, int position) {

    }

    @Override
    public int getEmptyLayoutId() {
        return 0;
    }

}
