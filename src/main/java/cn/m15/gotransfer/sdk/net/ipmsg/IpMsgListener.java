package cn.m15.gotransfer.sdk.net.ipmsg;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives protocol events. Most file events carry only the seqNo of the transfer they refer to.
 * groups and bl are raw types.
 */
public interface IpMsgListener {
	
	public void onAnnounce(long seqNo, String mac);
	
	public void onFileSend(long seqNo, String name, long size, long mtime);
	
	public void onFileReceive(long seqNo, String senderIp, String filePath, long fileId);
	
	public void onFileProgress(long seqNo, String senderIp, String filePath, long pos, long total);
	
	public void onGroupList(GroupInfo gi, ArrayList<TransferFile> bl);
	
	public void onUserList(Map groups);
	
	public void onUserLeave(long seqNo, String mac);
	
	public  void onFileCancel(long seqNo);
	
	public  void onFileDelete(long seqNo);
	
	public  void onFileReject(long seqNo);
	
	public  void onFileAbort(long seqNo);
	
	public  void onFileComplete(long seqNo);
	
	public  void onFileResend(long seqNo);
	
	public  void onFileSkip(long seqNo);
}
