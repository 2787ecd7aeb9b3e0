/*
 * A tap stores the empty string as the widget's page, which WidgetSettings reads as the bookmarked
 * page, and then pushes the change out at once through applySettings.
 */
package com.selrara.fiinote.widget;

import android.view.View;

/**
 * The widget shows the bookmarked page.
 */
final class BookmarkPageClickListener implements View.OnClickListener {
   final WidgetConfigure configure;

   BookmarkPageClickListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      this.configure.settings.note = "";
      this.configure.applySettings();
   }
}
