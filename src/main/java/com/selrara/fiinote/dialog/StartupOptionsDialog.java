/*
 * Builds the startup options dialog, which has five image toggles; each label shares its toggle's
 * listener. The four favorite toggles change notifier state at once and then call refreshToggles.
 * That method recomputes every favorite selection from FavNotifier and mirrors the all-pages state
 * onto the given title view. The auto-start toggle stores its own value. OK and Cancel do nothing,
 * because every change has already taken effect.
 */
package com.selrara.fiinote.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;

public final class StartupOptionsDialog
{
	/**
	 * These are package-visible so the toggle listeners can read them; selection, not enabled
	 * state, shows whether a toggle is on.
	 */
	ImageView allPagesToggle, notesToggle, latestToggle, lastViewedToggle, autoStartToggle;
	
	private final AlertDialog alertDialog;

	@SuppressLint("InflateParams")
	public StartupOptionsDialog(Context context, View dlgTitle)
	{
		View startupView = ViewInflater.inflate4(context, R.layout.dialog_startup_opts);
		
		// The listeners get dlgTitle, the caller's view, not this dialog's title; refreshToggles
		// selects that view whenever all pages is on.
		AllPagesToggleListener allPagesListener = new AllPagesToggleListener(this, context, dlgTitle);
		allPagesToggle = startupView.findViewById(R.id.allpages);
		allPagesToggle.setOnClickListener(allPagesListener);
		startupView.findViewById(R.id.allpageslabel).setOnClickListener(allPagesListener);
		
		// Below Honeycomb, the all-pages toggle and its label are disabled and refreshToggles
		// never selects them. The three sub-toggles then stay off as well.
		FileUtils.setViewEnabled(allPagesToggle, Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB);
		FileUtils.setViewEnabled(startupView.findViewById(R.id.allpageslabel), Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB);
		
		NotesToggleListener notesListener = new NotesToggleListener(this, context, dlgTitle);
		notesToggle = startupView.findViewById(R.id.notes);
		notesToggle.setOnClickListener(notesListener);
		startupView.findViewById(R.id.noteslabel).setOnClickListener(notesListener);
		
		LatestPageToggleListener latestListener = new LatestPageToggleListener(this, context, dlgTitle);
		latestToggle = startupView.findViewById(R.id.latestpage);
		latestToggle.setOnClickListener(latestListener);
		startupView.findViewById(R.id.latestpagelabel).setOnClickListener(latestListener);
		
		LastViewedToggleListener lastViewedListener = new LastViewedToggleListener(this, context, dlgTitle);
		lastViewedToggle = startupView.findViewById(R.id.lastviewed);
		lastViewedToggle.setOnClickListener(lastViewedListener);
		startupView.findViewById(R.id.lastviewedlabel).setOnClickListener(lastViewedListener);
		
		AutoStartToggleListener autoStartListener = new AutoStartToggleListener(this, context);
		autoStartToggle = startupView.findViewById(R.id.autostart);
		autoStartToggle.setOnClickListener(autoStartListener);
		startupView.findViewById(R.id.autostartlabel).setOnClickListener(autoStartListener);
		// Auto-start is read from settings once, here; refreshToggles leaves it alone.
		autoStartToggle.setSelected(AppSettings.getSettings(context).autoStart);
		
		// This must run after all the toggle fields are assigned, because refreshToggles reads
		// each of them.
		refreshToggles(context, dlgTitle);
		
		View alertTitle = ViewInflater.inflate4(context, R.layout.dialog_title);
		((TextView) alertTitle.findViewById(R.id.title_text)).setText(R.string.startup_options);
		alertTitle.findViewById(R.id.title_button).setVisibility(View.GONE);
		
		// The dialog is cancelable with no-op buttons, so closing it by any route undoes nothing.
		this.alertDialog = new AlertDialog.Builder(context)
			.setCustomTitle(alertTitle)
			.setView(startupView)
			.setCancelable(true)
			.setPositiveButton(android.R.string.ok, new PositiveNoopListener(this))
			.setNegativeButton(android.R.string.cancel, new NegativeNoopListener(this))
			.create();
		
	}
	
	/**
	 * All pages counts as on at Honeycomb or later when a special favorite exists or the flags are
	 * positive. For example, flags 3 with no special favorite selects all pages, leaves notes off
	 * and selects both latest and last viewed. Flags 2 selects only last viewed.
	 */
	final void refreshToggles(Context context, View dlgTitle)
	{
		int flag = FavNotifier.getSpecialFlags(context);
		allPagesToggle.setSelected(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (FavNotifier.hasSpecialFavorite(context) || flag>0));
		dlgTitle.setSelected(allPagesToggle.isSelected());
		if(allPagesToggle.isSelected())
		{
			notesToggle.setSelected(FavNotifier.hasSpecialFavorite(context));
			// bit 1: latest page, bit 2: last viewed page
			latestToggle.setSelected((flag&1)==1);
			lastViewedToggle.setSelected((flag&2)==2);
		} else
		{
			notesToggle.setSelected(false);
			latestToggle.setSelected(false);
			lastViewedToggle.setSelected(false);
		}
	}
	
	public void show()
	{
		this.alertDialog.show();
	}
}
