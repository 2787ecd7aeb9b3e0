/*
 * Renders each selected note through NoteExporter.appendNote, then shares what was collected.
 * execute resolves the paths, optionally sorts the found entries and appends each loadable,
 * unencrypted note while advancing the progress dialog. onResult adds the attachments from the
 * exporter's files set and starts one send intent, typed by file count or aimed at a mode-specific
 * target. All output state lives in the shared NoteExporter.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.Arrays;

final class SendCallback implements Task {
  final NoteExporter owner;
  final String[] paths;
  final NoteFolder noteList;
  final TaskProgressDialog progressDialog;
  final boolean sortNotes;
  final Activity activity;
  
  /**
   * includeText holds the constructor's asHtml, and asHtml its fromNotelist; execute passes them
   * as appendNote's asHtml and fromEditor.
   */
  final boolean includeText;
  final boolean asHtml;
  final boolean fromEditor;
  /**
   * Minimum image width, passed last to appendNote.
   */
  final int forceSend;
  final int outWidth;
  final int outHeight;
  final int mode;
  
  SendCallback(NoteExporter owner, String[] paths, NoteFolder noteList,
      TaskProgressDialog pd, boolean sortNotes, Activity activity,
      boolean fromEditor, boolean asHtml, boolean fromNotelist,
      int outWidth, int outHeight, int forceSend, int mode) {
    this.owner = owner;
    this.paths = paths;
    this.noteList = noteList;
    this.progressDialog = pd;
    this.sortNotes = sortNotes;
    this.activity = activity;
    
    this.includeText = asHtml;
    this.asHtml = fromNotelist;
    this.fromEditor = fromEditor;
    this.forceSend = forceSend;
    this.outWidth = outWidth;
    this.outHeight = outHeight;
    this.mode = mode;
  }

  @Override
  public final Object execute() {
    
    // Found entries are packed at the front and noteCount marks their end, so the sort and the
    // loop never reach the null tail.
    NoteEntry[] notes = new NoteEntry[paths.length];
    
    int noteCount = 0;
    for (String t : paths) {

      NoteEntry target = null;
      
      if (noteList == null)
        target = NoteStorage.findNote(t, null, false);
      else
        target = noteList.findEntry(t);
      
      if (target == null) {
        // Each path advances the bar exactly once, here if missing or in the loop if found, so the
        // total reaches paths.length.
        if (paths.length > 1) {
          progressDialog.incrementProgressBy(1);
        }
      } else {
        notes[noteCount++] = target;
      }
    }
    
    if (sortNotes)
      Arrays.sort(notes, 0, noteCount, NoteEntry.comparator);

    for (int k = 0; k < noteCount; ++k) {

      if (paths.length > 1) {
        progressDialog.incrementProgressBy(1);
      }
      
      NoteEntry target = notes[k];
      
      NoteDocument note = NoteDocument.loadFromInfo(target, -1, false, false);
      // Skipped notes were already counted above.
      if (note == null || note.encrypted)
        continue;
      
      if (note != null && note.text != null) {
        SpanUtils.normalize((SpannableStringBuilder) note.text);
        if (note.text.length() == 0)
          note.text = null;
      }
      
      // Stops at the first bitmap failure. Files already written stay in the lists, and onResult
      // reports failure.
      if(!owner.appendNote(activity, note, target, 
          paths.length == 1, fromEditor, includeText, asHtml, outWidth, outHeight, forceSend))
        return false;
    }
    return true;
  }

  @Override
  public final void onResult(Object result) {

    Boolean success = (Boolean) result;
    // A false or missing result only shows a toast.
    if (success == null || !success) {
      Toast.makeText(activity, R.string.toast_attach_failed, Toast.LENGTH_LONG).show();
      return;
    }

    // Attachments follow the rendered and HTML files in both lists.
    for (String k : owner.files) {
      owner.fileUris.add(FileUtils.getUriForFile(activity, new File(k)));
      owner.filePaths.add(k);
    }

    // With no text and no file there is nothing to send.
    if (owner.richText == null && owner.fileUris.isEmpty()) {
      Toast.makeText(activity, R.string.toast_nothing_attached, Toast.LENGTH_LONG).show();

      return;
    }

    // Mode 5 shares only when exactly one file exists; otherwise it returns silently.
    if(mode == 5) {
      if(owner.fileUris.size() == 1) {
        Intent intent = FileUtils.createShareIntent(activity, activity.getString(R.string.send2), owner.fileUris.get(0));
        if(intent != null) {
          try {
            activity.startActivity(intent);
          }
          catch (Exception x) {
            Toast.makeText(activity, R.string.toast_failed_to_send_invalid_recipient, Toast.LENGTH_LONG).show();
          }
        }
      }
      return;
    }


    // Several files need ACTION_SEND_MULTIPLE; one file or text alone uses ACTION_SEND.
    Intent emailIntent = new Intent(owner.fileUris.size() > 1
        ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

    emailIntent.putExtra("FiiNote", true);

    // Lets the receiving app read the content URIs.
    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, owner.titles.toString());
    

    if (owner.fileUris.size() > 1) {
      emailIntent.putExtra(Intent.EXTRA_STREAM, owner.fileUris);
      emailIntent.setType("application/octet-stream");
    } else if (owner.fileUris.isEmpty()) {
      emailIntent.setType("text/plain");
    } else {
      // A single file is typed as JPEG only if an image was rendered; otherwise it goes as generic
      // binary.
      if(owner.hasAttachment) {
        emailIntent.setType("image/jpeg");
      }
      else {
        emailIntent.setType("application/octet-stream");
      }
      emailIntent.putExtra(Intent.EXTRA_STREAM, owner.fileUris.get(0));
    }
    
    if(owner.richText != null) {
      emailIntent.putExtra(Intent.EXTRA_TEXT, owner.richText.toString());
    }
    
    // Mode 4 shares directly to Facebook Messenger
    if(mode == 4) {
      emailIntent.setPackage("com.facebook.orca");
      emailIntent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
      emailIntent.putExtra("com.facebook.orca.extra.APPLICATION_ID", activity.getString(R.string.facebook_app_id));
      try {
        // The result returns to the activity under request code 61.
        activity.startActivityForResult(emailIntent, 61);
      }
      catch (Exception x) {
        Toast.makeText(activity, R.string.toast_failed_to_send_invalid_recipient, Toast.LENGTH_LONG).show();
      }
      return;
    }
    else if(mode == 6) {
      emailIntent.setPackage("com.sina.weibo");
    }
    else if(mode == 7) {
      emailIntent.setPackage("com.tencent.mobileqq");
    }
    else if(mode == 8) {
      emailIntent.setPackage("com.tencent.WBlog");
    }
    else {
      // Modes 6 to 8 address a fixed app package directly; every other mode reaches here and goes
      // through a chooser.
      emailIntent = Intent.createChooser(emailIntent, activity.getString(R.string.send2));
    }

    try {
      // Any start failure, such as no matching activity, shows the same toast.
      activity.startActivity(emailIntent);
    } catch (Exception x) {
      Toast.makeText(activity, R.string.toast_failed_to_send_invalid_recipient, Toast.LENGTH_LONG).show();
    }
  }
}
