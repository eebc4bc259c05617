/*
 * Holds one pickable file and is identified by its path alone: equals and hashCode compare only
 * path, so two entities for the same path count as one in sets and list lookups. It can be passed
 * between components as a Parcelable carrying position and its five string fields.
 */
package com.bravinex.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class FileEntity implements Parcelable {

    public int position;
    public String name;
    public String path;
    public String title;
    public String thumbnail;
    public String extra;
    public FileType fileType;
    public File file;
    public boolean checked;

    public FileEntity(int position, String name, String path) {
        this.position = position;
        this.name = name;
        this.path = path;
    }

    /**
     * Constructor for a file on disk with its initial check state; name stays null until getName2
     * fills it.
     */
    public FileEntity(String path, File file, boolean checked) {
        this.path = path;
        this.file = file;
        this.checked = checked;
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them; fileType, file and checked are
     * not parcelled and stay null or false.
     */
    public FileEntity(Parcel in) {
        position = in.readInt();
        name = in.readString();
        path = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        extra = in.readString();
    }


    public static final Parcelable.Creator<FileEntity> CREATOR = new Parcelable.Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel in) {
            return new FileEntity(in);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (!(obj instanceof FileEntity)){
            return false;
        }
        FileEntity f = (FileEntity)obj;
        // Equality rests on path alone, so the other fields may differ.
        return path.equals(f.path);
    }

    @Override
    public int hashCode() {
        // Uses the same path as equals, so equal entities share a hash; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(extra);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public File getFile() {
        return file;
    }

    public String getName2() {
        // Fills name lazily from the last path segment, so "/sdcard/docs/a.pdf" gives "a.pdf", and
        // stores it so later calls reuse it.
        if (TextUtils.isEmpty(name)){
            name = new File(path).getName();
        }
        return name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
