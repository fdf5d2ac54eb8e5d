/*
 * Lists the entries of the directory named by "path" as a JSON array, each with its absolute path,
 * name, formatted modification time and type. Entries pass a hidden/readable filter, which in
 * directory-only mode also drops files, and FileUtils.sortFiles orders them before they are
 * written. A missing path gives code 1 with params_missing; otherwise the answer is code 0, even
 * when nothing is listed.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.m15.gotransfer.utils.FileUtils;

public class FileListAction extends BaseAction {
    private static final FileFilter fileFilter = new ReadableFileFilter();
    private static final FileFilter dirFilter = new ReadableDirFilter();


    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        JSONObject response = new JSONObject();
        String path = (String) params.get("path");
        String isBucketList = (String) params.get("filter");
        if(path == null) {
            response.put("code", 1).put("msg", Messages.getMessage("params_missing"));
        } else {
            JSONArray fileArray = new JSONArray();
            FileFilter filter;
            File file = new File(path);
            // a non-empty "filter" parameter restricts the listing to directories
            if(isBucketList == null || isBucketList.length() == 0) {
                filter = fileFilter;
            } else {
                filter = dirFilter;
            }
            // listFiles returns null when the path is not a readable directory, and that case,
            // like an empty directory, still ends in an empty array with code 0.
            File[] files_array = file.listFiles(filter);
            if(files_array != null && files_array.length > 0) {
                FileUtils.sortFiles(files_array);
                for(File f : files_array) {
                    JSONObject fileInfo = new JSONObject();
                    int pointI = 0;
                    String f_path = f.getAbsolutePath();
                    fileInfo.put("path", f_path);
                    fileInfo.put("name", f.getName());
                    fileInfo.put("time", DateFormatter.format(f.lastModified()));
                    if(f.isDirectory()) {
                        // This tests only for presence, so an empty "filter" parameter lists files
                        // too, yet still adds has_sub_dir to directories.
                        if(isBucketList != null) {
                            // hasSubDir receives the same filter that produced this listing.
                            boolean has_sub_dir = FileUtils.hasSubDir(f_path, filter);
                            fileInfo.put("has_sub_dir", has_sub_dir);
                        }
                        fileInfo.put("type", "dir");
                    } else {
                        // The suffix is what follows the last dot: "a.tar.gz" gives "gz", and a
                        // name with no dot gives an empty suffix.
                        pointI = f.getName().lastIndexOf(".");
                        String suffix = pointI >= 0 ? f.getName().substring(pointI + 1) : "";
                        fileInfo.put("suffix", suffix);
                        fileInfo.put("type", "file");
                    }
                    fileArray.put(fileInfo);
                }
            }
            response.put("files", fileArray);
            response.put("code", 0);
        }
        return createResponse(HttpStatus.OK, "text/plain", response.toString());
    }
}
