/*
 * A file entry with path, name, type, size, time, transfer progress and selection, which can be
 * sent through an Android Parcel. writeToParcel and the Parcel constructor must read and write the
 * fields in the same order.
 */
package cn.m15.gotransfer.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable{
    public String filePath;
    public String fileName;
    public boolean selected;
    public boolean directory;
    public long lastModified;
    /**
     * A new entry reports 100, i.e. complete, until progress is set.
     */
    public int progress = 100;
    public long size;
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
	public String toString() {
		return filePath;
	}

    public static final Creator CREATOR = new FileInfoCreator();
	/**
	 * Field order must match writeToParcel exactly: path, name, directory, size, lastModified,
	 * progress, selected. Booleans travel as ints, where any nonzero value reads as true.
	 */
	FileInfo(Parcel parcel){
		this.filePath = parcel.readString();
		this.fileName = parcel.readString();
		this.directory = parcel.readInt() != 0;
		this.size = parcel.readLong();
		this.lastModified = parcel.readLong();
		this.progress = parcel.readInt();
		this.selected = parcel.readInt() != 0;
	}
	
	public FileInfo() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.filePath);
		dest.writeString(this.fileName);
		dest.writeInt(this.directory ? 1 : 0);
		dest.writeLong(size);
		dest.writeLong(lastModified);
		dest.writeInt(this.progress);
		dest.writeInt(this.selected ? 1 : 0);
	}
}
