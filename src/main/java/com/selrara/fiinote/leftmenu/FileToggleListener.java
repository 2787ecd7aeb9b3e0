package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class FileToggleListener implements View.OnClickListener
{
	final LinkPanel p;
	final FiiNote note;

	FileToggleListener(LinkPanel p, FiiNote note)
	{
		this.p = p;
		this.note = note;
	}

	public final void onClick(View v)
	{
		boolean newSelState = !p.fileButton.isSelected();
		p.fileButton.setSelected(newSelState);

		boolean schemeIsUnselected = !newSelState;
		String s = p.urlField.getText().toString();
		int colon = s.indexOf(':');
		if (colon == -1)
		{
			if (!schemeIsUnselected)
				s = LinkPanel.SCHEMES[3] + s;
		}
		else
		{
			if (schemeIsUnselected)
			{
				if (s.toLowerCase().startsWith(LinkPanel.SCHEMES[3]))
				{
					if (s.length() == LinkPanel.SCHEMES[3].length())
						s = "";
					else
						s = s.substring(LinkPanel.SCHEMES[3].length());
				}
			}
			else if (colon == s.length() - 1)
				s = LinkPanel.SCHEMES[3];
			else if (s.charAt(colon + 1) == '/')
			{
				if (colon + 1 == s.length() - 1)
					s = LinkPanel.SCHEMES[3];
				else if (s.charAt(colon + 2) == '/')
				{
					if (colon + 2 == s.length() - 1)
						s = LinkPanel.SCHEMES[3];
					else
						s = LinkPanel.SCHEMES[3] + s.substring(colon + 3);
				}
				else
					s = LinkPanel.SCHEMES[3] + s.substring(colon + 2);
			}
			else
				s = LinkPanel.SCHEMES[3] + s.substring(colon + 1);
		}
		p.urlField.setText(s);

		try
		{
			// Exceptions here are ignored; the new text is already set.
			note.inputMethodManager.restartInput(p.urlField);
		}
		catch (Exception e)
		{
		}

		if (newSelState)
		{
			p.httpButton.setSelected(false);
			p.mailtoButton.setSelected(false);
			p.telButton.setSelected(false);
		}
	}
}
