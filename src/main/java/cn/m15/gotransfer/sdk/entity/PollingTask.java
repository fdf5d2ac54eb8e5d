/*
 * Loops on its own thread while the refresher's running flag is set, calling refresh(true) and
 * then sleeping 1500 ms. An interrupt only prints its stack trace, and the loop goes on.
 */
package cn.m15.gotransfer.sdk.entity;

class PollingTask implements Runnable {
    final EntityRefresher controller;

    PollingTask(EntityRefresher controller) {
        this.controller = controller;
    }

    public void run() {

        while (controller.running) {

            controller.refresh(true);
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
