/*
 * Stand-in for the Umeng update SDK, which no registry serves: the callback that receives the
 * result of UmengUpdateAgent.update (status 0 has update, 1 no update, 2 no Wi-Fi, 3 timeout).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
