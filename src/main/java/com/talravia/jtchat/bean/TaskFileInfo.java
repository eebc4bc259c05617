/*
 * Describes a task attachment: either a server file whose file_path is relative to a fixed
 * download base, or a local file picked on the device. The two parse overloads build local entries
 * from a path string or from picker LocalMedia items, and both name each entry after its last path
 * segment. addBaseUrl rewrites server paths into full addresses in place. getFileLocalPath
 * combines the public Downloads directory with a file name, taken from file_name when that is set
 * and from the download address otherwise, to give a save location. The downloading and localFile
 * flags belong to callers and the parse methods.
 */
package com.talravia.jtchat.bean;

import android.os.Environment;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class TaskFileInfo {
    public int id;
    public int type;
    public String file_name;
    public String file_path;
    public String file_type;

    /**
     * Both flags start false; the parse methods set localFile to true, and downloading changes
     * only through its setter.
     */
    public boolean downloading =false;
    public boolean localFile =false;

    /**
     * Rewrites each element's file_path in place by prefixing the fixed download base. A null list
     * throws NullPointerException from the loop, and a null path becomes the text "null" after the
     * base.
     */
    public static void addBaseUrl(List<TaskFileInfo> list) {
        for (TaskFileInfo fileInfo : list){
            fileInfo.setFile_path("http://download.example:9011" + fileInfo.getFile_path());
        }
    }

    /**
     * Builds a local entry from a device path and names it after the text following the last
     * slash, so "/sdcard/a/b.jpg" gives "b.jpg". String.split drops trailing empty pieces:
     * "/sdcard/a/" gives "a", and "/" splits into an empty array, which the length check leaves
     * with a null name.
     */
    public static TaskFileInfo parse(String path) {
        TaskFileInfo fileInfo = new TaskFileInfo();
        fileInfo.setFile_path(path);
        fileInfo.setLocalFile(true);

        String[] pathAarray = fileInfo.getFile_path().split("/");
        if (pathAarray.length > 0) {
            fileInfo.setFile_name(pathAarray[pathAarray.length - 1]);
        }
        return fileInfo;
    }

    /**
     * Returns {Downloads directory path, file name} for saving, or null when no usable name
     * results. The name is the last segment of file_name when that is non-empty, and otherwise the
     * last segment of the full download address; for example, file_name "docs/plan.pdf" gives
     * "plan.pdf".
     */
    public String[] getFileLocalPath() {
        String url = getFileUrlPath();
        if (url.equals("") && url.length() < 6) {
            return null;
        }
        String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        String name = TextUtils.isEmpty(file_name) ? null : lastSegment(file_name);
        if (name == null) {
            // no usable stored name: take the last segment of the download url
            name = lastSegment(url);
        }
        if (name == null) {
            return null;
        }
        return new String[]{savePath, name};
    }

    /**
     * Takes the text after the last '/', or the whole string when there is none, and returns null
     * for an empty result or for "." and "..". The returned name is therefore a plain segment and
     * never one of those directory references.
     */
    private static String lastSegment(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        return name;
    }

    public String getFileUrlPath() {
        // Adds the fixed base to file_path again on every call; the stored path itself is not
        // changed.
        return "http://download.example:9011" + getFile_path();
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getFile_type() {
        return file_type;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Uses the same naming as parse(String) for each picked item. getRealPath is preferred, and
     * getPath is used only when getRealPath is null or empty.
     */
    public static List<TaskFileInfo> parse(List<LocalMedia> medias) {
        List<TaskFileInfo> temp = new ArrayList<>();
        for (LocalMedia media : medias) {
            TaskFileInfo fileInfo = new TaskFileInfo();
            fileInfo.setFile_path(TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath());
            fileInfo.setLocalFile(true);

            String[] pathAarray = fileInfo.getFile_path().split("/");
            if (pathAarray.length > 0) {
                fileInfo.setFile_name(pathAarray[pathAarray.length - 1]);
            }
            temp.add(fileInfo);
        }
        return temp;
    }
}
