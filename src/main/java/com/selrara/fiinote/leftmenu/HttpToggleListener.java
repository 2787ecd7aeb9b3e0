package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class HttpToggleListener implements View.OnClickListener
{
	final LinkPanel p;
	final FiiNote note;

	HttpToggleListener(LinkPanel p, FiiNote note)
	{
		this.p = p;
		this.note = note;
	}

	public final void onClick(View v)
	{
		// The flag is flipped first. Everything below reads the new state.
		boolean newSelState = !p.httpButton.isSelected();
		p.httpButton.setSelected(newSelState);

		boolean schemeIsUnselected = !newSelState;
		String s = p.urlField.getText().toString();
		int colon = s.indexOf(':');
		if (colon == -1)
		{
			if (!schemeIsUnselected)
				s = LinkPanel.SCHEMES[0] + s;
		}
		else
		{
			if (schemeIsUnselected)
			{
				// Another scheme such as "tel:5" is left untouched on deselect.
				if (s.toLowerCase().startsWith(LinkPanel.SCHEMES[0]) || s.toLowerCase().startsWith("https://"))
				{
					if (s.length() == colon + 3)
						s = "";
					else
						s = s.substring(colon + 3);
				}
			}
			else if (colon == s.length() - 1)
				s = LinkPanel.SCHEMES[0];
			else if (s.charAt(colon + 1) == '/')
			{
				if (colon + 1 == s.length() - 1)
					s = LinkPanel.SCHEMES[0];
				else if (s.charAt(colon + 2) == '/')
				{
					if (colon + 2 == s.length() - 1)
						s = LinkPanel.SCHEMES[0];
					else
						s = LinkPanel.SCHEMES[0] + s.substring(colon + 3);
				}
				else
					s = LinkPanel.SCHEMES[0] + s.substring(colon + 2);
			}
			else
				s = LinkPanel.SCHEMES[0] + s.substring(colon + 1);
		}
		p.urlField.setText(s);

		try
		{
			// Restarts input so the keyboard sees the replaced text. Failures are ignored.
			note.inputMethodManager.restartInput(p.urlField);
		}
		catch (Exception e)
		{
		}

		// Selecting clears the other toggles. Deselecting leaves them unchanged.
		if (newSelState)
		{
			p.mailtoButton.setSelected(false);
			p.telButton.setSelected(false);
			p.fileButton.setSelected(false);
		}
	}
}
