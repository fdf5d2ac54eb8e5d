/*
 * Parcelable factory for TransferFile. The untyped createFromParcel and newArray overrides
 * delegate to typed helpers, which call the package-private parcel constructor or allocate a
 * TransferFile array.
 */
package cn.m15.gotransfer.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class TransferFileCreator implements Parcelable.Creator {
    public TransferFile newTransferFile(Parcel in) {
        return new TransferFile(in);
    }

    public TransferFile[] newTransferFileArray(int size) {
        return new TransferFile[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return newTransferFile(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newTransferFileArray(size);
    }
}
