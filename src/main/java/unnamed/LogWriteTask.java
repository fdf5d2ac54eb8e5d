/*
 * Runs the queued log commands on an AsyncTask worker thread. It swaps the recorder's pending
 * queue for a local copy, then applies each command through the recorder: type 1 writes a line
 * after any header or rotation it needs, type 2 deletes expired files and type 3 rotates.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Drains the pending queue and runs each command in the order it was enqueued.
 */
class LogWriteTask extends AsyncTask<Void, Void, Void>{
    final UbRecorder recorder;


    LogWriteTask(UbRecorder recorder) {
        this.recorder=recorder;
    }

    @Override
    protected Void doInBackground(Void... params) {

        ArrayList logs=new ArrayList();

        // Work runs on a snapshot of the queue, so file I/O happens outside the pending lock.
        synchronized (recorder.pending){
            logs.addAll(recorder.pending);
            recorder.pending.clear();
        }
        for (int i=0;i<logs.size();i++){
            LogCommand log=(LogCommand)logs.get(i);
            switch (log.getType()){
                // write a log line
                case 1:
                    // A missing current file gets its header before anything else, so even the
                    // first line follows a header.
                    if(!LogFiles.exists(recorder.context,recorder.logFileName())){
                        recorder.writeHeaderIfNeeded();
                    }

                    // Before a line is written, a new day or a full file rotates to the next index
                    // and writes its header, so the line never lands in the old file.
                    if(recorder.checkNewDay()){
                        recorder.rotateLogFile();
                        recorder.writeHeaderIfNeeded();
                    }
                    else {
                        String fileName=recorder.logFileName();
                        if(LogFiles.isFull(recorder.context,fileName)){
                            recorder.rotateLogFile();
                            recorder.writeHeaderIfNeeded();
                        }
                    }
                    recorder.writeLine(log.getText());
                    break;

                // app resumed
                case 2:
                    recorder.deleteExpiredFiles();
                    break;
                // app stopped
                case 3:
                    // Stopping closes the current file through the same rotation used for a full
                    // file, so the next write starts a fresh one.
                    recorder.rotateLogFile();
                    break;
                // Unknown types are ignored.
                default:break;
            }

        }

        return null;
    }



}
