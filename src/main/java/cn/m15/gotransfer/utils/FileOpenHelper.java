/*
 * Builds ACTION_VIEW intents for a received file or a per-type storage folder, and always sends
 * them through a chooser. The folder methods differ only in the type number they pass to
 * StorageUtil.getDirectory. The path methods fall back to the matching folder when no file path is
 * given.
 */
package cn.m15.gotransfer.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import unnamed.StorageUtil;

/**
 * Opens received files, or the folders they were saved in, with whatever viewer or file manager
 * the device offers. The chooser also covers the case of no matching app.
 */
public class FileOpenHelper {

    /**
     * Received pictures (type 0) and anything without a folder of its own.
     */
    public static void openDefaultFolder(Activity activity) {
        openFolder(activity, StorageUtil.getDirectory(0));
    }

    /**
     * Uses the same type 0 folder as openDefaultFolder, so both methods open the same place.
     */
    public static void openImageFolder(Activity activity) {
        openFolder(activity, StorageUtil.getDirectory(0));
    }

    public static void openVideoFolder(Activity activity) {
        openFolder(activity, StorageUtil.getDirectory(1));
    }

    public static void openAudioFolder(Activity activity) {
        openFolder(activity, StorageUtil.getDirectory(2));
    }

    public static void openDocumentFolder(Activity activity) {
        openFolder(activity, StorageUtil.getDirectory(3));
    }

    /**
     * The folder holding the sync archives (contacts.zip, sms.zip ... schedule.zip).
     */
    public static void openArchiveFolder(Activity activity) {
        openFolder(activity, StorageUtil.getDirectory(10));
    }

    /**
     * Plays the first received video; without one, opens the video folder.
     */
    public static void openVideoPath(Activity activity, String path) {
        // TextUtils.isEmpty treats both null and the empty string as missing, so either one leads
        // to the folder.
        if (TextUtils.isEmpty(path)) {
            openVideoFolder(activity);
        } else {
            openFile(activity, path, "video/*");
        }
    }

    /**
     * Plays the first received song; without one, opens the music folder.
     */
    public static void openMusicPath(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            openAudioFolder(activity);
        } else {
            openFile(activity, path, "audio/*");
        }
    }

    static void openFile(Activity activity, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.fromFile builds a file Uri from the path as given. The MIME type is a wildcard, so
        // any player of that media kind can answer.
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        // A null chooser title leaves the title to the system.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    static void openFolder(Activity activity, String dir) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The folder is sent with the type "resource/folder", so only apps that declare that type
        // are offered in the chooser.
        intent.setDataAndType(Uri.fromFile(new File(dir)), "resource/folder");
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
