package app.filepicker.core;

import com.bravinex.filepicker.model.FileEntity;

import java.util.ArrayList;

/**
 * The file picker's one process-wide selection. FilePickerActivity.start writes the limits and
 * clears the files; the picker's lists add and remove files; the caller reads selectedFiles after
 * RESULT_OK.
 */
public class FilePickResult {
    /** Holder of the single instance. */
    public static class Config {
        public static final FilePickResult result = new FilePickResult();
    }

    public final ArrayList<FileEntity> selectedFiles = new ArrayList<>();
    /** Most files that may be picked. */
    public int limit;
    public long maxSize;
    /** The state of the picker's "禁止转发" choice. */
    public boolean selectAll;
}
