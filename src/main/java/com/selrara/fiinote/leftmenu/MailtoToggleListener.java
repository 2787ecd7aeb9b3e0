/*
 * Toggles the mailto: scheme on the link panel's URL field: it puts the scheme in front of the
 * text or removes it, restarts input, and on selection clears the http, tel and file buttons.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class MailtoToggleListener implements View.OnClickListener
{
	final LinkPanel p;
	final FiiNote note;

	MailtoToggleListener(LinkPanel p, FiiNote note)
	{
		this.p = p;
		this.note = note;
	}

	public final void onClick(View v)
	{
		boolean newSelState = !p.mailtoButton.isSelected();
		p.mailtoButton.setSelected(newSelState);

		boolean schemeIsUnselected = !newSelState;
		String s = p.urlField.getText().toString();
		int colon = s.indexOf(':');
		if (colon == -1)
		{
			if (!schemeIsUnselected)
				s = LinkPanel.SCHEMES[1] + s;
		}
		else
		{
			if (schemeIsUnselected)
			{
				// Unselecting removes only a leading mailto:, in any letter case, and mailto:
				// alone leaves empty text.
				if (s.toLowerCase().startsWith(LinkPanel.SCHEMES[1]))
				{
					if (s.length() == LinkPanel.SCHEMES[1].length())
						s = "";
					else
						s = s.substring(LinkPanel.SCHEMES[1].length());
				}
			}
			else if (colon == s.length() - 1)
				s = LinkPanel.SCHEMES[1];
			else if (s.charAt(colon + 1) == '/')
			{
				if (colon + 1 == s.length() - 1)
					s = LinkPanel.SCHEMES[1];
				else if (s.charAt(colon + 2) == '/')
				{
					if (colon + 2 == s.length() - 1)
						s = LinkPanel.SCHEMES[1];
					else
						s = LinkPanel.SCHEMES[1] + s.substring(colon + 3);
				}
				else
					s = LinkPanel.SCHEMES[1] + s.substring(colon + 2);
			}
			else
				s = LinkPanel.SCHEMES[1] + s.substring(colon + 1);
		}
		p.urlField.setText(s);

		try
		{
			note.inputMethodManager.restartInput(p.urlField);
		}
		catch (Exception e)
		{
		}

		if (newSelState)
		{
			p.httpButton.setSelected(false);
			p.telButton.setSelected(false);
			p.fileButton.setSelected(false);
		}
	}
}
