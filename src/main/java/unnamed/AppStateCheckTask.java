/*
 * Checks off the main thread whether this app has left the foreground. If it has, it then marks
 * the recorder paused on the main thread, flushes the "Application" timer and queues a stop
 * command.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

final class AppStateCheckTask extends AsyncTask<Void, Void, Boolean>{
    @Override
    protected Boolean doInBackground(Void... params) {
        return UbRecorder.getInstance().isAppInBackground();
    }



    @Override
    protected void onPostExecute(Boolean inBackground) {
        if(inBackground){
            Log.d(UbRecorder.TAG,"onPause");
            UbRecorder.getInstance().paused=true;
            UbRecorder.stopTimer("Application");
            UbRecorder.getInstance().enqueueStop();
        }
    }
}
