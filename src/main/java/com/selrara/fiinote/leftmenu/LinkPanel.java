/*
 * Sets up the note editor's link panel: it fills the URL field, selects the scheme button that
 * matches the link, and wires each scheme button and its clear view to one shared toggle listener.
 * It also binds the Insert, Apply and search buttons and an optional tag callback. The listeners
 * reach back into this object's package-private views. Insert, Apply and dismiss set the shared
 * handled flag, so the tag callback applies an edit only when none of them ran.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class LinkPanel
{
	final EditText				urlField;
	final FiiNote				note;
	final View					httpButton;
	final View					mailtoButton;
	final View					telButton;
	final View					fileButton;
	private final View			httpClear;
	private final View			mailtoClear;
	private final View			telClear;
	private final View			fileClear;
	final AttachmentSpan2		info;
	static final String[]		SCHEMES = { "http://", "mailto:", "tel:", "file://" };
	boolean						handled;

	public LinkPanel(FiiNote note, View tagView, String linkUri, FiiSpannableStringBuilder builder, AttachmentSpan2 info, boolean modifyAttach, int selStart, int selEnd)
	{
		this.note = note;
		this.info = info;

		urlField = (EditText)note.findViewById(R.id.gotoURL);
		String s = stripScheme(linkUri);
		if (s == null)
		{
			linkUri = "https://" + AppSettings.serverHost;
			s = stripScheme(linkUri);
		}
		urlField.setText(linkUri);
		httpButton = note.findViewById(R.id.http);
		httpClear = note.findViewById(R.id.http_clear);
		mailtoButton = note.findViewById(R.id.mailto);
		mailtoClear = note.findViewById(R.id.mailto_clear);
		telButton = note.findViewById(R.id.tel);
		telClear = note.findViewById(R.id.tel_clear);
		fileButton = note.findViewById(R.id.file);
		fileClear = note.findViewById(R.id.file_clear);

		// An existing attachment is shown read-only, with every scheme button and clear view
		// hidden.
		if (modifyAttach && info != null && info.type == 4)
		{
			urlField.setEnabled(false);
			FileUtils.setVisible(httpButton, false);
			FileUtils.setVisible(httpClear, false);
			FileUtils.setVisible(mailtoButton, false);
			FileUtils.setVisible(mailtoClear, false);
			FileUtils.setVisible(telButton, false);
			FileUtils.setVisible(telClear, false);
			FileUtils.setVisible(fileButton, false);
			FileUtils.setVisible(fileClear, false);
		}
		else
		{
			// Selects just the part after the scheme, e.g. mailto:bob selects 7..10, so typing
			// replaces the address.
			urlField.setSelection(linkUri.length() - s.length(), linkUri.length());
			urlField.requestFocus();
			// Posted so the keyboard request runs on a later turn of the UI thread's queue, after
			// focus has been requested.
			urlField.post(new ShowKeyboardRunnable(this, note));
		}
		String uri = linkUri.toLowerCase();
		// At most one button starts selected, tested in this order.
		if (uri.startsWith(SCHEMES[0]) || uri.startsWith("https://"))
			httpButton.setSelected(true);
		else if (uri.startsWith(SCHEMES[1]))
			mailtoButton.setSelected(true);
		else if (uri.startsWith(SCHEMES[2]))
			telButton.setSelected(true);
		else if (uri.startsWith(SCHEMES[3]))
			fileButton.setSelected(true);

		View.OnClickListener processor = new HttpToggleListener(this, note);
		httpButton.setOnClickListener(processor);
		// The clear view shares the toggle, so tapping it flips the same button.
		httpClear.setOnClickListener(processor);

		processor = new MailtoToggleListener(this, note);
		mailtoButton.setOnClickListener(processor);
		mailtoClear.setOnClickListener(processor);

		processor = new TelToggleListener(this, note);
		telButton.setOnClickListener(processor);
		telClear.setOnClickListener(processor);

		processor = new FileToggleListener(this, note);
		fileButton.setOnClickListener(processor);
		fileClear.setOnClickListener(processor);

		if (modifyAttach)
		{
			Button applyButton = (Button)note.findViewById(R.id.done);
			applyButton.setVisibility(View.VISIBLE);
			applyButton.setOnClickListener(new ApplyLinkListener(this, note, info));
		}
		Button insertBtn = (Button)note.findViewById(R.id.insert_link_button);
		insertBtn.setOnClickListener(new InsertLinkListener(this, note, modifyAttach, selStart, selEnd, builder));

		note.findViewById(R.id.search_button).setOnClickListener(new DismissPanelListener(this, note));
		// The callback stored as tagView's tag applies the edit if nothing has set handled first.
		if (tagView != null)
			tagView.setTag(new ViewTagCallback(this, modifyAttach));
	}

	// Returns the part after the scheme, the same instance when there is no scheme,
	// or null when nothing usable follows the scheme.
	static String stripScheme(String s)
	{
		String pure = null;
		int p = s.indexOf(':');
		if (p == -1)
			return s;
		if (p == s.length() - 1)
			return null;
		if (s.charAt(p + 1) == '/')
		{
			if (p + 2 < s.length() - 1 && s.charAt(p + 2) == '/')
				pure = s.substring(p + 3);
			else
				pure = null;
		}
		else
			pure = s.substring(p + 1);
		return pure;
	}
}
