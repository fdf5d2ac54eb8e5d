/*
 * Mutable event record passed from TransferManager's listener callbacks to whoever drains its
 * queue; which fields are filled depends on the callback. reset clears every field, so a pooled
 * instance carries nothing over from earlier use.
 */
package cn.m15.gotransfer.sdk.entity;

import java.util.ArrayList;

public class TransferMessage {

	public int wholeStatus;
	public int status;
	
	//群组id
	public long packetNo;
	public String srcPath;
	public String localPath;
	public long transferSize;
	public long totalSize;
	
	public String receiverName;
	public String macAddress;
	public ArrayList<TransferFile> files;
	//发送者名称
	public String senderName;

	public void reset(){
		wholeStatus = 0;
		status = 0;
		packetNo = 0;
		srcPath = null;
		localPath = null;
		transferSize = 0;
		totalSize = 0;
		
		receiverName = null;
		macAddress = null;
		// Setting files to null drops the reference to the offered list without clearing the list
		// itself.
		files = null;
		senderName = null;
	}

	@Override
	public String toString() {
		return "FileTransferMsg [wholeStatus=" + wholeStatus + ", status=" + status + ", packetNo=" + packetNo + ", srcPath=" + srcPath + ", localPath=" + localPath + ", transferSize=" + transferSize + ", totalSize=" + totalSize + ", receiverName=" + receiverName + ", macAddress=" + macAddress + ", files=" + files + ", senderName=" + senderName + "]";
	}

}
