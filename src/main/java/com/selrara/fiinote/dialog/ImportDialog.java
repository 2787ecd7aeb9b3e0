/*
 * Builds and shows the attachment dialog and holds the static helpers that the listeners and task
 * callbacks in this package call back into. With a null url it shows a title field filled from the
 * current note, plus OK and upload buttons; with a url it shows that url and its QR code, plus
 * buttons handled by ShareTextClickListener and DeleteNoteClickListener. Account usage is read
 * under the account lock and rendered by formatProgress, which SizeCheckCallback also uses.
 * checkNetworkAndDownload leads to startDownload, and its ImportTaskCallback ends by opening a new
 * ImportDialog, either empty or holding the returned url. openItem routes a picked attachment by
 * its kind to note insertion, import or the ShareIn viewer.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.h.c.legacyimport.ShareFileImporter;
import com.selrara.fiinote.transfer.AttachmentInfo;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.QrCodeGenerator;
import com.google.zxing.WriterException;
import com.wallet.univer.R;

import java.io.File;
import java.net.URL;

public final class ImportDialog
{
	/**
	 * Built once in the constructor; show() and styleButtons act on it.
	 */
	AlertDialog dialog;
	/**
	 * Host activity; the static helpers use it for context, messages and settings.
	 */
	FiiNote activity;
	
	/**
	 * A null url gives the entry form; any other url gives a dialog that presents that url.
	 */
	public ImportDialog(FiiNote noteActivity, final String url)
	{
		activity=noteActivity;
		
		
		final View view = ViewInflater.inflate(noteActivity, R.layout.input_dialog3);
		final TextView textView = (TextView)view.findViewById(R.id.title);
		final TextView tv1 = (TextView)view.findViewById(R.id.w);
		final TextView tv2 = (TextView)view.findViewById(R.id.h);
		
		// URL mode hides the centre view and shows the url text in its place.
		if(url!=null)
		{
			view.findViewById(R.id.center).setVisibility(View.GONE);
			tv1.setVisibility(View.VISIBLE);
			tv1.setText(url);
			
			final ImageView imageView =(ImageView) view.findViewById(R.id.clip_horizontal);
			
			// A WriterException is swallowed so the dialog still opens with the text only; a null
			// bitmap leaves the image hidden.
			try{
				final Bitmap bitmap = QrCodeGenerator.generate(url);
				if(bitmap!=null)
				{
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}
			}catch(WriterException error){}
			
		}
		else if(AppSettings.currentNote!=null) if(AppSettings.currentNote.title==null) textView.setHint(AppSettings.currentNote.getTitle());else textView.setText(AppSettings.currentNote.title);
		
		final Account account = Account.getInstance();
		final String user;
		final int quota;
		final int used;
		// The name, quota and usage are read together under account.lock, the same lock
		// SizeCheckCallback uses for its read.
		synchronized (account.lock)
		{
			user=account.userName;
			quota=account.quota;
			used=account.used;
		}
		// A zero quota is shown as 51200 (50*1024), which also keeps formatProgress from dividing
		// by zero.
		tv2.setText(formatProgress(noteActivity,used , quota==0?50*1024:quota));

		
		// Because the dialog is not cancelable, it closes only through its buttons. Cancel hides
		// the keyboard in entry mode and resets the QR generator.
		AlertDialog.Builder builder=new AlertDialog.Builder(noteActivity).setTitle(R.string.attachments) .setView(view) .setCancelable(false) .setNegativeButton(android.R.string.cancel , new ImportNegativeListener(this, url, textView)); 
		if (url == null){builder.setPositiveButton(android.R.string.ok, new TitleEntryClickListener(this, textView, noteActivity, user)) .setNeutralButton(R.string.upload, new ShareOptionsClickListener(this, textView, noteActivity, user));}
		else{builder.setPositiveButton(noteActivity.getString(R.string.note)+"...", new ShareTextClickListener(this, url, noteActivity)) .setNeutralButton(android.R.string.copyUrl, new DeleteNoteClickListener(this, noteActivity, url));}
		dialog=builder.create();
		// In entry mode the soft keyboard is forced open for the title field.
		if(url == null)dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}


	/**
	 * Reads the clipboard text and filters it through validateCandidate. Any Throwable, such as a
	 * failed service cast, yields null.
	 */
	public static String getClipboardCandidate(Context context , boolean httpOnly)
	{
		try
		{
			CharSequence text = ((ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
			return validateCandidate(text, httpOnly);
		}
		catch(Throwable e)
		{
		}
		return null;
	}
	
	public static String validateCandidate(CharSequence text, boolean httpOnly)
	{
		if(text==null)return null;
		try
		{
			String last = text.toString().trim();
			if(last.length()==0)return null;
			// Spaces, tabs, newlines or the object-replacement character U+FFFC mean the text is
			// more than one link.
			if(last.indexOf(' ')!=-1 || last.indexOf('\t')!=-1 || last.indexOf('\n')!=-1|| last.indexOf('\uFFFC')!=-1)return null;
			if(httpOnly)
			{
				// The check ignores case and also admits https.
				if(!last.toLowerCase().startsWith("http"))return null;
			}

			// With httpOnly set, a path never reaches here, because it starts with '/' and not
			// with "http".
			if(last.charAt(0)=='/' && new File(last).exists())return last;
			
			// throws if the text is not a valid URL
			new URL(last);
			return last;
		}
		catch(Exception e)
		{
		}
		return null;
	}


	/**
	 * Dispatches on info.kind; only kinds 1, 2, 5, 6, 7, 8 and 9 do anything. For kinds 1, 5 and
	 * 7, only FiiNote or BrowserActivity contexts act. defaultKey is used only by kind 8.
	 */
	public static void openItem(final Context context, final AttachmentInfo info, final String defaultKey)
	{
		if(info.kind==1)
		{
			if(context instanceof FiiNote)
			{
				// In the editor, a two-item list offers the add-item and insert-at-cursor choices
				// labelled with *.txt, and NoteActionClickListener handles the pick.
				AlertDialog dialog = FileUtils.createDialogBuilder(context).setTitle(R.string.attachments).setSingleChoiceItems(new String[]{context.getString(R.string.add_item_format).replace("%s", "*.txt"), context.getString(R.string.insert_cursor).replace("%s", "*.txt")}, -1, new NoteActionClickListener(context, info)).setCancelable(true).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
			else if(context instanceof BrowserActivity)
			{
				ShareFileImporter.importSharedFile(context, info.fileName, NoteStorage.getNotesStore(), info.mimeType);
			}
		}
		else if (info.kind == 7)
		{
			if(context instanceof FiiNote)
			{
				// Insertion needs an open note; when there is none, the pick is ignored.
				if(AppSettings.currentNote!=null)
				{
					File file = FileUtils.toFile(info.fileName);
					((FiiNote)context).editor.categoryController.insertAttachment(file, file.getName(),false, false);
				}
			}
			else if(context instanceof BrowserActivity)
			{
				openWithViewer(context, info.fileName);
			}
		}
		else if(info.kind==6 || info.kind==9)
		{
			openWithViewer(context, info.fileName);
		}
		else if (info.kind == 5)
		{
			if(context instanceof FiiNote)
			{
				AlertDialog dialog = FileUtils.createDialogBuilder(context).setTitle(R.string.attachments).setSingleChoiceItems(new String[]{context.getString(R.string.add_item_format).replace("%s", "*.jpg"), context.getString(R.string.insert_cursor).replace("%s", "*.jpg")}, -1, new NoteOpenClickListener(context, info)).setCancelable(true).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
			else if(context instanceof BrowserActivity)
			{
				// In the browser, a kind-5 file goes straight to EditorIntentHandler.startFileTask
				// together with its EXIF rotation.
				EditorIntentHandler.startFileTask((BrowserActivity) context, FileUtils.toFile(info.fileName), -1, FileUtils.getExifRotation(info.fileName), 62, null, null, false, false);
			}
		}
		else if (info.kind == 8)
		{
			new WebDialog(context, defaultKey).show();
		}
		else if(info.kind == 2)
		{
			// A non-null format gets OK (ImportReplaceClickListener), append or cancel buttons.
			// Without one, a message with a single OK goes to ImportDeleteClickListener.
			if(info.format!=null)
			{
				FileUtils.createDialogBuilder(context).setPositiveButton(android.R.string.ok, new ImportReplaceClickListener(info, context)).setNeutralButton(R.string.append, new ImportConfirmClickListener(info, context)).setNegativeButton(android.R.string.cancel, new DialogCancelClickListener()).setCancelable(false).setTitle(R.string.notebook).setMessage(R.string.share_add_hint).show();
				
			}
			else
			{
				FileUtils.createDialogBuilder(context).setTitle(R.string.notebook).setMessage(R.string.password_required_hint).setCancelable(false).setNegativeButton(android.R.string.ok, new ImportDeleteClickListener(context, info)).show();
			}
		}
	}

	/**
	 * Sends the link to the matching activity type; any other context ignores it.
	 */
	static void openLink(Context context, String link)
	{
		if(context instanceof FiiNote)
		{
			((FiiNote)context).loadPage(link, true, true, false);
		}
		else if(context instanceof BrowserActivity)
		{
			((BrowserActivity)context).openNoteLink(link);
		}
	}
	
	/**
	 * When no attachment is given, a validated clipboard link or path is offered instead, and that
	 * may still be null. isForGeneral switches the title, both button labels and the TXT extra;
	 * the preview button appears only when allowPreview is set and an attachment exists.
	 */
	public static void showInputDialog(final Context context, String attachment, final boolean allowPreview, final boolean isForGeneral, boolean allowBlank)
	{
		if(attachment==null)
		{
			attachment = getClipboardCandidate(context , false);
		}
		
		new InputDialog2(context, isForGeneral?context.getString(android.R.string.paste):context.getString(R.string.attachments)+"("+context.getString(R.string.url)+")", 0, 1, isForGeneral?context.getString(R.string.url):(allowPreview&&attachment!=null) ? context.getString(R.string.preview): null, context.getString(isForGeneral?R.string.download:android.R.string.ok), isForGeneral?"TXT":null, isForGeneral, new UrlInputCallback(context, attachment, isForGeneral), allowBlank).show();
	}

	/**
	 * Checks connectivity under the wifiOnly setting. If there is none, it shows a yes/no prompt
	 * handled by DialogDismissClickListener, DialogCancelClickListener3 and RetryOnCancelListener;
	 * otherwise the download starts at once.
	 */
	static void checkNetworkAndDownload(ImportDialog importDialog)
	{
		if(!FileUtils.isNetworkAvailable((ConnectivityManager)importDialog.activity.getSystemService(Context.CONNECTIVITY_SERVICE), AppSettings.get(importDialog.activity).wifiOnly))
		{
			FileUtils.createDialogBuilder((Context)importDialog.activity).setOnCancelListener(new RetryOnCancelListener(importDialog)).setPositiveButton(R.string.button_yes, new DialogDismissClickListener(importDialog)).setNegativeButton(R.string.button_no, new DialogCancelClickListener3(importDialog)).setCancelable(true).setTitle(R.string.notebook).setMessage(R.string.button_not_now).show();
		}
		else
		{
			importDialog.startDownload(AppSettings.get(importDialog.activity).wifiOnly);
		}
	}

	/**
	 * The same NetworkCondition goes to the cancel button and to SizeCheckCallback, so a cancel
	 * press is seen in onResult.
	 */
	static void startSizeCheck(ImportDialog importDialog, long size)
	{
		final TaskProgressDialog dialog = new TaskProgressDialog<Object>(importDialog.activity, R.string.connecting, -1, null);
		final NetworkCondition wifiCondition = new NetworkCondition(importDialog.activity, false);
		DialogUtils.addCancelButton(importDialog.activity, dialog, new DownloadCancelFlagListener(importDialog, wifiCondition, dialog));
		dialog.setTask(new SizeCheckCallback(importDialog, size, wifiCondition));
		dialog.show();
	}
	
	/**
	 * Every call creates a new progress dialog, NetworkCondition and ImportTaskCallback, so a
	 * retry from ImportRetryListener starts with no leftover cancel flag. online is passed to both
	 * the condition and the callback, which hands it back on retry.
	 */
	final void startDownload(boolean online)
	{
			final TaskProgressDialog dialog = new TaskProgressDialog<Object>(activity, R.string.connecting, 100, null);
			final NetworkCondition wifiCondition = new NetworkCondition(activity, online);
			DialogUtils.addCancelButton(activity, dialog, new CancelFlagListener(this, wifiCondition, dialog));
			dialog.setTask(new ImportTaskCallback(this, dialog, wifiCondition, online));
			dialog.show();
		
		
	}

	/**
	 * Returns true only for a user for whom isExpired returns false. With no user, it shows a
	 * sign-in message naming AppSettings.serviceName and opens the account panel; an expired
	 * account gets the login dialog instead.
	 */
	static boolean checkAccount(ImportDialog importDialog, String user)
	{
		boolean loggedIn = false;
		if(user==null)
		{
			importDialog.activity.showMessage((CharSequence)importDialog.activity.getString(R.string.sign_in_to_service).replace("%s", AppSettings.serviceName), 1);
			importDialog.activity.dataCache.showPanel(R.layout.account_panel, true, true, null);
			new LeftMenuPanel3(importDialog.activity, false);
		}
		// 2592000000 ms = 30 days
		else if(Account.getInstance().isExpired(2592000000L))
		{
			LoginDialog.showDialog(importDialog.activity, 1);
		}
		else
		{
			loggedIn = true;
		}
		return loggedIn;
	}
	
	/**
	 * Fills %1 with the used percentage and %2 with quota/1024, both by integer division, and any
	 * non-zero use under 1% shows "< 1". For example, used 10 with quota 51200 gives 1000 < 51200,
	 * so "< 1" and "50"; used 25600 gives 2560000/51200 = "50". quota must be non-zero, which both
	 * callers ensure by substituting 50*1024.
	 */
	static final String formatProgress(final Context context, final int used, final int quota)
	{
		return context.getString(R.string.account_status).replace("%1", used > 0 && used * 100 < quota ? "< 1" : "" + (used * 100 / quota)).replace("%2", "" + (quota / 1024));
	}
	
	/**
	 * Opens the file in the ShareIn activity through a content URI with read permission granted;
	 * any exception is dropped silently.
	 */
	private static void openWithViewer(final Context context, final String fileName)
	{
		try
		{
			File file = FileUtils.toFile(fileName);
			Intent intent = new Intent(context, ShareIn.class);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(FileUtils.getUriForFile(context, file));
			context.startActivity(intent);
			
		}
		catch(Exception e){}
	}

	/**
	 * Static hook so helper classes in this package can style this dialog's buttons.
	 */
	static void styleButtons(ImportDialog importDialog)
	{
		DialogUtils.styleDialogButtons(importDialog.dialog);
	}
	
	public final void show()
	{
		// OnShowListener exists only from API 8, so on those versions styling waits until the
		// buttons exist; older versions style right after show() instead.
		if(Build.VERSION.SDK_INT >=8) dialog.setOnShowListener(new DialogShowListener2(this));
		dialog.show();
		if (Build.VERSION.SDK_INT < 8)DialogUtils.styleDialogButtons(dialog);
	}

	
}
