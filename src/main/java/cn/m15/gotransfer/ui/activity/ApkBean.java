package cn.m15.gotransfer.ui.activity;

import android.graphics.drawable.Drawable;

class ApkBean {
    final SyncReceivedAppsActivity activity;
    
    /**
     * 应用图标
     */
    private Drawable icon;
    /**
     * 文件大小
     */
    private String fileSize;
    /**
     * 版本名称
     */
    private String versionName;
    /**
     * 应用名
     */
    private String appName;
    /**
     * 路径
     */
    private String filePath;
    /**
     * 包名
     */
    private String packageName;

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
     * 设置应用名
     * @param appName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    /**
     * 获得应用名
     * @return
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 设置版本名称
     * @param versionName
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * 获得版本名称
     * @return
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * 设置安装包路径
     * @param filePath
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 获得安装包路径
     * @return
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 设置包名
     * @param packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 获得包名
     * @return
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 设置文件大小
     * @param fileSize
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
    
    /**
     * 获得文件大小
     * @return
     */
    public String getFileSize() {
        return fileSize;
    }
    
    /**
     * 获得图标
     * @return
     */
    public Drawable getIcon() {
        return icon;
    }
    
    @Override
    public String toString() {
        String tempString = "ApkBean:" + this.getVersionName() + " " + this.getFileSize() + " "+ this.getPackageName()+ " "+ this.getFilePath()+" "+this.getAppName()+" "+this.getIcon().toString();
        return tempString;
    }
}
