/*
 * Process-wide registry of files selected for transfer, keyed by path, with two separate stores
 * chosen by the databaseMode flag. In normal mode, files are kept in insertion order. Adding a
 * directory in this mode drops listed entries inside it and queues a size calculation on a lazily
 * created single-thread executor. In database mode, entries go to dbFiles, and each add or removal
 * also updates the per-type TypeStats and the running totalSize. getFile, removeFile, clear and
 * getFiles follow whichever mode is set at call time, so switching modes does not move entries
 * between stores.
 */
package cn.m15.gotransfer.sdk.entity;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransferFileManager {

    private static TransferFileManager instance;

    private TransferFileManager() {

    }

    public static TransferFileManager getInstance() {
        if (instance == null) {
            instance = new TransferFileManager();
        }
        return instance;
    }

    private boolean databaseMode = false;
    /**
     * Sum of the sizes of dbFiles entries only; normal-mode adds never change it.
     */
    private long totalSize = 0;
    //用于计算文件大小的线程池
    private ExecutorService executor = null;
    /**
     * Wraps executor so size tasks and database tasks run one after another in submission order;
     * both are created together on first use.
     */
    private Executor serialExecutor = null;

    private Map<String, TransferFile> files = new LinkedHashMap<String, TransferFile>();
    public Map<String, TransferFile> dbFiles = new LinkedHashMap<String, TransferFile>(); //同步模式下的文件列表

    /**
     * Keyed by file type; maintained only in database mode.
     */
    public SparseArray<TypeStats> typeStats = new SparseArray<TypeStats>();

    private void submitSizeTask(final TransferFile file) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            serialExecutor = new SerialExecutor(this, executor);
        }

        // The entry's size is replaced later on the worker thread, not before putFile returns.
        serialExecutor.execute(new FileSizeTask(this, file));

    }

    public TransferFile getFile(String path) {
        if (databaseMode)
            return dbFiles.get(path);
        else
            return files.get(path);
    }

    /**
     * Drops the type's statistics and every dbFiles entry of that type, subtracting their sizes
     * from totalSize; the normal-mode map is left alone.
     */
    public void removeByType(int type) {
        typeStats.delete(type);

        //从dbFiles里删除相同类型的缓存
        ArrayList<String> paths = new ArrayList<String>();
        for (TransferFile file : dbFiles.values()) {
            if (file.fileType == type) {
                paths.add(file.path);

                totalSize -= file.size;
            }
        }

        for (String path : paths) {
            dbFiles.remove(path);
        }
    }

    /**
     * 将文件添加到待传输列表
     * <ul>
     * <li>zip类型且itemsCount为0时，size为0；否则为文件本身的大小</li>
     * </ul>
     */
    public void addFileByPath(int fileType, String path, int itemsCount) {
        // Paths that do not exist or that name a directory are ignored without any signal to the
        // caller.
        File file = new File(path);

        if (file.exists() && file.isFile()) {
            TransferFile transferFile = new TransferFile();
            transferFile.name = file.getName();
            transferFile.path = path;
            transferFile.fileType = fileType;
            transferFile.lastModified = file.lastModified();
            transferFile.itemsCount = itemsCount;

            // Example: type 6 with itemsCount 0 gets size 0, and in database mode getFiles later
            // hides such an entry.
            if (itemsCount == 0 && FileTypes.isZipType(fileType)) {
                transferFile.size = 0;
            } else {
                transferFile.size = file.length();
            }
            putFile(path, transferFile);
        }
    }

    /**
     * Normal mode replaces any entry already stored under the path. Database mode keeps the first
     * entry for a path and ignores later ones, so statistics are never counted twice.
     */
    public void putFile(String path, TransferFile file) {
        file.isSync = databaseMode;

        if (!databaseMode) {
            File f = new File(file.path);
            if (f.exists() && f.isDirectory()) {
                // Matching paths are gathered first and removed afterwards, so the map is not
                // changed while it is being iterated.
                ArrayList<String> paths = new ArrayList<String>();
                for (TransferFile subFile : files.values()) {
                    // The separator is appended so that a sibling such as /a/bc is not treated as
                    // inside /a/b.
                    if (subFile.path.startsWith(f.getAbsolutePath() + File.separator))
                        paths.add(subFile.path);
                }

                for (String subPath : paths) {
                    files.remove(subPath);
                }

                // 增加文件size统计计算任务
                submitSizeTask(file);
            }

            files.put(path, file);
        } else {

            if (dbFiles.get(path) == null) {

                // The first file of a type seeds its stats: for zip types, count starts at the
                // archive's itemsCount, otherwise at 1. Later files add 1 each, so type 7 with
                // itemsCount 40 gives 40, and a second type 7 path makes it 41.
                TypeStats stats = typeStats.get(file.fileType);
                if (stats == null) {
                    stats = new TypeStats();
                    stats.fileType = file.fileType;
                    stats.totalSize = file.size;

                    if (FileTypes.isZipType(file.fileType))
                        stats.count = file.itemsCount;
                    else
                        stats.count = 1;

                    typeStats.put(file.fileType, stats);
                } else {
                    stats.count++;
                    stats.totalSize += file.size;
                }

                totalSize += file.size;

                dbFiles.put(path, file);
            }

        }
    }

    /**
     * 将类型为5的文件保存到数据库
     *
     * @param listFiles
     */
    public void saveFilesToDatabase(ArrayList<TransferFile> listFiles) {

        // Only entries of type 5 are passed on; if none match, no executor is created and nothing
        // is queued.
        ArrayList<TransferFile> folderFiles = new ArrayList<TransferFile>();
        for (TransferFile file : listFiles) {
            if (file.fileType == 5) {
                folderFiles.add(file);
            }
        }

        if (folderFiles.size() != 0) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
                serialExecutor = new SerialExecutor(this, executor);
            }
            // Because both share the serial executor, this runs after any size tasks already
            // queued.
            serialExecutor.execute(new DatabaseSaveTask(this, folderFiles));
        }
    }


    public void setDatabaseMode(boolean mode) {
        databaseMode = mode;
    }

    /**
     * Counts only the normal-mode map, even while database mode is on.
     */
    public int size() {
        return files.size();
    }

    public int getCount(int type) {
        TypeStats data = typeStats.get(type);
        // -1 means no stats exist for the type, which differs from a recorded count of 0, such as
        // a zip type seeded with itemsCount 0.
        return data == null ? -1 : data.count;
    }

    public TransferFile removeFile(String path) {
        if (databaseMode) {
            TransferFile file = dbFiles.remove(path);
            if (file != null) {
                totalSize -= file.size;

                // A zip type's stats are dropped as a whole, because its count holds the archive's
                // item count rather than a number of files.
                if (FileTypes.isZipType(file.fileType)) {
                    typeStats.delete(file.fileType);
                } else {
                    TypeStats stats = typeStats.get(file.fileType);
                    stats.count--;
                    stats.totalSize -= file.size;

                    if (stats.count == 0) {
                        typeStats.delete(file.fileType);
                    }
                }
            }
            return file;
        } else {
            // Normal mode touches neither totalSize nor typeStats.
            return files.remove(path);
        }
    }

    public long getTypeTotalSize(int type) {
        TypeStats data = typeStats.get(type);
        // Returns 0 when the type has no stats.
        return data == null ? 0 : data.totalSize;
    }

    public void clear() {
        // Clears only the store for the current mode.
        if (databaseMode) {
            dbFiles.clear();
            typeStats.clear();
            totalSize = 0;
        } else {
            files.clear();
        }
    }

    public boolean contains(String path) {
        return getFile(path) != null;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public ArrayList<TransferFile> getFiles() {
        ArrayList<TransferFile> listValues;

        if (databaseMode) {

            ArrayList<TransferFile> listOfDb = new ArrayList<TransferFile>();
            for (TransferFile tf : dbFiles.values()) {
                // Zip entries with size 0 are left out of the list but stay in dbFiles and in the
                // stats.
                if (tf.size == 0 && FileTypes.isZipType(tf.fileType)) {
                    continue;
                } else {
                    listOfDb.add(tf);
                }
            }

            listValues = listOfDb;

        } else {
            // Each call builds a new list, so callers may change it without touching the map; the
            // TransferFile objects themselves are shared.
            listValues = new ArrayList<TransferFile>(files.values());
        }

        return listValues;
    }
}
