/*
 * Rebuilds TUser objects from a Parcel for TUser.CREATOR; createFromParcel and newArray forward to
 * the typed newUser and newUserArray.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import android.os.Parcel;
import android.os.Parcelable;

final class TUserCreator implements Parcelable.Creator {
	
	public TUser newUser(Parcel parcel) {
		return new TUser(parcel);
	}
	
	public TUser[] newUserArray(int size) {
		return new TUser[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return newUser(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newUserArray(size);
	}
	
}
