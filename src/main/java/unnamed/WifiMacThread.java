/*
 * Turns Wi-Fi on and reads the connection info once a second until a MAC appears or ten tries
 * pass. It then turns Wi-Fi off and calls loadMacAddress, which strips the colons and stores the
 * address, or reloads the stored value when none was found.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

class WifiMacThread extends Thread {
    final UbRecorder recorder;
    final WifiManager wifiManager;
    WifiMacThread(UbRecorder recorder, WifiManager wifiManager) {
        this.recorder=recorder;
        this.wifiManager=wifiManager;
    }

    @Override
    public void run() {
        wifiManager.setWifiEnabled(true);
        for(int i=0;i<10;i++){
            final WifiInfo wifiInfo=wifiManager.getConnectionInfo();
            recorder.macAddress=wifiInfo.getMacAddress();
            Log.d(UbRecorder.TAG,"mac:"+recorder.macAddress);
            if(recorder.macAddress==null){

            }
            else {
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // Wi-Fi is switched off even when a MAC was found, since the recorder starts this thread
        // only while Wi-Fi is disabled.
        wifiManager.setWifiEnabled(false);
        recorder.loadMacAddress();
    }
}
