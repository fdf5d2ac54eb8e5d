/*
 * Stand-in for the Umeng update SDK, which no registry serves: the update description handed to
 * UmengUpdateListener and UmengUpdateAgent.showUpdateDialog. The app only passes it along, so it
 * carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
