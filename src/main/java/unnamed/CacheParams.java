/*
 * Carries cache settings from the caller to the fetcher that builds the cache. The default memory
 * size, 5 * 1024, is 5 MB expressed in kilobytes.
 */
package unnamed;

import android.content.Context;

/**
 * Settings of a thumbnail cache: fetchers that use the same name share one memory cache.
 */
public class CacheParams {
    final String uniqueName;
    /**
     * Memory cache size in kilobytes.
     */
    int memCacheSize = 5 * 1024;

    public CacheParams(Context context, String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /**
     * Sizes the memory cache as a share (0.01 to 0.8) of the app's maximum heap.
     */
    public void setMemoryCachePercent(float percent) {
        if (percent < 0.01f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemoryCachePercent - percent must be between 0.01 and 0.8 (inclusive)");
        }
        // Example: 0.25 with a 64 MB heap gives 0.25 × 67,108,864 / 1024 = 16,384 KB.
        memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }
}
