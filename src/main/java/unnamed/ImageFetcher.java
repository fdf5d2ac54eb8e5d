/*
 * Thumbnail loader for list views. loadImage answers from a memory cache shared by name when it
 * can; otherwise it records the path the view waits for, shows the loading image and queues a
 * decode on a two-thread, low-priority pool. Results come back on the main thread, are cached, and
 * are shown only if the view still waits for the same path, so a recycled view never shows a stale
 * image. Pause, early exit and a generation counter let the owner hold, drop or cancel queued
 * work. Without initialize nothing is cached and every call decodes again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads scaled thumbnails of image and video files into ImageViews off the main thread, keeping
 * them in a memory cache. A view shows the loading image until its thumbnail is ready.
 */
public class ImageFetcher {
    /**
     * Shared by all fetchers: at most two decodes run at once, on daemon threads that do not keep
     * the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageFetcher");
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    });
    /**
     * Caches are shared by uniqueName across instances and live as long as the process; access is
     * guarded by the map itself.
     */
    private static final Map<String, LruCache<String, Bitmap>> CACHES = new HashMap<String, LruCache<String, Bitmap>>();

    protected final Context context;
    protected final int imageSize;
    /**
     * Posts results to the main thread, where the callbacks update the pending map and the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The path each view waits for; a result for any other path is not shown.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private final Object pauseLock = new Object();
    private LruCache<String, Bitmap> memoryCache;
    private int loadingImage;
    private boolean pauseWork;
    private volatile boolean exitTasksEarly;
    /**
     * Bumped by stop(): loads queued before it are dropped.
     */
    private volatile int generation;

    public ImageFetcher(Context context, int imageSize) {
        // The application context is kept when available, so the fetcher holds no Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.imageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void initialize(FragmentManager fragmentManager, CacheParams cacheParams) {
        synchronized (CACHES) {
            memoryCache = CACHES.get(cacheParams.uniqueName);
            if (memoryCache == null) {
                // memCacheSize is counted in kilobytes as sizeOf measures them: a 100x100 bitmap
                // at 4 bytes per pixel is 40000 bytes, so 39; tiny bitmaps still count as 1.
                memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
                    }
                };
                CACHES.put(cacheParams.uniqueName, memoryCache);
            }
        }
    }

    /**
     * Shows the thumbnail of the file at data (a path) in the view; call on the main thread.
     */
    public void loadImage(Object data, final ImageView imageView) {
        if (data == null) {
            pending.remove(imageView);
            setLoading(imageView);
            return;
        }
        final String path = String.valueOf(data);
        // The key includes imageSize, so fetchers of different sizes sharing one cache keep
        // separate entries, e.g. "/a.jpg@120".
        final String key = path + "@" + imageSize;
        Bitmap cached = memoryCache != null ? memoryCache.get(key) : null;
        if (cached != null) {
            pending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        // A view already waiting for this path gets no second load.
        if (path.equals(pending.get(imageView))) {
            return;
        }
        pending.put(imageView, path);
        setLoading(imageView);
        // Captured now; a stop() before the task runs changes generation, and the task then drops
        // itself.
        final int startGeneration = generation;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Worker threads block here while paused; an interrupt ends the task without
                // clearing the view's pending entry.
                synchronized (pauseLock) {
                    while (pauseWork && !exitTasksEarly) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                // A dropped task still clears its view's pending entry on the main thread, unless
                // the view has moved on to another path, so a later loadImage of the same path is
                // not ignored.
                if (exitTasksEarly || startGeneration != generation) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(pending.get(imageView))) {
                                pending.remove(imageView);
                            }
                        }
                    });
                    return;
                }
                final Bitmap bitmap = processBitmap(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is cached even when the view has moved on, so the next
                        // request for the path is a hit.
                        if (bitmap != null && memoryCache != null) {
                            memoryCache.put(key, bitmap);
                        }
                        if (path.equals(pending.get(imageView))) {
                            pending.remove(imageView);
                            // A failed decode leaves the loading image in place.
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    private void setLoading(ImageView imageView) {
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * While true, queued loads wait (for example during a fling).
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseLock) {
            // Resuming wakes every waiting task; pausing only holds tasks that have not yet passed
            // the wait.
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * While true, queued loads are dropped instead of decoded (for example while paused).
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Unpausing makes waiting tasks wake and see the flag instead of staying blocked.
        setPauseWork(false);
    }

    /**
     * Drops every load queued so far; views keep the loading image.
     */
    public void stop() {
        // Tasks compare generations only when they reach the decode step; a task already decoding
        // still delivers, but with pending cleared its bitmap is cached and not shown.
        generation++;
        pending.clear();
    }

    /**
     * Stops and empties the memory cache.
     */
    public void release() {
        stop();
        if (memoryCache != null) {
            // Evicting empties the shared cache for every fetcher using the same uniqueName; the
            // cache itself stays registered.
            memoryCache.evictAll();
        }
    }

    /**
     * Decodes a thumbnail of at most imageSize pixels per side, or null when the file cannot be
     * read as an image or video.
     */
    protected Bitmap processBitmap(String path) {
        try {
            // Files StorageUtil reports as type 1 take the video path: a mini frame is grabbed,
            // then cropped and scaled to an imageSize square, recycling the frame.
            if (StorageUtil.getFileType(path) == 1) {
                Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, imageSize, imageSize,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            // Doubles the sample size while both sides would still be at least imageSize:
            // 4000x3000 with imageSize 200 gives 8, decoding to 500x375, since 16 would leave 187
            // rows.
            while (options.outWidth / (sampleSize * 2) >= imageSize && options.outHeight / (sampleSize * 2) >= imageSize) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
