/*
 * Waits on its own thread for the hotspot to come up. It then passes 2 (created) or 3 (failed) to
 * the manager through a CreateStatusNotifier posted to the main looper. If apState was put back to
 * 0 meanwhile, it stops the AP instead of reporting.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

class ApCreateTask implements Runnable {
    ApCreateTask(WifiApManager mgr) {
        owner = mgr;
    }
    @Override
    public void run() {
        LogUtil.logInfo("CreateWifiAp", "creating");
        int result = 1;
        WifiApHelper wifiHelper = WifiApHelper.getInstance();
        // 300 polls 100 ms apart allow about 30 seconds.
        for (int i = 0; i < 300; i++) {
            if (wifiHelper.isApEnabled()) {
                result = 2;
                break;
            }
            try {
            	Thread.sleep(100);
            } catch (Exception e) {}
        }
        if (result == 1) {
            result = 3;
        }

        LogUtil.logInfo("CreateWifiAp", "create status >>> " + owner.apState);
        if (owner.apState == 0) {
            owner.stopAp();
        } else {
            new Handler(Looper.getMainLooper()).post(
                    new CreateStatusNotifier(this, result));
        }
    }
    final WifiApManager owner;
}
