/*
 * Collects transfer events from the IP messaging engine and turns each into a pooled
 * TransferMessage queued for a consumer. Listener callbacks call queueMessage, and the consumer
 * calls drainMessages, which moves everything pending into a reused list. The class also keeps an
 * ordered list of active group ids. onFileOffer adds an id when it creates a transfer task, and
 * the skip, abort, complete, cancel, delete, reject and resend callbacks remove it. Methods that
 * read or change these lists are synchronized on the singleton.
 */
package cn.m15.gotransfer.sdk.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.m15.gotransfer.sdk.net.ipmsg.FileTransferTask;
import cn.m15.gotransfer.sdk.net.ipmsg.GroupInfo;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgListener;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.AppConfig;

/**
 * 群组消息管理实体类。
 * <ul>
 * <li> 保留传输过程中的新消息/新事件。</li>
 * <li>
 * 使用以下方法获取：
 * <ul>
 * <li> getInstance()</li>
 * </ul>
 * </li>
 * </ul>
 */
public class TransferManager implements IpMsgListener {

	private static TransferManager instance;
	
	private Handler handler;
	/**
	 * 集合类，保存所有的流传输数据
	 * */
	private ArrayList<TransferMessage> pending = new ArrayList<TransferMessage>();
    /**
     * Shared pool from which every callback draws its message.
     */
    public TransferMessagePool messagePool = new TransferMessagePool(20);
	

    /**
     * Every drainMessages call reuses this list, so its contents are replaced on the next drain.
     */
    private ArrayList<TransferMessage> completed = new ArrayList<TransferMessage>();
    private ArrayList<Long> activeIds = new ArrayList<Long>();


    private TransferManager() {

    }

    public synchronized static TransferManager getInstance() {
        if (instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }
    
    /**
     * 发送广播通知文件显示更新
     * */
    private static void scanMediaFile(Context appContext,String path){
		// Null paths are skipped; otherwise the media scanner broadcast asks Android to index the
		// file at that path.
		if (path != null){	
			Uri mediaFileUri = Uri.fromFile(new File(path)); 
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaFileUri); 
			appContext.sendBroadcast(mediaScanIntent); 
		}
	} 
    

    /**
     * 获取下一条和指定群组id相邻的未传输命令的群组id
     * */
    public synchronized long nextActiveId(long id, boolean next) {
        int count = activeIds.size();
        if (count == 0)
            return 0;

        // Example with ids [11, 22, 33]: id 22 with next gives 33, and id 22 without next gives
        // 22. Id 33 with next wraps to 11, and an unknown or non-positive id also gives 11. An
        // empty list gives 0.
        int pos = 0;
        if (id > 0) {
            for (int i = 0; i < count; i++) {
                long tid = activeIds.get(i);
                if (tid == id) {
                    if (next) {
                        if (i < count - 1)
                            pos = i + 1;
                    } else {
                        pos = i;
                    }
                    break;
                }
            }
        }

        return activeIds.get(pos);
    }
    
    /**
     * 添加新的群组id
     * */
    public synchronized void addActiveId(long id) {
        activeIds.add(id);
    }
    
    /**
     * 删除已经发送完成(取消)的群组id
     * */
    public synchronized void removeActiveId(long id) {
        // The long is boxed, so this calls remove(Object) and deletes the first matching id rather
        // than an index; a missing id changes nothing.
        activeIds.remove(id);
    }

    public synchronized int getActiveCount() {
       return activeIds.size();
    }

    public synchronized void queueMessage(TransferMessage message) {
        pending.add(message);
    }

    public synchronized ArrayList<TransferMessage> drainMessages() {
          // The caller receives the shared completed list and must finish with it before the next
          // drain.
          completed.clear();
          completed.addAll(pending);
          pending.clear();
          return completed;
    }


	@Override
	public void onReceiveError(long groupId, String srcFilePath) {
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 102;
		msg.status = 205;
		msg.packetNo = groupId;
		msg.srcPath = srcFilePath;
		queueMessage(msg);
	}

	@Override
	public void onSendError(long groupId, String srcFilePath) {
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 103;
		msg.status = 206;
		msg.packetNo = groupId;
		msg.srcPath = srcFilePath;
		queueMessage(msg);
	}

	/**
	 * 群组创建之后，创建相应的传输任务
	 * */
	@Override
	public void onFileOffer(GroupInfo g, ArrayList<TransferFile> files) {

		long groupId =g.getPacketNo();
		
		TUser senderUser = null;
		// Finds the sender by comparing each known user's MAC with the group's; the first match
		// wins.
		Map userMap =IpMsgEngine.getInstance().getUsers();
		Iterator it = userMap.values().iterator();
        while(it.hasNext()){
        	TUser t = (TUser)it.next();
        	if(t.getMac().equals(g.macAddress)){
        		senderUser = t;
        		break;
        	}
        }

        String receiveUserIp = "";
        if(senderUser != null)
        	receiveUserIp = senderUser.getIp();
        // No task is created when no user matches or the IP is empty, but the offer message below
        // is still queued.
        if(!TextUtils.isEmpty(receiveUserIp)){
        	TransferManager tm = TransferManager.getInstance();
        	FileTransferTask task = new FileTransferTask(groupId, receiveUserIp, files);
        	
        	// A missing isSync extra counts as false. sdcardPaths is a comma-separated list that
        	// is read only for sync tasks.
        	Boolean isSync = (Boolean) g.extras.get("isSync");
        	task.sync = isSync!=null && isSync;
        	if(task.sync){
        		String sdCardPath = (String)g.extras.get("sdcardPaths");
        		if(!TextUtils.isEmpty(sdCardPath)){
        			task.sdcardPaths = sdCardPath.split(",");
        		}
            }
        	task.setListener(tm);
        	tm.addActiveId(groupId);
        	
        	// Registers the task, under the group id, in the network layer's TransferManager,
        	// which is a different class from this one.
        	cn.m15.gotransfer.sdk.net.ipmsg.TransferManager.getInstance().getTasks().put(groupId, task);
        }
        
        
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 100;
		msg.status = 100;
		msg.packetNo = groupId;
		msg.senderName = g.senderName;
		msg.macAddress = g.macAddress;
		// The message holds a reference to the offered list, not a copy.
		msg.files = files;
		queueMessage(msg);
	}
	
	/**
	 * 对map中的每个群组id执行删除处理
	 * */
	@Override
	public void onPacketsDeleted(Map map){
		
		// Only the keys are used; a null key is reported as group 0.
		if(map != null && map.size() > 0){
			Set<Long> keySet = map.keySet();
			for (Long groupId : keySet) {
				onFileDelete(groupId!=null?groupId:0);
			}
		}
	}


	@Override
	public void onFileSkip(long packetNo) {
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 200;
		msg.packetNo = packetNo;
		queueMessage(msg);
		
		removeActiveId(packetNo);
	}

	@Override
	public void onFileAbort(long packetNo) {
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 201;
		msg.packetNo = packetNo;
		queueMessage(msg);
		
		removeActiveId(packetNo);
	}

	@Override
	public void onFileComplete(long packetNo) {
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 203;
		msg.packetNo = packetNo;
		queueMessage(msg);
		
		removeActiveId(packetNo);
	}

	@Override
	public void onFileReceive(long packetNo, String srcPath, String localPath, long totalSize) {
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 0;
		msg.status = 100;
		msg.packetNo = packetNo;
		msg.srcPath = srcPath;
		msg.localPath = localPath;
		msg.totalSize = totalSize;
		queueMessage(msg);
	}

	@Override
	public void onFileSend(long packetNo, String srcPath, long transferSize, long totalSize) {
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 103;
		// A final send report, where transferred bytes equal the total, gets a different per-file
		// status than one still in progress.
		if(transferSize == totalSize){
			msg.status = 201;
		}else{
			msg.status = 103;
		}
		msg.packetNo = packetNo;
		msg.srcPath = srcPath;
		msg.transferSize = transferSize;
		msg.totalSize = totalSize;
		queueMessage(msg);
	}
	
	@Override
	public void onFileCancel(long packetNo){
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 205;
		msg.packetNo = packetNo;
		queueMessage(msg);

		removeActiveId(packetNo);
	}
	
	@Override
	public void onFileDelete(long packetNo){
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 206;
		msg.packetNo = packetNo;
		queueMessage(msg);

		removeActiveId(packetNo);
	}

	@Override
	public void onFileResend(long packetNo){
		// Unlike the other callbacks that end a group, this one queues no message; the only sign
		// of it is a toast.
		removeActiveId(packetNo);

		if(handler == null){
			// The handler is created lazily on the main looper, so the toast shows on the UI
			// thread whatever thread reports the resend.
			handler = new Handler(Looper.getMainLooper());
		}
		
	        handler.post(new ToastTask(this));
	}
	
	@Override
	public void onFileReject(long packetNo){
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 204;
		msg.packetNo = packetNo;
		queueMessage(msg);

		removeActiveId(packetNo);
		
	}

	@Override
	public void onFileProgress(long packetNo, String srcPath, String localPath, long transferSize, long totalSize) {
		TransferMessage msg = messagePool.obtain();
		msg.wholeStatus = 102;
		// When the received byte count reaches the total, the local file goes to the media scanner
		// before the message is queued.
		if(transferSize == totalSize){
			msg.status = 200;
			
			//受信完毕后，发送广播通知
			final AppConfig con = AppConfig.getInstance();		
			scanMediaFile(con.getContext(), localPath);
			
		}else{
			msg.status = 102;
		}
		msg.packetNo = packetNo;
		msg.srcPath = srcPath;
		msg.localPath = localPath;
		msg.transferSize = transferSize;
		msg.totalSize = totalSize;
		queueMessage(msg);
	}
}
