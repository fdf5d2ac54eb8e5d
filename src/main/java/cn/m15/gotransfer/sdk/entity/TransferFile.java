/*
 * Describes one file offered for transfer and carries it between Android components as a
 * Parcelable; it also supports Java serialization. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them: name, size, path, fileType, progress, lastModified,
 * isSync as one byte, then itemsCount. isChecked is not written, so it comes back false after
 * parceling.
 */
package cn.m15.gotransfer.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 文件传输实体类。
 * <ul>
 * <li>
 * 使用TransferFilePool对本类的实例进行管理。
 * </li>
 * </ul>
 */
public class TransferFile implements Parcelable, Serializable {

    public String name;
    public long size;
    public String path;
    public int fileType;

    public int progress = 0;
    public long lastModified;
    /**
     * TransferFileManager.putFile sets this to the database mode in force when the file was added.
     */
    public boolean isSync = false;
    public int itemsCount = 0; //中间件：压缩文件中包括的文件个数
    public boolean isChecked = false;

    public TransferFile(){

    }
    TransferFile(Parcel in) {
        name = in.readString();
        size = in.readLong();
        path = in.readString();
        fileType = in.readInt();
        progress = in.readInt();
        lastModified = in.readLong();
        // Any non-zero byte means true; writeToParcel writes 1 or 0.
        isSync = in.readByte() != 0;
        itemsCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeInt(fileType);
        dest.writeInt(progress);
        dest.writeLong(lastModified);
        dest.writeByte((byte) (isSync ? 1 : 0));
        dest.writeInt(itemsCount);
    }

    @Override
    public String toString() {
        // transfer_status is always printed as the literal 0; no field backs it.
        return "TransferFile [name=" + name + ", size=" + size + ", path=" + path + ", fileType=" + fileType + ", progress=" + progress + ", transfer_status=" + 0 + ", lastModify=" + lastModified + ", isSync=" + isSync + ", " +
                "itemsCount=" + itemsCount + "]";
    }

    /**
     * Raw Creator type; TransferFileCreator returns TransferFile instances through methods typed
     * as Object.
     */
    public static final Parcelable.Creator CREATOR = new TransferFileCreator();

}
