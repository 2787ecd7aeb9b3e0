/*
 * Builds a plain-text report from a header with OS level, device model and app version, followed
 * by a dump of the system log, and passes it to LeftMenuPanel2.shareText.
 */
package com.selrara.fiinote.leftmenu;

import android.os.Build;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class LogcatClickListener implements android.view.View.OnClickListener {
	final FirstGroupItemBinder binder;
	
	LogcatClickListener(final FirstGroupItemBinder itemBinder)
	{
		binder = itemBinder;
	}
	@Override
	public void onClick(View v) {
		StringBuilder builder = new StringBuilder();
		builder.append("Device info: OS: ");
		builder.append(Build.VERSION.SDK_INT);
		builder.append(", model:");
		builder.append(Build.MODEL);
		builder.append(", fiinote:");
		builder.append(AppSettings.versionName);
		builder.append('\n');
		Process logcat = null;
		BufferedReader reader = null;
		try{
			// -d dumps the buffered log and exits, so the read loop below ends. *:w keeps warnings
			// and above for every tag, while FreeNote:D also admits debug lines for that tag.
			logcat = Runtime.getRuntime().exec(
					"logcat -d *:w FreeNote:D");
			reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));

			String line;
			
			while ((line = reader.readLine()) != null) {
				builder.append(line);
				builder.append('\n');
			}

		}catch(Exception ex){
			
		}finally{
			// Reader and process are released separately, each guarded, so a failure closing one
			// still destroys the other. A failed exec or read leaves only the header.
			if(reader != null){
				try{
					reader.close();
				}catch(Exception ex){}
			}
			if(logcat != null){
				try{
					logcat.destroy();
				}catch(Exception ex){}
			}
		}
		// shareText keeps only the last 43194 characters, so a long log loses its oldest lines and
		// the header first.
		LeftMenuPanel2.shareText(binder.activity, builder.toString());
	}
}
