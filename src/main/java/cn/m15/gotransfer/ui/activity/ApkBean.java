/*
 * Holds one received APK's display data and install status for a row in the received-apps list.
 * ReceivedAppsAdapter binds the icon, labels and path to views and reads status to decide what a
 * row's button does, while InstallApkTask updates status and statusLabel after an install attempt.
 * The setters do no checks, so any field may be null until it is set.
 */
package cn.m15.gotransfer.ui.activity;

import android.graphics.drawable.Drawable;

class ApkBean {
    /**
     * Owning activity, set once in the constructor; nothing in this class reads it.
     */
    final SyncReceivedAppsActivity activity;
    
    /**
     * 应用图标
     */
    private Drawable icon;
    /**
     * 路径
     */
    private String archivePath;
    /**
     * 应用名
     */
    private String appLabel;
    /**
     * 文件大小
     */
    private String sizeLabel;
    /**
     * 版本说明
     */
    private String versionText;
    /**
     * 状态文字
     */
    private String statusLabel;

    /**
     * 操作类型
     */
    int status;
    
    ApkBean(SyncReceivedAppsActivity activity) {
        super();
        this.activity = activity;
    }
    
    
    /**
     * 获得状态
     * @return
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置状态
     * @param status
     */
    public void setStatus(int status) {
        // Only stores the number and does not recompute statusLabel, so callers such as
        // InstallApkTask set both, deriving the label from activity.statusText.
        this.status = status;
    }

    /**
     * 设置图标
     * @param icon
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * 设置文件大小
     * @param sizeLabel
     */
    public void setSizeLabel(String sizeLabel) {
        this.sizeLabel = sizeLabel;
    }
    
    /**
     * 获得文件大小
     * @return
     */
    public String getSizeLabel() {
        return sizeLabel;
    }

    /**
     * 设置应用名
     * @param appLabel
     */
    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    /**
     * 获得应用名
     * @return
     */
    public String getAppLabel() {
        return appLabel;
    }

    /**
     * 设置版本说明
     * @param versionText
     */
    public void setVersionText(String versionText) {
        this.versionText = versionText;
    }

    /**
     * 获得版本说明
     * @return
     */
    public String getVersionText() {
        return versionText;
    }

    /**
     * 设置状态文字
     * @param statusLabel
     */
    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    /**
     * 获得状态文字
     * @return
     */
    public String getStatusLabel() {
        return statusLabel;
    }

    /**
     * 设置安装包路径
     * @param archivePath
     */
    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }
    
    /**
     * 获得安装包路径
     * @return
     */
    public String getArchivePath() {
        return archivePath;
    }
    
    /**
     * 获得图标
     * @return
     */
    public Drawable getIcon() {
        return icon;
    }
    
    /**
     * Joins every field with spaces; getIcon() is dereferenced, so the icon must be set before
     * this is called.
     */
    @Override
    public String toString() {
        String tempString = "ApkBean:" + this.getAppLabel() + " " + this.getArchivePath() + " "+ this.getStatusLabel()+ " "+ this.getVersionText()+" "+this.getSizeLabel()+" "+this.getIcon().toString();
        return tempString;
    }
}
