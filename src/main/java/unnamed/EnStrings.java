/*
 * English message table keyed by short ids, filled once in the constructor; a lookup of an unknown
 * key gives null, as with any HashMap. Being a raw map, it returns values as Object.
 */
package unnamed;

import java.util.HashMap;

/**
 * English texts of the web-server messages, by key (see Messages).
 */
final class EnStrings extends HashMap {
    EnStrings() {
        super();
        this.put("params_missing", "Missing parameters");
        this.put("upload_failed", "Upload failed");
        this.put("disk_full", "Not enough storage space");
        this.put("file_not_exist", "The file does not exist");
        this.put("create_failed", "Could not create the folder");
        this.put("delete_failed", "Could not delete");
        this.put("copy_failed", "could not be copied");
        this.put("zip_failed", "Could not pack the files");
        this.put("dir_exist", "The folder already exists");
        this.put("code_wrong", "Wrong code");
        this.put("no_apps", "No apps");
    }
}
