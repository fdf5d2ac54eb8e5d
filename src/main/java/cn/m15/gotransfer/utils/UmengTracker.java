/*
 * Forwards analytics events to MobclickAgent and logs each id and its details first. The shared
 * static context is taken from AppConfig when the class loads, and again before any event if it is
 * still null.
 */
package cn.m15.gotransfer.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import unnamed.AppConfig;

public class UmengTracker {

	private UmengTracker(){}
	public static Context context = AppConfig.getInstance().getContext();
	
	private static UmengTracker instance = null;
	public static UmengTracker getInstance(){
		if (instance == null){
			instance = new UmengTracker();
		}
		return instance;
	}
	
	public void onEvent(String id){
		if (context == null) {
			context = AppConfig.getInstance().getContext();
		}
		Log.i("UMDATA", "id="+id);
		MobclickAgent.onEvent(context, id);
	}
	
	public void onEventWithDescription(String id, String description){
		if (context == null) {
			context = AppConfig.getInstance().getContext();
		}
		Log.i("UMDATA", "id="+id+", description="+description);
		MobclickAgent.onEvent(context, id, description);
	}
	
	@SuppressWarnings("rawtypes")
	public void onEventWithParams(String id, HashMap m){
		if (context == null) {
			context = AppConfig.getInstance().getContext();
		}
		// m must not be null, since its toString is called for the log before the event is sent.
		Log.i("UMDATA", "id="+id+", m="+m.toString());
		MobclickAgent.onEvent(context, id, m);
	}

}
