/*
 * Holds the name, folder, owner, hash and modified time of a shared record, plus a ready flag that
 * both constructors leave false.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import java.util.Date;

public class ShareRecord {
	private String name;
	
	private String folder;
	
	private String owner;
	
	private String hash;
	
	private Date modified;
	
	private boolean ready = false;

	public ShareRecord() {
		super();
	}

	public ShareRecord(String name, String folder, String owner, String hash,
			Date modified) {
		super();
		this.name = name;
		this.folder = folder;
		this.owner = owner;
		this.hash = hash;
		this.modified = modified;
		this.ready = false;
	}
	
}
