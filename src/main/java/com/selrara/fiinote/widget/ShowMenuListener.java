/*
 * Click handler that checks the image radio alone and opens a WidgetPanel built with a
 * PanelMenuListener wrapping this listener.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.leftmenu.WidgetPanel;

final class ShowMenuListener implements View.OnClickListener {
   final WidgetConfigure configure;

   ShowMenuListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      this.configure.defaultRadio.setChecked(false);
      this.configure.colorRadio.setChecked(false);
      this.configure.imageRadio.setChecked(true);
      // Unlike EnableOptionsMenuListener, this handler leaves the invert and transparency controls
      // as they are.
      View panelView = WidgetConfigure.createPanelView(this.configure, new PanelMenuListener(this));
      new WidgetPanel(this.configure, panelView);
   }
}
