/*
 * Maps between type numbers and file names for five fixed zip archives. Types 6 through 10 pair
 * with names ending in contacts.zip, sms.zip, phone.zip, bookmarks.zip and schedule.zip, and
 * StorageUtil classifies every other name.
 */
package cn.m15.gotransfer.sdk.entity;

import unnamed.StorageUtil;

public class FileTypes {

    public static int typeFromName(String name){
        if (name.endsWith("contacts.zip"))
            return 6;
        else if (name.endsWith("sms.zip"))
            return 7;
        else if (name.endsWith("phone.zip"))
            return 8;
        else if (name.endsWith("bookmarks.zip"))
            return 9;
        else if (name.endsWith("schedule.zip"))
            return 10;
        else
            return StorageUtil.getFileType(name);
    }

    /**
     * Builds the archive path by putting StorageUtil's directory for the type in front of the
     * archive name. Any type outside 6 to 10 yields an empty string, though the directory lookup
     * still runs first.
     */
    public static String zipNameForType(int fileType){
        String result = "";
        String prefix = StorageUtil.getDirectory(fileType);
        switch (fileType) {
            case 6:
                result = prefix + "contacts.zip";
                break;
            case 7:
                result = prefix + "sms.zip";
                break;
            case 8:
                result = prefix + "phone.zip";
                break;
            case 9:
                result = prefix + "bookmarks.zip";
                break;
            case 10:
                result = prefix + "schedule.zip";
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * This inclusive range must stay in step with the five suffixes handled above.
     */
    public static boolean isZipType(int fileType){
        return fileType >= 6 && fileType <= 10;
    }
}
