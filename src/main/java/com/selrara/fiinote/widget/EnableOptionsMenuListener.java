/*
 * Click handler for the image option: it enables the invert and transparency controls, unchecks
 * the default and color radios and opens a WidgetPanel.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.leftmenu.WidgetPanel;

final class EnableOptionsMenuListener implements View.OnClickListener {
   final WidgetConfigure configure;

   EnableOptionsMenuListener(WidgetConfigure configure) {
      this.configure = configure;
   }

   @Override
   public final void onClick(View view) {
      FileUtils.setViewEnabled(this.configure.invertToggle, true);
      FileUtils.setViewEnabled(this.configure.invertRow, true);
      FileUtils.setViewEnabled(this.configure.transparentToggle, true);
      FileUtils.setViewEnabled(this.configure.transparentRow, true);
      this.configure.defaultRadio.setChecked(false);
      this.configure.colorRadio.setChecked(false);
      // A PanelEnableListener wrapping this listener is given to createPanelView. This handler
      // neither checks the image radio nor applies settings, unlike the color and default
      // handlers.
      View panelView = WidgetConfigure.createPanelView(this.configure, new PanelEnableListener(this));
      new WidgetPanel(this.configure, panelView);
   }
}
