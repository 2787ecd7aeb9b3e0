/*
 * Cancels a transfer when AdHelper is disabled or not enabled, or when adType is 0. It also
 * cancels when networkOnly is set and FileUtils.isNetworkAvailable reports no network on the
 * FiiNote's ConnectivityManager.
 */
package com.selrara.fiinote.transfer;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class NetworkCheck implements CancelCheck {
	final AdHelper adHelper;
	
	NetworkCheck(AdHelper ah){
		adHelper=ah;
	}
	@Override
	public boolean isCancelled() { 
		if(adHelper.disabled || !adHelper.enabled || AppSettings.get(null).adType==0)
			return true;
		if(AppSettings.get(null).networkOnly)
		{
			FiiNote note = AdHelper.note;
			// With no FiiNote in AdHelper.note, the network is not checked.
			if(note!=null){
				ConnectivityManager cm = (ConnectivityManager)note.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(!FileUtils.isNetworkAvailable(cm, true)) return true; 
			}
		} 
		return false;
	}
}
