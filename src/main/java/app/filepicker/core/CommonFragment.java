package app.filepicker.core;

import android.os.Environment;

import com.bravinex.filepicker.model.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The picker's "常用" tab: documents and archives found in the usual download folders of the
 * phone (and of QQ and WeChat), newest first.
 */
public class CommonFragment extends FileListFragment {
    public static final String[] FOLDERS = {Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS,
            "tencent/QQfile_recv", "tencent/MicroMsg/Download", "Android/data/com.tencent.mm/MicroMsg/Download"};
    public static final String[] EXTENSIONS = {".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt",
            ".zip", ".rar", ".7z"};

    public static CommonFragment newInstance() {
        return new CommonFragment();
    }

    @Override
    public List<FileEntity> loadFiles() {
        List<File> found = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        for (String folder : FOLDERS) {
            collect(new File(root, folder), found);
        }
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<FileEntity> entities = new ArrayList<>();
        for (File file : found) {
            entities.add(toEntity(file));
        }
        return entities;
    }

    public static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, found);
            } else {
                String name = file.getName().toLowerCase(Locale.ROOT);
                for (String extension : EXTENSIONS) {
                    if (name.endsWith(extension)) {
                        found.add(file);
                        break;
                    }
                }
            }
        }
    }
}
