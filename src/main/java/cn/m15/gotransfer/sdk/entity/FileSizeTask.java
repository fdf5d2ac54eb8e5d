/*
 * Background job that replaces a TransferFile's size with what FileUtils.getFileSize returns for
 * its path; TransferFileManager submits it when a directory is added.
 */
package cn.m15.gotransfer.sdk.entity;

import java.io.File;

import cn.m15.gotransfer.utils.FileUtils;

/**
 * 用于计算文件夹最终大小的任务。
 */
class FileSizeTask implements Runnable {
    final TransferFileManager manager;
    final TransferFile file;

    FileSizeTask(TransferFileManager manager,TransferFile file) {
        this.manager = manager;
        this.file = file;
    }

    public void run() {
        file.size = FileUtils.getFileSize(new File(file.path));
    }
}
