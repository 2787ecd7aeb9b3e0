/*
 * Password prompt built on an AlertDialog whose behaviour depends on the hosting activity.
 * showDialog shows it, then bindButtons replaces the button handlers so that clicks run confirm,
 * cancel or the notice without the dialog closing on its own. In FiiNote, confirm works on the
 * shared AppSettings.currentNote: with isRename it unlocks the note and saves it with encryption
 * off, otherwise it unlocks a locked note and reopens it. In BrowserActivity it passes the text to
 * LoadNoteTask inside a progress dialog.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.R;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.util.FileUtils;

public final class NameInputDialog {
   final Activity activity;
   /**
    * Target folder and tags are read only by LoadNoteTask; NewNoteClickListener passes null for
    * both.
    */
   NoteFolder target;
   String[] tags;
   /**
    * Single-line input that confirm trims before use; the listeners and LoadNoteTask also reach it
    * directly.
    */
   EditText input;
   /**
    * True selects the remove-encryption path in confirm, along with the other title and hint text.
    */
   private boolean isRename;
   AlertDialog dialog;
   /**
    * Line above the input that first shows a hint and later the status text from setStatus.
    */
   private TextView hintView;

   public NameInputDialog(Activity activity, NoteFolder target, String[] tags, boolean isRename) {
      this.activity = activity;
      this.target = target;
      this.tags = tags;
      View vi = ViewInflater.inflate4(this.activity, R.layout.input_dialog);
      this.isRename = isRename;
      hintView = (TextView)vi.findViewById(R.id.tag_transition_group);
      this.hintView.setVisibility(View.VISIBLE);
      if(isRename) {
         this.hintView.setText(R.string.password_label);
      } else {
         this.hintView.setText(R.string.hint_enter_password);
      }

      this.input = (EditText)vi.findViewById(R.id.input_field);
      this.input.setLines(1);
      this.input.setSingleLine();
      this.input.setGravity(Gravity.CENTER_VERTICAL);
      this.input.setInputType(129);
      // The builder's listeners have empty bodies; the real handling is attached in bindButtons
      // after the dialog is shown.
      this.dialog = (new AlertDialog.Builder(activity)).setView(vi).setTitle(isRename?R.string.change_password:R.string.password_label).setNegativeButton(17039360, new DismissIgnoreListener(this)).setPositiveButton(17039370, new IgnoreClickListener(this)).setCancelable(true).setOnCancelListener(new CancelNoOpListener(this)).setNeutralButton(R.string.clear_label, new NeutralNoOpClickListener(this)).create();
      this.input.requestFocus();
   }

   /**
    * Null hides the line; any other value shows the status label, a colon and the value, so "x"
    * displays as "<label>: x".
    */
   final void setStatus(String status) {
      if(status == null) {
         this.hintView.setVisibility(View.GONE);
      } else {
         TextView view = this.hintView;
         String text = this.activity.getString(R.string.status_label) + ": " + status;
         view.setText(text);
         this.hintView.setVisibility(View.VISIBLE);
      }
   }

   // Replaces the default button handlers so the dialog is not closed automatically.
   final void bindButtons() {
      DialogUtils.styleDialogButtons(this.dialog);
      this.dialog.getButton(-1).setOnClickListener(new ConfirmClickListener2(this));
      this.dialog.getButton(-2).setOnClickListener(new CancelNameClickListener(this));
      this.dialog.getButton(-3).setOnClickListener(new ClearNameClickListener(this));
   }

   /**
    * Opens a separate info dialog with the password notice; this dialog stays open underneath.
    */
   public final void showNotice() {
      String warning = this.activity.getString(R.string.password_notice);
      DialogUtils.showInfoDialog(this.activity, R.string.notice_title, warning);
   }

   /**
    * Clears the entered text, sets the wrong-password error and refocuses the field; used after a
    * failed unlock and by LoadNoteTask.
    */
   public final void showEmptyError() {
      EditText errorText = this.input;
      String adjustedError = "";
      errorText.setText(adjustedError);
      this.input.setError(this.activity.getString(R.string.wrong_password));
      this.input.requestFocus();
   }

   /**
    * Buttons can only be bound after show: on API 8 and later this happens through the show
    * listener, on older platforms right after show returns.
    */
   public final void showDialog() {
      if(Build.VERSION.SDK_INT >= 8) {
         this.dialog.setOnShowListener(new BindButtonsOnShowListener(this));
      }

      this.dialog.show();
      if(Build.VERSION.SDK_INT < 8) {
         this.bindButtons();
      }

   }

   /**
    * The dialog is dismissed at the end only when no branch returned early.
    */
   public final void confirm() {
      String entered = this.input.getText().toString().trim();
      // Blank or whitespace-only input keeps the dialog open with an error and changes nothing
      // else.
      if(entered.length() == 0) {
         this.input.requestFocus();
         this.input.setError(this.activity.getString(R.string.wrong_password));
      } else {
         FileUtils.hideKeyboard(this.input);
         if(this.activity instanceof FiiNote) {
            // With no current note, or one that is not encrypted, nothing is done and the dialog
            // simply closes.
            if(AppSettings.currentNote != null) {
               if(AppSettings.currentNote.encrypted) {
                  if(this.isRename) {
                     try {
                        // A note that is already unlocked skips loadEncrypted, so the entered text
                        // is not checked against it.
                        if(AppSettings.currentNote.unlockKey == null) {
                           AppSettings.currentNote.loadEncrypted(entered);
                        }

                        AppSettings.currentNote.cipherSalt = null;
                        AppSettings.currentNote.encrypted = false;
                        AppSettings.currentNote.unlockKey = null;
                        NoteDocument doc = AppSettings.currentNote;
                        NoteDocument doc1 = AppSettings.currentNote;
                        AppSettings.currentNote.body.layoutDirty = true;
                        doc1.dirtyText = true;
                        doc.dirty = true;
                        // If the save fails, the method returns with the dialog open and the
                        // in-memory note already stripped of its encryption fields.
                        if(!AppSettings.currentNote.saveNote(this.activity, false, true, true)) {
                           return;
                        }
                        AppSettings.currentNote = null;
                        ((FiiNote)this.activity).openNote(((FiiNote)this.activity).getCurrentNote(), 0L, -1, null, -1, false, true);
                     } catch (Exception e) {
                        // Any exception from unlocking, saving or reopening keeps the dialog open,
                        // with a status line and the cleared, flagged input.
                        this.setStatus(AppSettings.currentNote.cipherSalt);
                        this.showEmptyError();
                        return;
                     }
                  } else if(AppSettings.currentNote.unlockKey == null) {
                     try {
                        AppSettings.currentNote.loadEncrypted(entered);
                        AppSettings.pendingName = entered;
                        AppSettings.pendingFlag = false;
                        AppSettings.currentNote = null;
                        ((FiiNote)this.activity).openNote(((FiiNote)this.activity).getCurrentNote(), 0L, -1, null, -1, false, true);
                     } catch (Exception e) {
                        this.setStatus(AppSettings.currentNote.cipherSalt);
                        this.showEmptyError();
                        return;
                     }
                  }
               }
            }
         } else if(this.activity instanceof BrowserActivity) {
            (new TaskProgressDialog<>(this.activity, R.string.please_wait_label, -1, new LoadNoteTask(this, entered))).show();
            // This dialog stays open here; LoadNoteTask.onResult dismisses it on success.
            return;
         }

         this.dialog.dismiss();
      }
   }
}
