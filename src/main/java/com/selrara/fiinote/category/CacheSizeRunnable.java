/*
 * Runnable that starts a CacheSizeTask tied to this runnable, so the task can reach the fragment
 * through it once the size is known.
 */
package com.selrara.fiinote.category;

/*package*/ final class CacheSizeRunnable implements Runnable {
    @Override
    public final void run() {
        (new CacheSizeTask(this)).execute(new Long[0]);
    }

    /*package*/ CacheSizeRunnable(CategoryFragment fragment) {
        super();
        this.owner = fragment;
    }

    final CategoryFragment owner;
}
