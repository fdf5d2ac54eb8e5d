/*
 * Handles both "copy" and "move" requests. It splits "from" on "|", checks free space for all
 * sources at the destination, then copies through FileCopier or moves through FileMover one source
 * at a time, tallying outcomes. The reply gives priority to missing sources, then failures, then
 * conflicts (code 2 with the conflicting paths), then success. File and directory counts are added
 * whenever the disk check passes.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.m15.gotransfer.utils.FileUtils;

public class FileCopyAction extends BaseAction {
    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        String[] fromPaths;
        JSONObject ret = new JSONObject();

        String fromPath = (String) params.get("from");
        String toPath = (String) params.get("to");
        String action = (String) params.get("action");
        String force = (String) params.get("force");

        // All four parameters are required.
        if (fromPath == null || toPath == null || action == null || force == null) {
            ret.put("code", 1).put("msg", Messages.getMessage("params_missing"));
        } else {
            // force must be integer text; non-numeric text throws NumberFormatException out of
            // handle. Zero means do not overwrite.
            int overwrite = Integer.parseInt(force);
            if (fromPath.indexOf("|") != -1) {
                fromPaths = fromPath.split("[|]");
            } else {
                fromPaths = new String[]{fromPath};
            }
            if (FileUtils.isDiskFull(fromPaths, toPath)) {
                ret.put("code", 1).put("msg", Messages.getMessage("disk_full"));
            } else {
                LinkedList<String> existPaths = new LinkedList<>();
                // diffCode is never reset. With an action other than copy or move it stays 1, so
                // every existing source counts as a failure.
                int diffCode = 1;
                int notExistNum = 0;
                int failNum = 0;
                int dirNum = 0;
                int fileNum = 0;
                for (String entry : fromPaths) {
                    File f = new File(entry);
                    if (f.exists()) {
                        if (action.equals("copy")) {
                            diffCode = FileCopier.copyPath(entry, toPath, overwrite);
                        } else if (action.equals("move")) {
                            diffCode = FileMover.movePath(entry, toPath, overwrite);
                        }
                        if (diffCode == 0) {
                            if (f.isFile()) {
                                fileNum++;
                            } else {
                                dirNum++;
                            }
                        } else if (diffCode == 2) {
                            // Conflicting sources are collected so the reply can name them.
                            existPaths.add(entry);
                        } else {
                            failNum++;
                        }
                    } else {
                        notExistNum++;
                    }
                }
                // Example: with three sources, one missing and one conflicting, the reply is code
                // 1 with "1 " plus the file_not_exist text; the conflict list is not sent.
                if (notExistNum > 0) {
                    ret.put("code", 1);
                    ret.put("msg", notExistNum + " " + Messages.getMessage("file_not_exist"));
                } else if (failNum > 0) {
                    ret.put("code", 1);
                    ret.put("msg", failNum + " " + Messages.getMessage("copy_failed"));
                } else if (existPaths.size() > 0) {
                    ret.put("code", 2);
                    ret.put("paths", new JSONArray(existPaths));
                } else {
                    ret.put("code", 0);
                }
                // The counts are added in the error branches too, so a partial success still
                // reports how many went through.
                ret.put("file_count", fileNum).put("dir_count", dirNum);
            }
        }
        return createResponse(HttpStatus.OK, "text/plain", ret.toString());
    }
}
