/*
 * On click, opens the owner's color toolbar for the style of one drawn element, through the static
 * SelectionHandler.showColorToolbar helper.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;

final class EntryClickListener implements View.OnClickListener {
   final DrawElement item;
   final SelectionHandler owner;

   EntryClickListener(SelectionHandler owner, DrawElement item) {
      this.owner = owner;
      this.item = item;
   }

   public final void onClick(View view) {
      // The element must be a CurveShape; any other DrawElement type makes this cast throw on
      // click.
      SelectionHandler.showColorToolbar(this.owner, ((CurveShape)this.item).extraStyle);
   }
}
