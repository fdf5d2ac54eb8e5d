/*
 * Holds one SMS as it is stored in the archive JSON, under one-letter keys such as "a" for date
 * and "d" for address.
 */
package unnamed;

import com.alibaba.fastjson.annotation.JSONField;

public class SmsEntry {
	@JSONField(name = "d")
	public String address;
	@JSONField(name = "e")
	public String body;
	@JSONField(name = "b")
	public int read;
	@JSONField(name = "c")
	public int type;
	@JSONField(name = "a")
	public long date;
	@JSONField(name = "f")
	public String person;
}
