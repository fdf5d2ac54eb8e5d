/*
 * Maps an action name from a web request to a new handler instance for that request. Every call is
 * reported to WebEventTracker first, and only then checked against the ACTIONS list. A name that
 * is not listed gets null, so callers must handle a null result. "copy" and "move" share one
 * handler, which reads its own "action" parameter to tell them apart.
 */
package unnamed;

import java.util.Arrays;

import cn.m15.gotransfer.WebEventTracker;

public class ActionFactory {
    private static final String[] ACTIONS;
    static {
        // A name needs an entry here and a matching branch below to get a handler; adding only one
        // of the two still returns null.
        ACTIONS = new String[]{"verify", "file", "info", "create_dir", "delete", "copy", "move", "upload", "download", "get_download", "get_country", "image", "app_list", "photos"};
    }

    public static BaseAction create(String action) {
        BaseAction ins = null;

        // This runs before validation, so unknown names are tracked as well.
        WebEventTracker.reportWebAction(action);

        if (Arrays.asList(ACTIONS).contains(action)) {
            if (action.equals("verify")) {
                ins = new CodeCheckAction();
            } else if (action.equals("info")) {
                ins = new InfoAction();
            } else if (action.equals("file")) {
                ins = new FileListAction();
            } else if (action.equals("create_dir")) {
                ins = new CreateDirAction();
            } else if (action.equals("delete")) {
                ins = new DeleteAction();
            } else if (action.equals("copy") || action.equals("move")) {
                ins = new FileCopyAction();
            } else if (action.equals("upload")) {
                ins = new UploadAction();
            } else if (action.equals("download")) {
                ins = new DownloadAction();
            } else if (action.equals("get_download")) {
                ins = new GetDownloadAction();
            } else if (action.equals("get_country")) {
                ins = new CountryAction();
            } else if (action.equals("image")) {
                ins = new ImageFileAction();
            } else if (action.equals("app_list")) {
                ins = new AppListAction();
            } else if (action.equals("photos")) {
                ins = new PhotoListAction();
            }
        }

        // Null for any name not in ACTIONS.
        return ins;
    }
}
