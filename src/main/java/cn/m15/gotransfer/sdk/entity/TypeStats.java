/*
 * Per-type running totals that TransferFileManager keeps while in database mode.
 */
package cn.m15.gotransfer.sdk.entity;

public class TypeStats {
    public int fileType; //所有文件的类型：统计相关
    public long totalSize; //所有文件的最终大小：统计相关
    public int count; //同类型文件的个数(如果是zip类文件，表示电信址薄、短信、收藏等的每条(个)记录的个数)：统计相关

}
