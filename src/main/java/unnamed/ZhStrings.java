/*
 * A raw HashMap filled in its constructor with fixed key-to-text pairs, so each instance builds
 * its own map and lookups return Object.
 */
package unnamed;

import java.util.HashMap;

/**
 * Chinese texts of the web-server messages, by key (see Messages).
 */
final class ZhStrings extends HashMap {
    ZhStrings() {
        super();
        this.put("params_missing", "缺少参数");
        this.put("upload_failed", "上传失败");
        this.put("disk_full", "存储空间不足");
        this.put("file_not_exist", "文件不存在");
        this.put("create_failed", "创建文件夹失败");
        this.put("delete_failed", "删除失败");
        this.put("copy_failed", "个文件复制失败");
        this.put("zip_failed", "打包失败");
        this.put("dir_exist", "文件夹已存在");
        this.put("code_wrong", "验证码错误");
        this.put("no_apps", "没有应用");
    }
}
