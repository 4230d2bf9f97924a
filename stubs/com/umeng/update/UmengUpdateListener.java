/*
 * Stand-in for com.umeng.update.UmengUpdateListener (UMeng auto-update SDK), which no package
 * registry serves: receives the outcome of UmengUpdateAgent.update.
 */
package com.umeng.update;

public interface UmengUpdateListener {

    /**
     * @param updateStatus 0 = an update is available, 1 = no update, 3 = timed out
     * @param updateInfo   details of the available update (null when there is none)
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
