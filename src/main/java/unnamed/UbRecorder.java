/*
 * Process-wide recorder that turns app lifecycle calls and custom events into text lines in daily
 * log files. init must run first. onResume and onPause then start and stop a timer for each screen
 * plus an "Application" timer. Every line or marker is added as a LogCommand to the shared pending
 * list, and a LogWriteTask is started after each addition. File names combine the date, app id,
 * device id, MAC address and a per-day index kept in default shared preferences; rotateLogFile
 * advances that index, and writeHeaderIfNeeded opens each new file with a JSON line describing the
 * device.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UbRecorder{
    static String TAG="UbRecord";

    /**
     * Created on the first getInstance call.
     */
    private static UbRecorder instance;

    private UbRecorder(){}
    Context context;

    private String appId;
    private String appVersion;
    private String userAgent;
    /**
     * Colon-free MAC text, or "0" when none is known. WifiMacThread writes it from its own thread.
     */
    String macAddress;
    private String deviceId;
    /**
     * Holds LogCommand objects waiting to be written. Each addition in this class locks on the
     * list itself.
     */
    ArrayList pending=new ArrayList();
    /**
     * Maps a timer name to its UbEvent, which holds the start time as text under "RunTimeBegin".
     * Starting a name again replaces the earlier entry.
     */
    private HashMap runningTimers=new HashMap();
    private boolean testMode=false;

    /**
     * Starts true, so the first onResume queues a resume and starts the "Application" timer.
     */
    boolean paused=true;

    public static UbRecorder getInstance() {
        if (instance == null) {
            instance = new UbRecorder();
        }
        return instance;
    }

    /**
     * Must run before other calls: the file, preference and system service lookups all use
     * context.
     */
    public static void init(Context context,String appId,String appVersion,String userAgent){
        Log.d("UbRecod","init ubrecord");
        getInstance().context=context;

        getInstance().appId=appId;
        getInstance().appVersion=appVersion;
        getInstance().userAgent=userAgent;

        // Runs last, because it reads system services through the context set above.
        getInstance().initDeviceIds();

    }

    /**
     * Only the first resume after a pause queues a resume command and restarts the Application
     * timer. Every call also starts a timer named after the caller's simple class name, for
     * example MainActivity.
     */
    public static void onResume(Object context){
        if(getInstance().paused){
            Log.d(TAG,"onResume");
            getInstance().enqueueResume();
            startTimer("Application");
            getInstance().paused=false;
        }
        String eventName=context.getClass().getSimpleName();
        startTimer(eventName);
    }
    public static void log(String eventName){
        UbEvent event=new UbEvent(UbRecorder.getInstance(),eventName);
        event.flush();
    }
    /**
     * params are copied into the event before the flush; params must not be null.
     */
    public static void logEvent(String eventName,HashMap params){
        UbEvent event=new UbEvent(UbRecorder.getInstance(),eventName);
        event.params.putAll(params);
        event.flush();
    }
    /**
     * Day of year, from 1 to 366, in the default time zone; the year is dropped.
     */
    private int dayOfYear(long time){
        Calendar calendar=Calendar.getInstance();

        calendar.setTimeInMillis(time);
        int day=calendar.get(Calendar.DAY_OF_YEAR);
        return day;
    }
    /**
     * commit writes synchronously, so checkNewDay sees the new date as soon as this returns.
     */
    private void saveDate(long time){
        SharedPreferences sharedPreferenes=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferenes.edit();
        editor.putLong("date",time);
        editor.commit();
    }
    /**
     * Stops the caller's screen timer at once. The background check reads the process list, so it
     * runs in AppStateCheckTask, which stops the Application timer and queues a stop only when no
     * foreground process for this package is found.
     */
    public static void onPause(final Object context){
        String eventName=context.getClass().getSimpleName();
        stopTimer(eventName);
        AppStateCheckTask task=new AppStateCheckTask();
        task.execute();

    }

    /**
     * The start time is stored as decimal text; stopTimer parses it back.
     */
    public static void startTimer(String eventName){
        UbEvent event=new UbEvent(UbRecorder.getInstance(),eventName);
        event.params.put("RunTimeBegin",""+System.currentTimeMillis());
        UbRecorder.getInstance().runningTimers.put(eventName,event);
    }
    /**
     * Does nothing for a name with no running timer. Otherwise it records whole elapsed seconds,
     * rounded down: a start 90,500 ms ago gives RunTime "90". RunTimeBegin is removed before the
     * flush so that only the duration is logged, and the timer entry is dropped afterwards.
     */
    public static void stopTimer(String eventName){
        if(getInstance().runningTimers.containsKey(eventName)==false){

        }
        else {
            UbEvent event=(UbEvent)getInstance().runningTimers.get(eventName);
            long startTimeMillis=Long.parseLong((String)event.params.get("RunTimeBegin"));
            int runTime=(int)((System.currentTimeMillis()-startTimeMillis)/1000);
            event.params.put("RunTime",""+runTime);
            event.params.remove("RunTimeBegin");
            event.flush();
            UbRecorder.getInstance().runningTimers.remove(eventName);
        }
    }
    private void scheduleWrite() {
        LogWriteTask task=new LogWriteTask(this);
        task.execute();
    }

    /**
     * Null or empty lines are skipped; others get a CRLF ending and go to the file for the current
     * date and index.
     */
    final void writeLine(final String line) {
        if(TextUtils.isEmpty(line)){

        }
        else {
            String logLine=line+"\r\n";
            LogFiles.appendLine(context,logLine,logFileName());
        }

    }
    /**
     * When the connection info gives no MAC and Wi-Fi is off, the stored value is used, and if
     * none was stored ("0") WifiMacThread switches Wi-Fi on to retry. Otherwise loadMacAddress
     * saves the live address, or reads the stored one if the live one is null.
     */
    private void initDeviceIds(){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo(); // 获取设备信息
        macAddress = wifiinfo.getMacAddress();
        if (macAddress == null && !wifiManager.isWifiEnabled()) {
            loadMacAddress();
            // The thread fills macAddress later, so file names built before it finishes contain
            // "0".
            if(macAddress.equals("0")){
                WifiMacThread wifiRetrieveMacThread=new WifiMacThread(this,wifiManager);
                wifiRetrieveMacThread.start();
            }

        } else {
            loadMacAddress();

        }

        TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, and on API 29+ always, the read throws: "0" stands in.
        try {
            deviceId=telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            deviceId="0";
        }
    }
    /**
     * Adds under the list lock so concurrent callers cannot corrupt the list, and starts one write
     * task per call.
     */
    final void enqueue(String line) {
        // type 1: write a log line
        LogCommand log=new LogCommand(1,line);

        synchronized (pending) {
            pending.add(log);
        }
        scheduleWrite();
    }
    /**
     * With no live address, it reads the stored one and falls back to "0". With a live address, it
     * strips the colons ("01:23" becomes "0123") and saves the result under MacAddress.
     */
    final void loadMacAddress(){
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        if(macAddress==null) {
            macAddress = sharedPreferences.getString("MacAddress", "0");

        }
        else {
            macAddress=macAddress.replaceAll(":","");
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("MacAddress",macAddress);
            editor.commit();
        }
    }
    /**
     * Each device field is escaped and replaced by "-" when empty. The time zone's short name is
     * read under US locale so the text does not depend on the user's language. A null appId is
     * written as "null" because of the string concatenation.
     */
    private String buildHeader() {
        String connectionType=LogFormatter.escape(networkType());
        if(TextUtils.isEmpty(connectionType)){
            connectionType= "-";
        }
        String deviceModel= LogFormatter.escape(deviceModel());
        if(TextUtils.isEmpty(deviceModel)){
            deviceModel="-";
        }
        String systemVersion=LogFormatter.escape(Build.VERSION.RELEASE);
        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion="-";
        }

        HashMap dict=new HashMap();
        dict.put("app_version",appVersion);
        dict.put("uba_version", "1.0.1");
        dict.put("app_id",appId+"");
        dict.put("useragent",userAgent);
        dict.put("connectionType",connectionType);
        dict.put("deviceModel",deviceModel);
        dict.put("systemVersion",systemVersion);
        Locale current=Locale.getDefault();
        Locale.setDefault(Locale.US);
        dict.put("timeZone",TimeZone.getDefault().getDisplayName(false,TimeZone.SHORT));
        Locale.setDefault(current);

        JSONObject js=new JSONObject(dict);
        return js.toString();
    }

    /**
     * Returns the active network's type name, or the network's extra info in its place when the
     * type is "mobile". Returns an empty string when there is no active network.
     */
    private String networkType() {
        ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info=manager.getActiveNetworkInfo();

        String name="";
        if (info != null) {
            name = info.getTypeName();
            if("mobile".equals(name)){
                name=info.getExtraInfo();
            }

        }

        return name;
    }

    /**
     * Model and brand joined with no separator.
     */
    private String deviceModel() {
        return android.os.Build.MODEL+android.os.Build.BRAND;
    }

    // Returns false when the app's process is in the foreground, true otherwise.
    final boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // A null process list counts as being in the background.
        if (procInfos != null)
        {
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                // Only a process whose name equals the package name counts.
                if (appProcess.processName.equals(packageName) && appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Locking on the recorder turns the existence check and the header write into one step for
     * callers of this method, so a file gets at most one header from it.
     */
    final void writeHeaderIfNeeded(){
        synchronized (this) {
            if (!LogFiles.exists(context,logFileName())) {
                String time=LogFormatter.formatTime(System.currentTimeMillis());
                String line = time+" Header " + buildHeader() + "\r\n";
                LogFiles.appendLine(context,line,logFileName());
            }
        }
    }
    /**
     * Closes the current file and moves today's index on by one. lastFileName is read before the
     * index changes, so completeFile receives the old name. For example, _1.log is completed and
     * the next line goes to _2.log.
     */
    final void rotateLogFile(){
        String date=LogFormatter.currentDate();
        String lastFileName=logFileName();
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        String lastUploadDate=sharedPreferences.getString("last_upload_date","19700101");
        // Index counters are keyed by date text, so this drops the counter for the date named by
        // last_upload_date. On first use, that date is the "19700101" default.
        editor.remove(lastUploadDate);

        long previousIndex=sharedPreferences.getLong(date,1);
        editor.putLong(date,previousIndex+1);

        editor.putString("last_upload_date",date);
        editor.commit();

        LogFiles.completeFile(context,lastFileName);
    }
    /**
     * The index is read fresh on each call, so once rotateLogFile has run the new name is
     * returned. With appId 7, deviceId "0", MAC "0" and index 2, the name is
     * <yyyyMMdd>_7_0_0_2.log.
     */
    final String logFileName(){
        String date=LogFormatter.currentDate();
        String fileName=date+"_"+appId+"_"+deviceId+"_"+macAddress;
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        long index=sharedPreferences.getLong(date,1);
        fileName=fileName+"_"+index+".log";
        return fileName;
    }

    /**
     * Tests each file's absolute path with LogFiles.isExpired and deletes the matches; the boolean
     * result of delete is not checked.
     */
    final void deleteExpiredFiles(){
        ArrayList files=LogFiles.listFiles(context);
        if(files.size()>0){
            Iterator iterator=files.iterator();
            while (iterator.hasNext()){
                File file=(File)iterator.next();
                String name=file.getAbsolutePath();

                if(LogFiles.isExpired(name)){
                    file.delete();
                }
            }
        }
    }
    /**
     * Compares day-of-year only. On the very first call now is stored as the date, so it returns
     * false. When the day differs, today's time is saved before returning true.
     */
    final boolean checkNewDay(){
        Calendar calendar=Calendar.getInstance();
        int today=calendar.get(Calendar.DAY_OF_YEAR);
        long todayInMillis=calendar.getTimeInMillis();
        long lastDate=getLastDate();
        int lastDay= dayOfYear(lastDate);
        if(lastDay!=today){
            saveDate(todayInMillis);
            return true;
        }
        else {
            return false;
        }

    }
    private long getLastDate(){
        SharedPreferences sharedPreferenes=PreferenceManager.getDefaultSharedPreferences(context);

        if(!sharedPreferenes.contains("date")){
            saveDate(System.currentTimeMillis());
        }
        return sharedPreferenes.getLong("date",System.currentTimeMillis());
    }
    /**
     * Queues type 2 with an empty line, under the list lock, then starts a write task.
     */
    private void enqueueResume(){
        // type 2: app resumed
        LogCommand log=new LogCommand(2,"");

        synchronized (pending) {
            pending.add(log);
        }
        scheduleWrite();
    }
    /**
     * At most one stop command is queued at a time. scheduleWrite still runs even when one is
     * already pending.
     */
    final void enqueueStop(){
        boolean found=false;
        synchronized (pending){
            // The scan and the add both happen under one lock, so two calls cannot both find no
            // stop and both add one.
            for (int i=0;i<pending.size();i++){
                LogCommand log=(LogCommand)pending.get(i);
                // type 3: app stopped
                if(log.getType()==3){
                    found=true;
                    break;
                }
            }
            if(found){

            }
            else {
                LogCommand log=new LogCommand(3,"");
                pending.add(log);
            }

            // Unlike enqueue, this starts the write task while still holding the pending lock.
            scheduleWrite();
        }
    }
    /**
     * testMode is private and starts false, and nothing in this class changes it.
     */
    public String getUploadUrl(){
        return testMode?"https://test.upload.example:8900/data/upload":"https://upload.example/data/upload";
    }
}
