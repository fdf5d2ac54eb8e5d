/*
 * Every field is public text, so fastjson maps each one directly to a JSON key of the same name.
 */
package unnamed;

/**
 * One line of sync_log.txt, written and read with fastjson.
 */
public class SyncLogEntry {
    public String typeName;
    public String date;
    public String totalText;
    public String successText;
    public String failText;
    public String skipText;
    public String details;
}
