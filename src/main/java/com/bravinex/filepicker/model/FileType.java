/*
 * Describes a file category by display name, extension list and int type code, and can be passed
 * as a Parcelable.
 */
package com.bravinex.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileType implements Parcelable {
    public String name;
    public String[] extensions;
    public int type;

    public FileType(String name, String[] exts, int type) {
        this.name = name;
        this.type = type;
        this.extensions = exts;
    }

    /**
     * Reads name, type, then extensions, matching the write order in writeToParcel; changing one
     * order without the other scrambles the fields.
     */
    public FileType(Parcel in) {
        name = in.readString();
        type = in.readInt();
        extensions = in.createStringArray();
    }

    /**
     * Lets Parcel rebuild FileType objects and arrays of them.
     */
    public static final Creator<FileType> CREATOR = new Creator<FileType>() {
        @Override
        public FileType createFromParcel(Parcel in) {
            return new FileType(in);
        }

        @Override
        public FileType[] newArray(int size) {
            return new FileType[size];
        }
    };

    public String[] getExtensions() {
        return extensions;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeStringArray(extensions);
    }
}
