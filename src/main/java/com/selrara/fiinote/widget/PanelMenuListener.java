package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewCallback;

/**
 * Runs when the background panel opened by ShowMenuListener closes: applies the choice made in it.
 */
final class PanelMenuListener implements ViewCallback {
   final ShowMenuListener listener;

   PanelMenuListener(ShowMenuListener listener) {
      this.listener = listener;
   }

   @Override
   public final boolean onAction(View view, boolean checked) {
      this.listener.configure.applySettings();
      return true;
   }
}
