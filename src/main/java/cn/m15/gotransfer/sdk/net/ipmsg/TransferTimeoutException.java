/*
 * IOException thrown when a framed read or write passes its 30-second limit.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import java.io.IOException;

public class TransferTimeoutException extends IOException {

	public TransferTimeoutException() {
		super();
	}

	public TransferTimeoutException(String detailMessage) {
		super(detailMessage);
	}

}
