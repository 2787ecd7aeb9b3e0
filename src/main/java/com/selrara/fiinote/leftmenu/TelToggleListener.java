/*
 * Toggles the tel: scheme on the link panel's URL field: the button's new state decides whether
 * tel: is put in front or taken off, and selecting it clears the http, mailto and file buttons.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class TelToggleListener implements View.OnClickListener
{
	final LinkPanel p;
	final FiiNote note;

	TelToggleListener(LinkPanel p, FiiNote note)
	{
		this.p = p;
		this.note = note;
	}

	public final void onClick(View v)
	{
		boolean newSelState = !p.telButton.isSelected();
		p.telButton.setSelected(newSelState);

		boolean schemeIsUnselected = !newSelState;
		String s = p.urlField.getText().toString();
		int colon = s.indexOf(':');
		// Plain text such as 555 becomes tel:555 when selecting.
		if (colon == -1)
		{
			if (!schemeIsUnselected)
				s = LinkPanel.SCHEMES[2] + s;
		}
		else
		{
			if (schemeIsUnselected)
			{
				// Unselecting removes only tel:, so tel:555 gives 555 and mailto:x stays as it is.
				if (s.toLowerCase().startsWith(LinkPanel.SCHEMES[2]))
				{
					if (s.length() == LinkPanel.SCHEMES[2].length())
						s = "";
					else
						s = s.substring(LinkPanel.SCHEMES[2].length());
				}
			}
			else if (colon == s.length() - 1)
				s = LinkPanel.SCHEMES[2];
			else if (s.charAt(colon + 1) == '/')
			{
				if (colon + 1 == s.length() - 1)
					s = LinkPanel.SCHEMES[2];
				else if (s.charAt(colon + 2) == '/')
				{
					if (colon + 2 == s.length() - 1)
						s = LinkPanel.SCHEMES[2];
					else
						s = LinkPanel.SCHEMES[2] + s.substring(colon + 3);
				}
				else
					s = LinkPanel.SCHEMES[2] + s.substring(colon + 2);
			}
			else
				s = LinkPanel.SCHEMES[2] + s.substring(colon + 1);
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
			p.mailtoButton.setSelected(false);
			p.fileButton.setSelected(false);
		}
	}
}
