/*
 * Parses a received command's text once, so handlers switch on commandNo and read fields from
 * json. A missing commandNo also gives -1, and a missing version gives 0.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON command as IpMsgJson builds it. Text that is not a JSON object gives commandNo -1 and an
 * empty json.
 */
public class IpMsgCommand {
    public int version;
    public int commandNo = -1;
    public JSONObject json;

    public IpMsgCommand(String command) {
        try {
            json = new JSONObject(command);
            version = json.optInt("version");
            commandNo = json.optInt("commandNo", -1);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }
}
