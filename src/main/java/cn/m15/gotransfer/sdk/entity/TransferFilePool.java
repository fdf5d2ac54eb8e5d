/*
 * Reuses TransferFile objects. obtain takes from the front of the list or creates a new object
 * when the list is empty, and recycle appends non-null objects. Reused objects come back with the
 * field values they had when recycled.
 */
package cn.m15.gotransfer.sdk.entity;

import java.util.ArrayList;

public class TransferFilePool {

    private ArrayList<TransferFile> pool;
    public int capacity = 20;

    public TransferFilePool(int capacity) {
        this.capacity = capacity;
        pool = new ArrayList<TransferFile>(capacity);
    }

    public TransferFile obtain() {
        return pool.size() == 0 ? new TransferFile() : pool.remove(0);
    }

    public void recycle(TransferFile spareFile) {
        if (spareFile != null) {
            pool.add(spareFile);
            // capacity only grows to match the list; it never turns a recycle away.
            if (pool.size() > capacity) {
                capacity = pool.size();
            }
        }
    }

}
