/*
 * Builds one log line when flushed: the time as HH:mm:ss, then the name if it is not empty, then
 * the params as JSON, separated by spaces. The line goes to the recorder's queue.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UbEvent {
    public HashMap params;

    private String name;
    private long startTime;
    final UbRecorder recorder;

    public UbEvent(UbRecorder recorder, String name){
        this.recorder=recorder;
        params=new HashMap();
        startTime=System.currentTimeMillis();
        this.name=name;
    }



    public void flush(){
        // startTime is overwritten here, so the line shows the time of the flush, for example
        // "14:03:07 Login {"k":"v"}".
        startTime=System.currentTimeMillis();
        String timeFormat= LogFormatter.formatTime(startTime);
        String text=timeFormat;
        if(TextUtils.isEmpty(name)){

        }
        else {
            text=text+" "+name;
        }

        if(params.size()>0){

            JSONObject jo=new JSONObject(params);
            text=text+" "+jo.toString();
        }
        recorder.enqueue(text);

    }
}
