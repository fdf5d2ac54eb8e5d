/*
 * Parcelable creator for CommonDialogFragment.DialogParams. createFromParcel rebuilds an instance
 * through the DialogParams(Parcel) constructor, and newArray allocates a typed array of the
 * requested size.
 */
package cn.m15.gotransfer.ui.fragment.dialog;

import android.os.Parcel;
import android.os.Parcelable;

final class DialogParamsCreator implements Parcelable.Creator {

    public CommonDialogFragment.DialogParams createParams(Parcel in) {
        return new CommonDialogFragment.DialogParams(in);
    }

    public CommonDialogFragment.DialogParams[] createParamsArray(
            int arraySize) {
        return new CommonDialogFragment.DialogParams[arraySize];
    }

    @Override
    public CommonDialogFragment.DialogParams createFromParcel(
            Parcel parcel) {
        return createParams(parcel);
    }

    @Override
    public CommonDialogFragment.DialogParams[] newArray(int n) {
        return createParamsArray(n);
    }

}
