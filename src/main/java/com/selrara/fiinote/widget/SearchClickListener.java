package com.selrara.fiinote.widget;

import android.view.View;

/**
 * The second button of the delete-page screen: closes it and deletes nothing.
 */
final class SearchClickListener implements View.OnClickListener {
   final DelPage page;

   SearchClickListener(DelPage page) {
      this.page = page;
   }

   @Override
   public final void onClick(View view) {
      this.page.finish();
   }
}
