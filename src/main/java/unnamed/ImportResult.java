/*
 * Carries an import's result: counts of successes, failures and entries already on the device,
 * plus one text per failed item.
 */
package unnamed;

import java.util.ArrayList;

public class ImportResult {
	public int successCount;
	public int failedCount;
	public int replicatedCount;
	public ArrayList failedItems;

	public ImportResult() {
		this.failedItems = new ArrayList();
	}

	@Override
	public String toString() {
		return "SyncInfo [successItemCount=" + this.successCount
				+ ", failedItemCount=" + this.failedCount
				+ ", replicatedItemCount=" + this.replicatedCount
				+ ", failedItems=" + this.failedItems + "]";
	}
}
