/*
 * When run, calls onStorageChanged on the activity held by the given SDCardMountReceiver.
 */
package cn.m15.gotransfer.ui.activity;

class SDCardMountRefreshRunnable implements Runnable {

   final MainActivity.SDCardMountReceiver receiver;

   SDCardMountRefreshRunnable(MainActivity.SDCardMountReceiver receiver) {
       super();
       this.receiver = receiver;
   }
   
   @Override
    public void run() {
        receiver.activity.onStorageChanged();
    }

}
