/*
 * Describes a peer user (name, alias, group, IP, host, MAC, message count and status) that can be
 * passed as a Parcelable or Java-serialized. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them. Identity rests on the MAC alone, because equals and hashCode
 * look only at mac.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TUser implements Parcelable, Serializable {

	/**
	 * Raw Creator that Parcel uses to rebuild users through the package-private parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new TUserCreator();
	
	private String userName;
	
	private String alias; 
	
	private String groupName;
	
	private String ip;
	
	private String hostName; 
	
	private String mac;
	
	private int msgCount = 0; //消息个数
	
	private int status;
	
	public TUser() {}

	/**
	 * Reads in the same order writeToParcel writes; swapping two reads would shift every later
	 * field.
	 */
	TUser(Parcel parcel) {
		this.userName = parcel.readString();
		this.alias = parcel.readString();
		this.groupName = parcel.readString();
		this.ip = parcel.readString();
		this.hostName = parcel.readString();
		this.mac = parcel.readString();
		this.msgCount = parcel.readInt();
		this.status = parcel.readInt();
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getIp() {
		return ip;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getMac() {
		return mac;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.userName);
		parcel.writeString(this.alias);
		parcel.writeString(this.groupName);
		parcel.writeString(this.ip);
		parcel.writeString(this.hostName);
		parcel.writeString(this.mac);
		parcel.writeInt(this.msgCount);
		parcel.writeInt(this.status);
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof TUser))
			return false;
		
		if (o == this) {
			return true;
		}
		
		TUser user = (TUser) o;
		// Two users are equal when their MACs match, whatever their names or IPs.
		return mac.equals(user.mac);		
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only mac, which keeps it consistent with equals; a null mac gives 31 * 1 + 0 =
		// 31.
		result = prime * result + ((mac == null) ? 0 : mac.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "User [userName=" + userName + ", alias=" + alias
				+ ", groupName=" + groupName + ", ip=" + ip + ", hostName="
				+ hostName + ", mac=" + mac + ", msgCount=" + msgCount
				+ ", status=" + status + "]";
	}
	
	
}
