/*
 * Click handler that makes the color radio the only checked source and opens the color picker,
 * seeded with the current background color.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class SelectSourceListener implements View.OnClickListener {
   final WidgetConfigure configure;

   SelectSourceListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      this.configure.defaultRadio.setChecked(false);
      this.configure.imageRadio.setChecked(false);
      this.configure.colorRadio.setChecked(true);
      // SelectionConfirmListener keeps this listener and reaches the configure screen through it
      // when the color is confirmed.
      this.configure.showColorPicker(this.configure.bgColor, new SelectionConfirmListener(this));
   }
}
