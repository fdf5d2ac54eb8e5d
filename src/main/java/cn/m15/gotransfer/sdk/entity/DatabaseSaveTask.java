/*
 * Runnable that TransferFileManager.saveFilesToDatabase queues on its serial executor; it writes
 * the given list through FileDatabase.saveFiles, using the application context from AppConfig.
 */
package cn.m15.gotransfer.sdk.entity;

import java.util.ArrayList;

import cn.m15.gotransfer.sdk.database.FileDatabase;
import unnamed.AppConfig;

/**
 * 用于将文件保存到数据库中的任务。
 */
class DatabaseSaveTask implements Runnable {
    final TransferFileManager manager;
    final ArrayList<TransferFile> files;

    DatabaseSaveTask(TransferFileManager manager,ArrayList<TransferFile> files) {
        this.manager = manager;
        this.files = files;
    }

    public void run() {
        FileDatabase.saveFiles(AppConfig.getInstance().getContext(), files);
    }
}
