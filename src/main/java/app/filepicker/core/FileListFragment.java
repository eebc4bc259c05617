package app.filepicker.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinex.filepicker.model.FileEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.R;
import app.callback2.ItemEventListener;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;
import app.view.misc.utils.ActivityUtils;

/**
 * A list of files of the file picker: a tap picks or drops a file in the shared FilePickResult,
 * up to its limit, and tells selectListener. Subclasses say which files are listed (loaded off the
 * main thread) and what a tap on a folder does.
 */
public abstract class FileListFragment extends Fragment {
    public SelectionListener selectListener;
    public TextView pathView, emptyView;
    public final BaseRecyclerAdapter<FileEntity> adapter = new BaseRecyclerAdapter<FileEntity>() {
        @Override
        public int getLayoutId(int viewType) {
            return R.layout.filepicker_item_file;
        }

        @Override
        public void bindItem(FileEntity item, ItemViewHolder holder, int pos, int viewType) {
            File file = item.getFile();
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
            holder.setText2(R.id.tv_file_name, item.getName2());
            holder.setText2(R.id.tv_file_detail, file.isDirectory() ? time : ActivityUtils.formatSize(file.length()) + "  " + time);
            holder.setImageResource2(R.id.iv_file_icon, file.isDirectory() ? R.mipmap.icon_common_enter : R.mipmap.ic_file_helper);
            holder.setVisibility2(R.id.iv_file_check, file.isDirectory() ? View.GONE : View.VISIBLE);
            holder.setImageResource2(R.id.iv_file_check, FilePickResult.Config.result.selectedFiles.contains(item)
                    ? R.drawable.file_choice : R.drawable.file_no_selection);
        }
    };

    /** The files to list; runs off the main thread. */
    public abstract List<FileEntity> loadFiles();

    public void onFolderClick(File folder) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filepicker_fragment_files, container, false);
        pathView = view.findViewById(R.id.tv_path);
        emptyView = view.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = view.findViewById(R.id.rv_files);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setAnimateEnabled(false);
        adapter.eventListener = new ItemEventListener<FileEntity, ItemViewHolder>() {
            @Override
            public void onItemClick(FileEntity item, ItemViewHolder holder, int pos) {
                if (item.getFile().isDirectory()) {
                    onFolderClick(item.getFile());
                } else {
                    toggle(item, pos);
                }
            }

            @Override
            public boolean onItemLongClick(FileEntity item, ItemViewHolder holder, int pos) {
                return false;
            }
        };
        recyclerView.setAdapter(adapter);
        reload();
        return view;
    }

    public void reload() {
        new Thread(() -> {
            final List<FileEntity> files = loadFiles();
            emptyView.post(() -> {
                adapter.setData(files);
                emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }).start();
    }

    /** Picks the file, or drops it when already picked; a pick beyond the limit is refused. */
    public void toggle(FileEntity item, int pos) {
        FilePickResult result = FilePickResult.Config.result;
        if (result.selectedFiles.remove(item)) {
            selectListener.updateSize(-item.getFile().length());
        } else if (result.selectedFiles.size() >= result.limit) {
            Toast.makeText(getContext(), "最多只能选择" + result.limit + "个文件", Toast.LENGTH_SHORT).show();
            return;
        } else {
            result.selectedFiles.add(item);
            selectListener.updateSize(item.getFile().length());
        }
        adapter.notifyItemChanged(pos);
    }

    /** The other tab may have changed the selection while this one was hidden. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            adapter.notifyDataSetChanged();
        }
    }

    public static FileEntity toEntity(File file) {
        return new FileEntity(file.getPath(), file, false);
    }
}
