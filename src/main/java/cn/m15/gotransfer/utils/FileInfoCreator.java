/*
 * Rebuilds FileInfo objects from a Parcel, and makes typed arrays of them, for Android's
 * Parcelable machinery.
 */
package cn.m15.gotransfer.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class FileInfoCreator implements Parcelable.Creator<FileInfo> {
    @Override
    public FileInfo createFromParcel(Parcel source) {
        return new FileInfo(source);
    }

    @Override
    public FileInfo[] newArray(int size) {
        return new FileInfo[size];
    }
}
