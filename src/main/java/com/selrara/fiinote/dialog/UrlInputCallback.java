/*
 * Drives the URL input dialog from ImportDialog.showInputDialog through its view-created, confirm,
 * neutral and cancel hooks. Confirm turns the entry into a local path or a URL: an existing
 * non-empty file goes to ImportDialog.openItem, and anything else is fetched by a
 * NotebookImportTask behind a progress dialog. Neutral either inserts the text into the current
 * note as an attachment span or shares the file or text. Cancel in inNote mode still inserts the
 * typed text into the note.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.transfer.AttachmentInfo;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.net.URL;

final class UrlInputCallback implements InputCallbacks
{
	final Context context;
	final String url;
	/**
	 * Holds showInputDialog's isForGeneral; when set, neutral and cancel write into the current
	 * note.
	 */
	final boolean inNote;

	UrlInputCallback(final Context context, final String url, final boolean isForGeneral)
	{
		this.context = context;
		this.url = url;
		inNote = isForGeneral;
	}

	@Override
	public final void onViewCreated(final View view, View view2)
	{
		final EditText editText = (EditText) view.findViewById(R.id.input_field);
		editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
		editText.setHint("HTTP://");
		if (url != null)
		{
			// A prefilled url is passed to AppSettings.rememberUrl and then shown fully selected.
			AppSettings.rememberUrl(url);
			editText.setText(url);
			editText.selectAll();
		}
	}

	@Override
	public final void onConfirm(final View view)
	{
		String url2 = ((EditText) view.findViewById(R.id.input_field)).getText().toString().trim();
		// An empty entry makes confirm do nothing.
		if (url2.length() != 0)
		{
			// A file: URL must map to an existing absolute path; otherwise confirm stops here.
			if(url2.toLowerCase().startsWith("file:"))
			{
				url2 = FileUtils.pathFromFileUrl(url2);
				if(url2.length()==0 || url2.charAt(0)!='/' || !new File(url2).exists())return;
			}
			
			// Absolute paths are tried as files first. An existing file ends the method here and
			// is opened only if non-empty, while a missing path falls through to the URL handling
			// below.
			if(url2.charAt(0)=='/')
			{
				File file = new File(url2);
				if(file.exists())
				{
					if(file.length()!=0)
					{
						AttachmentInfo info = AttachmentInfo.create(url2);
						try
						{
							// Errors from openItem are shown as a toast with the exception text
							// instead of propagating.
							ImportDialog.openItem(context, info, null);
						}
						catch(Exception e)
						{
							Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
						}
					}
					return;
				}
			}
			
			
			
			try
			{
				new URL(url2);
			}
			catch (final Exception e)
			{
				url2 = "http://" + url2;
			}

			final String lower = url2.toLowerCase();
			// The base URL is picked by a case-insensitive substring match on two known hosts,
			// falling back to AppSettings.serverUrl.
			final String baseUrl = lower.indexOf("app-one.example/") != -1 ? "https://www.app-one.example" : (lower.indexOf("app-two.example/") != -1 ? "https://www.app-two.example" : AppSettings.serverUrl);

			// Same cancel wiring as ImportDialog.startSizeCheck, with UrlConfirmFlagListener
			// setting the shared flag.
			final TaskProgressDialog dialog2 = new TaskProgressDialog<Object>(context, R.string.connecting, -1, null);
			final NetworkCondition wifiCondition = new NetworkCondition(context , false);
			DialogUtils.addCancelButton(context, dialog2, new UrlConfirmFlagListener(this, wifiCondition, dialog2));
			dialog2.setTask(new NotebookImportTask(this, url2, wifiCondition, baseUrl));
			dialog2.show();
		}

	}

	@Override
	public final void onNeutral(View view)
	{
		String url2 = ((EditText) view.findViewById(R.id.input_field)) .getText().toString().trim();
		if (url2.length() != 0)
		{
			// In inNote mode, insertion happens only when a FiiNote has a current note; drawing
			// mode is switched off before the attachment span is inserted.
			if (inNote)
			{
				if ((context instanceof FiiNote) && AppSettings.currentNote != null)
				{
					((FiiNote) context).setDrawingMode(false);
					((FiiNote) context).editor.categoryController.insertText((CharSequence) AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(url2), url2, 3, 7), true, false);
				}
			}
			else
			{
				// Outside inNote mode, the same file:, path and URL handling as onConfirm applies,
				// but the result is shared rather than imported.
				if(url2.toLowerCase().startsWith("file:"))
				{
					url2 = FileUtils.pathFromFileUrl(url2);
					if(url2.length()==0 || url2.charAt(0)!='/' || !new File(url2).exists())return;
				}
				
				if(url2.charAt(0)=='/')
				{
					File file = new File(url2);
					if(file.exists())
					{
						if(file.length()!=0)
						{
							EditorIntentHandler.shareFile(context, file);
						}
						return;
					}
				}
				
				
				try
				{
					new URL(url2);
				}
				catch (final Exception e)
				{
					url2 = "http://" + url2;
				}
				EditorIntentHandler.shareText(context, url2);
			}
		}
	}

	@Override
	public final void onCancel(View view)
	{
		// Cancel in inNote mode still inserts any typed text into the current note, as plain text
		// rather than as an attachment span.
		if (inNote && (context instanceof FiiNote))
		{
			final String url3 = ((EditText) view.findViewById(R.id.input_field)) .getText().toString().trim();
			if (url3.length() != 0 && AppSettings.currentNote != null)
			{
				((FiiNote) context).setDrawingMode(false);
				((FiiNote) context).editor.categoryController.insertText(url3, true, true);
			}
		}
	}
}
