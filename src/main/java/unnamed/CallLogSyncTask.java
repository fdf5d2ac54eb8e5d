/*
 * Describes the call log to the shared provider-rows sync: which columns to copy per call, which
 * two columns identify a call already on the device, where the archive lives and which counter
 * receives the row count. The copying itself is left to ProviderRowsTask; the overrides here only
 * supply type 8 details.
 */
package unnamed;

import android.content.Context;
import android.provider.CallLog;

import cn.m15.gotransfer.sdk.entity.FileTypes;

/**
 * Call log sync (type 8): phone.zip holds the calls as JSON rows; a call with the same number and
 * date as one on the device is skipped on import.
 */
public class CallLogSyncTask extends ProviderRowsTask {

    public CallLogSyncTask() {
        // The last array, NUMBER and DATE, is the duplicate key named in the class comment; the
        // first array lists every column carried for each call.
        super(8, CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.NEW, CallLog.Calls.CACHED_NAME },
                null, new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE });
    }

    public static int count(Context context) {
        return countRows(context, CallLog.Calls.CONTENT_URI, null);
    }

    @Override
    String zipPath() {
        return FileTypes.zipNameForType(8);
    }

    @Override
    void setCount(int count) {
        callsCount = count;
    }
}
