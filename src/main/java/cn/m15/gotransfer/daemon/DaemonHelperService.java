/*
 * A service with no work and no binding: onBind returns null, so no client can bind to it.
 */
package cn.m15.gotransfer.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service of the ":daemon" helper process, which the keep-alive daemon pairs with the main
 * process. It only has to exist.
 */
public class DaemonHelperService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
