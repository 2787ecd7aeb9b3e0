/*
 * Handles a pick from the three share options built by ShareOptionsClickListener. Indexes 0 and 1
 * start a size check once the account check passes, and any other index opens the server's share
 * page in the note. The dialog is dismissed in every case.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.Base64Codec;

import java.net.URLEncoder;
import java.util.Calendar;

final class ExportChoiceClickListener implements DialogInterface.OnClickListener {
	final ShareOptionsClickListener owner;
	final Calendar calendar;

	ExportChoiceClickListener(ShareOptionsClickListener owner,
			Calendar calendar) {
		super();
		this.owner = owner;
		this.calendar = calendar;
	}

	public void onClick(DialogInterface d, int which) {
		if (which == 0) {
			if (ImportDialog.checkAccount(owner.parent,
					owner.keyword)) {
				// Index 0 passes 0L as the start time; index 1 passes the cutoff from
				// ShareOptionsClickListener, thirty days back with the time of day zeroed.
				ImportDialog.startSizeCheck(owner.parent, 0L);
			}
		} else if (which == 1) {
			if (ImportDialog.checkAccount(owner.parent,
					owner.keyword)) {
				ImportDialog.startSizeCheck(owner.parent, calendar.getTimeInMillis());
			}
		} else {
			String uh = null;
			String email = Account.current().userName;
			if (owner.keyword != null && email != null)   {
				try {
					StringBuilder tkBuilder = new StringBuilder();
					tkBuilder.append(owner.keyword).append(',').append(email);
					// The token is the text "keyword,email" encoded as UTF-8, Base64 encoded and
					// then URL encoded; for example, keyword "k" and email "a@b" start from the
					// bytes of "k,a@b". Any exception leaves uh null.
					uh = URLEncoder.encode(Base64Codec.encode(tkBuilder.toString().getBytes("UTF-8")), "UTF-8");
				} catch (Exception ex) {
				}
			}
			
			// Without a token (no keyword, no user name, or an encoding failure), the share page
			// opens without the tk parameter.
			if (uh == null) {
				owner.note.sectionValues.openPath((new StringBuilder())
						.append(AppSettings.serverUrl).append("/index.jsp#/share")
						.toString());
			} else {
				owner.note.sectionValues.openPath((new StringBuilder())
						.append(AppSettings.serverUrl).append("/index.jsp#/share")
						.append("?tk=").append(uh).toString());
			}
		}
		d.dismiss();
	}
}
