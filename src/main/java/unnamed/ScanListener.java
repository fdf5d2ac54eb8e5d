/*
 * Gets, for each reported scan batch, the SSIDs of the app's hotspots, one entry per BSSID.
 */
package unnamed;

import java.util.ArrayList;

public interface ScanListener {
	
    public void onScanResults(ArrayList infos);
    
}
