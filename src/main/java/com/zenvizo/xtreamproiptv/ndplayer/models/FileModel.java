/*
 * Describes one local media file and carries it between screens as a Parcelable. The five strings
 * are fixed at construction; only the position can change, and it is 0 until set. writeToParcel
 * and the Parcel constructor must keep the same field order, because the parcel holds no field
 * names.
 */
package com.zenvizo.xtreamproiptv.ndplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A local video or audio file (type "type_video" or "type_audio"), with the position it was left at.
 */
public class FileModel implements Parcelable {
    private String id;
    private String title;
    private String path;
    private String folderName;
    private String type;
    private long position;

    public FileModel(String id, String title, String path, String folderName, String type) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.folderName = folderName;
        this.type = type;
    }

    protected FileModel(Parcel in) {
        // Reads the strings in the order writeToParcel wrote them, id first, and reads the
        // position last.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        position = in.readLong();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        // Returns null when there is no path, since new File(null) would throw.
        return path == null ? null : new File(path);
    }

    public String getFolderName() {
        return folderName;
    }

    public String getType() {
        return type;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(folderName);
        dest.writeString(type);
        dest.writeLong(position);
    }

    /**
     * Lets Android rebuild a FileModel from a parcel, as when it is read back from an Intent
     * extra.
     */
    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel in) {
            return new FileModel(in);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };
}
