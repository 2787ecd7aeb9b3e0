/*
 * Click handler that opens the first line of a stored text in the editor through
 * EditorIntentHandler.openText.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNoteBase;

final class FirstLineClickListener implements View.OnClickListener {
   final QrCodeDialog owner;
   final String firstLine;
   final FiiNoteBase note;

   FirstLineClickListener(QrCodeDialog owner, String firstLine, FiiNoteBase note) {
      this.owner = owner;
      this.firstLine = firstLine;
      this.note = note;
   }

   public final void onClick(View view) {
      int lineEnd = this.firstLine.indexOf('\n');
      // Text with a newline is cut there and trimmed, so "  abc  \ndef" gives "abc"; text without
      // a newline is passed whole and untrimmed.
      String firstLineText = lineEnd == -1?this.firstLine:this.firstLine.substring(0,lineEnd).trim();
      EditorIntentHandler.openText(this.note, firstLineText);
   }
}
