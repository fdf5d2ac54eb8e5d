/*
 * Answers the app list request by saving the icon of every installed non-system app as a PNG in a
 * cache folder, then returning a JSON list of label and icon-path pairs. The cache folder sits on
 * the last writable storage path. cacheAppIcons builds a TreeMap keyed by icon path, so the
 * entries come out sorted by path. handle turns that map into the response. Icons already on disk
 * are reused by file name and are not written again.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.m15.gotransfer.utils.FileUtils;

public class AppListAction extends BaseAction {
    /** The icon as a bitmap; icons that are not bitmaps (adaptive, vector) are drawn into one. */
    private static Bitmap toBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // The bitmap is square and uses the intrinsic width for both sides; an unknown width (-1)
        // gives a 96x96 bitmap.
        int size = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns icon path to label. The path is built from the label, so two apps with the same
     * label share one file and one entry.
     */
    private TreeMap cacheAppIcons(Context context) {
        TreeMap result = new TreeMap();
        PackageManager pack = context.getPackageManager();
        List packageInfos = pack.getInstalledPackages(0);

        if (packageInfos.size() > 0) {
            // use the last writable storage path
            String sdcardPath = "";
            // If no path is writable, sdcardPath stays empty and the folder becomes
            // "/GoTransferCache" at the filesystem root.
            for (String path : StorageUtil.getStoragePaths(context)) {
                if (FileUtils.isWritable(context, path)) {
                    sdcardPath = path;
                }
            }

            File cacheDir = new File(sdcardPath + File.separator + "GoTransferCache");
            if (!cacheDir.exists()) {
                // The mkdirs result is ignored; if the folder is missing, each write below throws
                // IOException, which is caught per app and leaves that app out.
                cacheDir.mkdirs();
            }

            Iterator iter = packageInfos.iterator();
            while (iter.hasNext()) {
                PackageInfo packageInfo = (PackageInfo) iter.next();
                // skip system apps
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    Bitmap bitmap = toBitmap(pack.getApplicationIcon(appInfo));
                    String name = pack.getApplicationLabel(appInfo).toString();
                    // The file name is the app label as it stands, so it depends on what
                    // characters the label holds.
                    String appIconPath = cacheDir + File.separator + name + ".png";
                    File iconFile = new File(appIconPath);
                    // An existing file is reused as is, so a changed icon is not picked up after
                    // the first export.
                    if (iconFile.exists()) {
                        result.put(appIconPath, name);
                    } else {
                        try {
                            FileOutputStream fos = new FileOutputStream(iconFile);
                            // The entry is added only when compression reports success; the stream
                            // is flushed and closed either way.
                            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                                result.put(appIconPath, name);
                            }
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        return result;
    }

    @Override
    protected HttpResponse handle(Context context, Map params, Map files) throws JSONException {
        JSONObject ret = new JSONObject();
        TreeMap appIconMap = cacheAppIcons(context);
        // An empty map answers code 1 with no_apps; this also happens when every icon write
        // failed.
        if (appIconMap.size() == 0) {
            ret.put("code", 1).put("msg", Messages.getMessage("no_apps"));
        } else {
            JSONArray filesJson = new JSONArray();
            for (Map.Entry entry : (Set<Map.Entry>) appIconMap.entrySet()) {
                JSONObject appIcon = new JSONObject();
                appIcon.put("name", entry.getValue()).put("path", entry.getKey());
                filesJson.put(appIcon);
            }
            ret.put("code", 0).put("apps", filesJson);
        }

        return createResponse(HttpStatus.OK, "text/plain", ret.toString());
    }
}
