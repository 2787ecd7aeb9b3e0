package com.selrara.fiinote.category;

/**
 * Loads the storage size and quota shown in the category panel, like CacheSizeRunnable does for
 * the cache size.
 */
/*package*/ final class CacheScreen implements Runnable {
    /**
     * An AsyncTask can run only once, so each run creates a new QuotaLoadTask.
     */
    @Override
    public final void run() {
        (new QuotaLoadTask(this)).execute(new Object[0]);
    }

    /*package*/ CacheScreen(CategoryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    final CategoryFragment fragment;
}
