/*
 * When run, moves HomeActivity's category pager to page 1, passing false as setCurrentPage's
 * second argument.
 */
package com.selrara.fiinote.browser;

final class SwitchTabRunnable implements Runnable {

    final HomeActivity activity;

    SwitchTabRunnable(HomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.categoryController.pager.setCurrentPage(1, false);
    }
}
