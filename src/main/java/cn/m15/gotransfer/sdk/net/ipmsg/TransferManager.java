/*
 * Singleton that starts outgoing file transfers. For each receiver it gets a packet number from
 * IpMsgEngine, queues a TransferMessage with status 101 in the entity TransferManager, and keeps a
 * summary map in transferInfos. It hands the packet's address and file count to one shared
 * TransferSender, which runs on a cached thread pool when not already running, and then sends a
 * broadcast. cancelTransfer and ackPacket reach that same sender, and both start methods create it
 * when none exists.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import cn.m15.gotransfer.sdk.database.DbHelper;
import cn.m15.gotransfer.sdk.entity.TransferFileManager;
import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.sdk.entity.TransferMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConfig;
import unnamed.LogUtil;

public class TransferManager {
	/**
	 * This is created lazily by getInstance; the private constructor means every caller shares
	 * this one object.
	 */
	private static TransferManager instance;
	/**
	 * getTask looks entries up by packet number and casts each value to FileTransferTask.
	 */
	public HashMap tasks;
	/**
	 * Maps each started packet number to a map of strings with the keys type, packetNo, fileCount
	 * and totalSize.
	 */
	public HashMap transferInfos;
    /**
     * Both start methods feed this one sender; it is null until a transfer starts and again after
     * cancelTransfer.
     */
    private TransferSender transferThread;
    private ExecutorService executor;

    private TransferManager() {
    	this.tasks = null;
    	this.transferInfos = null;
    	this.transferThread = null;
    	// A cached pool creates threads on demand and reuses idle ones, so the sender gets a
    	// thread without a fixed limit.
    	this.executor = Executors.newCachedThreadPool();
        this.tasks = new HashMap();
		this.transferInfos = new HashMap();
    }

    public static TransferManager getInstance() {
        if (instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }

    public FileTransferTask getTask(long packetNo) {
        return (FileTransferTask) tasks.get(packetNo);
    }
    
    /**
     * Starts a sync transfer of files to one user: any existing sender is stopped with stop(false)
     * and replaced, so this packet goes to a fresh sender.
     */
    public void startTransfer(Context context,TUser tuser, final ArrayList<TransferFile> files) {
    	
    	cn.m15.gotransfer.sdk.entity.TransferManager entityManager = cn.m15.gotransfer.sdk.entity.TransferManager.getInstance();
        if (transferThread != null) {
        	transferThread.stop(false);
        	transferThread = null;
        }
        
	    if (transferThread == null) {
	    	transferThread = new TransferSender();
	    	transferThread.setEntityManager(entityManager);
	    }
        
        final IpMsgEngine engine = IpMsgEngine.getInstance();
        // The first argument is true here and false in startTransferToUsers, in step with the
        // syncMode each path sets.
        long packetNo = engine.nextPacketNo(true,tuser.getIp(), "", 0, files);
        // Address and file count are registered under the packet number before the sender is
        // executed below.
        transferThread.setTargetAddress(packetNo,tuser.getIp());
        transferThread.setFileCount(packetNo, files.size());
        
        TransferMessage message = entityManager.messagePool.obtain();
        
        message.packetNo = packetNo;
        message.receiverName = tuser.getAlias();
        message.macAddress = tuser.getMac();
        message.wholeStatus = 101;
        message.status = 101;

        // The message is queued and its id marked active before the sender is started and before
        // the broadcast goes out.
        entityManager.queueMessage(message);
        entityManager.addActiveId(packetNo);
        long totalSize = 0;
        // Sums the size field of each file. For example, size values of 1024 and 2048 give 3072, which
        // is then formatted as a readable size.
        for (TransferFile file : files) {
        	totalSize += file.size;
        }
        HashMap transferInfo = new HashMap();
        transferInfo.put("type", "TransferFiles");
        transferInfo.put("packetNo", String.valueOf(packetNo));
        transferInfo.put("fileCount", String.valueOf(files.size()));
        transferInfo.put("totalSize", Formatter.formatFileSize(AppConfig.getInstance().getContext(),
                totalSize));

        final String log = "startTransferFiles -----transferFileInfoMapTemp: "
                + transferInfo.toString();
        // The packet number is boxed to a Long key; a repeated number would replace the earlier
        // entry.
        transferInfos.put(packetNo, transferInfo);

        LogUtil.logInfo("recoder_time", log);
        
        // syncMode is set just before executing, and only when the sender is not already running.
        if (!transferThread.isRunning()) {
        	transferThread.syncMode = true;
			executor.execute(transferThread);
        }
        
     // 发送广播
		Intent receiveBroadcast = new Intent("cn.m15.app.android.gotransfer.receivefile");
		receiveBroadcast.putExtra("isSync", true);
		receiveBroadcast.putExtra("isSend", true);
		context.getApplicationContext().sendBroadcast(receiveBroadcast);
    }
    
    /**
     * Starts one packet per user, all sharing the same files list, and reuses the existing sender
     * if there is one rather than stopping it.
     */
    public void startTransferToUsers(Context context,final Collection<TUser> users, final ArrayList<TransferFile> files) {
    	List<TransferMessage> messages = new ArrayList();
    	
    	cn.m15.gotransfer.sdk.entity.TransferManager entityManager = cn.m15.gotransfer.sdk.entity.TransferManager.getInstance();

        if (transferThread == null) {
        	transferThread = new TransferSender();
        	transferThread.setEntityManager(entityManager);
        }
        // A sender left by a sync transfer keeps syncMode, which would send these files as a sync,
        // so the mode is set here too; each packet takes the mode when it is offered.
        transferThread.syncMode = false;
        
        final IpMsgEngine engine = IpMsgEngine.getInstance();

        for (TUser user : users) {
            // Each user gets its own packet number, which keys that user's message, info map entry
            // and the sender's address and file count.
            final long packetNo = engine.nextPacketNo(false, user.getIp(), "", 0, files);

            TransferMessage message = entityManager.messagePool.obtain();
            
            message.packetNo = packetNo;
            message.receiverName = user.getAlias();
            message.macAddress = user.getMac();
            message.wholeStatus = 101;
            message.status = 101;
            // The same list object is set on every message, so a change to it shows in all of
            // them.
            message.files = files;

            messages.add(message);
            entityManager.addActiveId(packetNo);
            long totalSize = 0;
            for (TransferFile file : files) {
            	totalSize += file.size;
            }
            HashMap transferInfo = new HashMap();
            transferInfo.put("type", "TransferFiles");
            transferInfo.put("packetNo", String.valueOf(packetNo));
            transferInfo.put("fileCount", String.valueOf(files.size()));
            transferInfo.put("totalSize", Formatter.formatFileSize(AppConfig.getInstance().getContext(),
                    totalSize));

            final String log = "startTransferFiles -----transferFileInfoMapTemp: "
                    + transferInfo.toString();
            transferInfos.put(packetNo, transferInfo);
            
            LogUtil.logInfo("recoder_time", log);
            
            transferThread.setFileCount(packetNo, files.size());
            transferThread.setTargetAddress(packetNo,user.getIp());
        }

        // Messages and files are saved to the database first; only then is each message queued, in
        // the order the users were iterated.
        DbHelper.saveMessages(context, messages, null);
        TransferFileManager.getInstance().saveFilesToDatabase(files);
        for (TransferMessage message : messages) {
            entityManager.queueMessage(message);
        }
        
        // If the sender is already running it is not executed again; the packets were still
        // registered with it in the loop above.
        if (!transferThread.isRunning()) {
        	executor.execute(transferThread);
        }

        Intent receiveBroadcast = new Intent("cn.m15.app.android.gotransfer.receivefile");
		context.getApplicationContext().sendBroadcast(receiveBroadcast);
    }
    
    /**
     * Stops the sender with the given flag and drops it, so the next start method builds a new
     * one; does nothing when no sender exists.
     */
    public void cancelTransfer(boolean isCancel) {
    	if (transferThread != null) {
    		transferThread.stop(isCancel);
	    	transferThread = null;
    	}
    }

    public ExecutorService getExecutor() {
        return this.executor;
    }
    
    /**
     * Forwards an acknowledgement for packetNo to the current sender; it is dropped when no sender
     * exists, for example after cancelTransfer.
     */
    public void ackPacket(long packetNo) {
    	if (transferThread != null) {
    		transferThread.ackPacket(packetNo);
    	}
    }
    
    /**
     * Returns the live map itself, so changes made by callers are seen by getTask.
     */
    public HashMap getTasks() {
        return tasks;
    }
}
