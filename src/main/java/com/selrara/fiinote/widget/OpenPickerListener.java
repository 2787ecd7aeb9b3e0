/*
 * Click handler that asks EditorIntentHandler to open the gallery for a result on the configure
 * screen.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.editor.EditorIntentHandler;

final class OpenPickerListener implements View.OnClickListener {
   final WidgetConfigure configure;

   OpenPickerListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      // Request code 37 goes with the request, so the screen's result handling must check for the
      // same code.
      EditorIntentHandler.openGalleryForResult(this.configure, 37);
   }
}
