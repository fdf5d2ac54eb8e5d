/*
 * Loads an APK file's icon with a fallback resource, builds a configured thumbnail fetcher,
 * shrinks a bitmap to a small JPEG and converts a bitmap to grayscale. loadApkIcon can pass the
 * icon through scaleIcon to a 48 dp square. The other methods stand alone and keep no state.
 */
package cn.m15.gotransfer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import cn.m15.gotransfer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import unnamed.CacheParams;
import unnamed.ThumbnailWriter;

public class ImageUtils {
    public static Drawable loadApkIcon(Context context, PackageManager pm, String apkPath, boolean scale) {
        if (!TextUtils.isEmpty(apkPath)) {
            try {
                if (new File(apkPath).exists()) {
                    PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                    if (pkgInfo != null) {
                        ApplicationInfo appInfo = pkgInfo.applicationInfo;
                        // loadIcon reads resources from the application's source paths, so both
                        // are pointed at the archive file being inspected.
                        appInfo.sourceDir = apkPath;
                        appInfo.publicSourceDir = apkPath;
                        return scale ? scaleIcon(context, appInfo.loadIcon(pm)) : appInfo.loadIcon(pm);
                    }
                }
            } catch (Exception e) {
                Log.e("ApkIconLoader", e.toString());
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        // Reached for an empty path, a missing file, an archive that yields no package info, or
        // any caught exception or out-of-memory error.
        return context.getResources().getDrawable(R.drawable.apk);
    }

    private static Drawable scaleIcon(Context context, Drawable draw) {
        // Casts to BitmapDrawable, so an icon of another Drawable type throws ClassCastException,
        // and loadApkIcon's catch then falls back to the default icon.
        Bitmap bitmapOrg = ((BitmapDrawable) draw).getBitmap();
        // 48 dp in pixels for this screen's density, for example 96 px at density 2.0. The bitmap
        // is stretched to that square without filtering and without keeping its aspect ratio.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, context.getResources().getDisplayMetrics());
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmapOrg, size, size, false));
    }

    public static ThumbnailWriter createImageFetcher(FragmentActivity activity, int dimension, int defaultImage) {
        CacheParams cacheParams = new CacheParams(activity, "thumbs");
        cacheParams.setMemoryCachePercent(0.25f);
        ThumbnailWriter imageFetcher = new ThumbnailWriter(activity, dimension);
        imageFetcher.setLoadingImage(defaultImage);
        // cacheParams is fully configured before initialize receives it.
        imageFetcher.initialize(activity.getSupportFragmentManager(), cacheParams);
        return imageFetcher;
    }

    // lowers the JPEG quality in steps of 10 until the result is at most 32 KB or the quality is 0
    public static byte[] compressToJpeg(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int options = 100;
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, options, stream);
            // Size is whole kilobytes, so 33,000 bytes reads as 32 and is accepted. A result still
            // larger at quality 0 is returned as it is, since Bitmap.compress rejects a quality below 0.
            for (int size = stream.toByteArray().length / 1024; size > 32 && options > 0; size = stream.toByteArray().length / 1024) {
                // Quality steps through 100, 90 and so on down to 0, so there are at most ten more
                // encodings after the first.
                options -= 10;
                // reset discards the previous attempt so that the size check measures only the
                // newest encoding.
                stream.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, options, stream);
            }
            return stream.toByteArray();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), bmpOriginal.getConfig());
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = bmpOriginal.getPixel(i, j);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                // Weighted luma with 0.299, 0.587 and 0.114. Pure red (255, 0, 0) gives (int)
                // 76.245 = 76, and alpha is kept as it is.
                int grey = (int) (green * 0.587d + red * 0.299d + Color.blue(pixel) * 0.114d);
                bmpGrayscale.setPixel(i, j, Color.argb(Color.alpha(pixel), grey, grey, grey));
            }
        }
        return bmpGrayscale;
    }
}
