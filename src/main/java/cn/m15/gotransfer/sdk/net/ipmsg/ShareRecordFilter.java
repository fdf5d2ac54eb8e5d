/*
 * Tests one ShareRecord at a time; accept returns true to keep it.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

public interface ShareRecordFilter {
	public boolean accept(ShareRecord sr);
}
