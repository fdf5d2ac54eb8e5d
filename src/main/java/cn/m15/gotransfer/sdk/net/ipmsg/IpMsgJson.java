package cn.m15.gotransfer.sdk.net.ipmsg;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every command carries version 9 and a commandNo. JSON writes numbers in decimal, so 0x0208 goes
 * out as 520. If a put throws, the exception is printed and the JSON built so far is returned,
 * missing the remaining keys.
 */
public final class IpMsgJson {
    
    public static IpMsgCommand createCommand(String command) {
        return new IpMsgCommand(command);
    }
    
    /**
     * Builds a file status command (0x0208), with the file list if one is given.
     */
    public static String buildFileStatus(String packetNum, int fileStatus, ArrayList<TransferFile> fList) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", 9);
            json.put("commandNo", 0x0208);
            json.put("fileStatus", fileStatus);
            // The packet number travels under the "filePath" key.
            json.put("filePath", packetNum);
            // The fileList key is left out for a null or empty list.
            if (fList != null && fList.size() > 0) {
                json.put("fileList", fileListToJson(fList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds a file info command (0x0207).
     */
    public static String buildFileInfo(String packetNum, String fileName, long fileSize, int fileStatus) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", 9);
            json.put("commandNo", 0x0207);
            json.put("filePath", packetNum);
            json.put("fileSize", fileSize);
            json.put("fileStatus", fileStatus);
            // The file name is sent under the "folderPath" key, and the packet number under "filePath".
            json.put("folderPath", fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    
    /**
     * Builds a file request command (0x0203), with the file list if one is given.
     */
    public static String buildFileRequest(String packetNum, ArrayList<TransferFile> fList) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", 9);
            json.put("commandNo", 0x0203);
            json.put("filePath", packetNum);
            if (fList != null && fList.size() > 0) {
                json.put("fileList", fileListToJson(fList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    
    /**
     * The offer (0x0203) of a sync transfer: the file request plus "isSync" and the sender's
     * storage roots under "sdcardPaths" (comma-separated), which the receiver's GroupInfo extras
     * carry.
     */
    public static String buildFileRequest(String packetNum, ArrayList<TransferFile> fList, boolean isSync, String sdcardPaths) {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(buildFileRequest(packetNum, fList));
            json.put("isSync", isSync);
            json.put("sdcardPaths", sdcardPaths);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds a presence command (0x0201): the phone's name and MAC; answer is true for the reply
     * of the phone that was told.
     */
    public static String buildEntry(String userName, String macAddress, boolean answer) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", 9);
            json.put("commandNo", 0x0201);
            json.put("userName", userName);
            json.put("macAddress", macAddress);
            json.put("answer", answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds a leave command (0x020A) of the phone with this MAC.
     */
    public static String buildExit(String macAddress) {
        return buildPacketCommand(0x020A, "macAddress", macAddress);
    }

    /**
     * Builds an accept command (0x0204) of the offer packetNum.
     */
    public static String buildFileAccept(String packetNum) {
        return buildPacketCommand(0x0204, "filePath", packetNum);
    }

    /**
     * Builds a reject command (0x0206) of the offer packetNum.
     */
    public static String buildFileReject(String packetNum) {
        return buildPacketCommand(0x0206, "filePath", packetNum);
    }

    /**
     * Builds a cancel command (0x0209) of the transfer packetNum, sent by either side.
     */
    public static String buildFileCancel(String packetNum) {
        return buildPacketCommand(0x0209, "filePath", packetNum);
    }

    private static String buildPacketCommand(int commandNo, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", 9);
            json.put("commandNo", commandNo);
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Throws JSONException to the caller instead of catching it; in the builders that makes
     * fileList, and any key after it, absent. One object per file, in list order.
     */
    public static JSONArray fileListToJson(ArrayList<TransferFile> fList)
            throws JSONException {
        JSONArray fileJsonArray = new JSONArray();
        for (TransferFile f : fList) {
            JSONObject json = new JSONObject();
            json.put("fileName", f.name);
            json.put("filePath", f.path);
            json.put("fileType", f.fileType);
            json.put("fileSize", f.size);
            json.put("lastModify", f.lastModified);
            json.put("itemsCount", f.itemsCount);

            fileJsonArray.put(json);
        }
        return fileJsonArray;
    }
    
    /**
     * Builds a file query command (0x0202).
     */
    public static String buildFileQuery(String fileInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", 9);
            json.put("commandNo", 0x0202);
            // Only the given string is sent, under "filePath".
            json.put("filePath", fileInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    
    /**
     * Builds a file abort command (0x0205).
     */
    public static String buildFileAbort(String packetNum) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", 9);
            json.put("commandNo", 0x0205);
            json.put("filePath", packetNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
