package cn.m15.gotransfer.sdk.net.ipmsg;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives protocol events. Most file events carry only the seqNo of the transfer they refer to.
 * The map of onPacketsDeleted is a raw type.
 * <p>
 * onSendError is a send error of the file srcPath, onReceiveError a receive error; onFileSend,
 * onFileReceive and onFileProgress carry the sender's path of the file, the local path where it
 * is written, and the bytes done and in all; onFileOffer is an incoming offer of files;
 * onPacketsDeleted ends (deletes) every packet whose number is a key of the map.
 */
public interface IpMsgListener {
	
	public void onSendError(long seqNo, String srcPath);
	
	public void onFileSend(long seqNo, String srcPath, long transferSize, long totalSize);
	
	public void onFileReceive(long seqNo, String srcPath, String localPath, long totalSize);
	
	public void onFileProgress(long seqNo, String srcPath, String localPath, long transferSize, long totalSize);
	
	public void onFileOffer(GroupInfo groupInfo, ArrayList<TransferFile> offeredFiles);
	
	public void onPacketsDeleted(Map groups);
	
	public void onReceiveError(long seqNo, String srcPath);
	
	public  void onFileCancel(long seqNo);
	
	public  void onFileDelete(long seqNo);
	
	public  void onFileReject(long seqNo);
	
	public  void onFileAbort(long seqNo);
	
	public  void onFileComplete(long seqNo);
	
	public  void onFileResend(long seqNo);
	
	public  void onFileSkip(long seqNo);
}
