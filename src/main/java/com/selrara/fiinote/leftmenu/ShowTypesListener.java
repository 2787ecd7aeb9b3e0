/*
 * Expands the symbol row in the left menu: it hides the joined-symbols text and shows LeftMenu's
 * typeGroup in its place.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.storage.SymbolStore;
import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class ShowTypesListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	ShowTypesListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		((TextView)this.activity.findViewById(R.id.more)).setVisibility(View.GONE);
		this.owner.typeGroup.setVisibility(View.VISIBLE);
		// The symbols are fetched again at click time, so the group reflects the store's current
		// contents, not those at menu creation.
		this.owner.typeGroup.setSymbols(SymbolStore.getInstance().getSymbols());
	}
}
