package app.filepicker.core;

import android.os.Environment;
import android.view.View;

import com.bravinex.filepicker.model.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picker's "全部" tab: browses the phone's storage folder by folder, folders first, by name.
 * The path line above the list goes up one level.
 */
public class AllFragment extends FileListFragment {
    public final File root = Environment.getExternalStorageDirectory();
    public File currentDir = root;

    public boolean isRoot() {
        return currentDir.equals(root);
    }

    @Override
    public void reload() {
        pathView.setVisibility(View.VISIBLE);
        pathView.setText(isRoot() ? "/" : "< " + currentDir.getPath().substring(root.getPath().length()));
        pathView.setOnClickListener(v -> {
            if (!isRoot()) {
                onFolderClick(currentDir.getParentFile());
            }
        });
        super.reload();
    }

    @Override
    public void onFolderClick(File folder) {
        currentDir = folder;
        reload();
    }

    @Override
    public List<FileEntity> loadFiles() {
        List<FileEntity> entities = new ArrayList<>();
        File[] files = currentDir.listFiles();
        if (files == null) {
            return entities;
        }
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            if (!file.getName().startsWith(".")) {
                entities.add(toEntity(file));
            }
        }
        return entities;
    }
}
