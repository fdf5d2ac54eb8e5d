/*
 * Reports each transfer's request and its first outcome to analytics. onTransferRequested stores
 * the packet's event parameters and marks the packet open. The first success, failure or
 * cancellation for that packet marks it done and sends one event with the stored parameters. Later
 * outcomes, and outcomes for packets never requested, are ignored. The maps are static, and no
 * entry is ever removed from them.
 */
package cn.m15.gotransfer.utils;

import android.annotation.SuppressLint;

import java.util.HashMap;

import unnamed.TransferEventCallback;

public class TransferStatistics extends TransferEventCallback{

	private static TransferStatistics statistics = null;
	private TransferStatistics(){}
	
	public static TransferStatistics getStatistics(){
		// The instance is created on the first call, but all tracking state lives in the static
		// maps rather than in the instance.
		if (statistics == null){
			statistics = new TransferStatistics();
		}
		return statistics;
	}
	
	@SuppressLint("UseSparseArrays")
	private final static HashMap completed = new HashMap();
	@SuppressLint("UseSparseArrays")
	private final static HashMap eventParams = new HashMap();
	
	@Override
	public void onTransferSucceeded(long packetNo) {
		if (completed.containsKey(packetNo) && !((Boolean)completed.get(packetNo))){
			completed.put(packetNo, true);
			HashMap map = (HashMap) eventParams.get(packetNo);
			UmengTracker.getInstance().onEventWithParams("SuccessTransfer", map);
		}
	}

	@Override
	public void onTransferFailed(long packetNo, String reason) {
		if (completed.containsKey(packetNo) && !((Boolean)completed.get(packetNo))){
			completed.put(packetNo, true);
			HashMap map = (HashMap) eventParams.get(packetNo);
			// The stored map itself is changed, so the reason stays in it after the event.
			map.put("reason", reason);
			UmengTracker.getInstance().onEventWithParams("FailedTransfer", map);
		}
	}

	@Override
	public void onTransferRequested(long packetNo, String name, String type) {
		HashMap map = new HashMap();
		map.put("packetNo", Long.toString(packetNo));
		map.put("person", name);
		map.put("source", type);
		eventParams.put(packetNo, map);
		// A repeated request for the same packet number replaces its parameters and reopens it, so
		// a second outcome event can follow.
		completed.put(packetNo, false);
		UmengTracker.getInstance().onEventWithParams("RequestTransfer", map);
	}
	
	@Override
    public void onTransferTime(HashMap timeParams) {
		UmengTracker.getInstance().onEventWithParams("transfer_file_time_envent_id", timeParams);
    }

	@Override
	public void onTransferCancelled(long packetNo, String reason) {
		if (completed.containsKey(packetNo) && !((Boolean)completed.get(packetNo))){
			completed.put(packetNo, true);
			HashMap map = (HashMap) eventParams.get(packetNo);
			map.put("reason", reason);
			UmengTracker.getInstance().onEventWithParams("CancelTransfer", map);
		}
	}

}
