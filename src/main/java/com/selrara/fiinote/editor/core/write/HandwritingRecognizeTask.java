/*
 * Runs handwriting recognition for pending replacements: execute posts each item's JSON request to
 * the handwriting URL and stores the first candidate from each reply on that item. onResult then
 * either opens a ReplacePreviewDialog over the start–end range of the text or reports a network
 * error. onResult reads the failed flag that recognize sets, so the flag describes the latest
 * execute.
 */
package com.selrara.fiinote.editor.core.write;

import android.widget.Toast;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.ReplacePreviewDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.transfer.Downloader;
import com.wallet.univer.R;

import java.util.Iterator;
import java.util.LinkedList;

final class HandwritingRecognizeTask implements Task{
	final WriteController editor;
	final LinkedList items;
	final FiiEditText text;
	final int start;
	final int end;
	
	boolean failed;
	HandwritingRecognizeTask(WriteController editor,LinkedList items,FiiEditText text,int start,int end){
		this.editor=editor;
		this.items=items;
		this.text=text;
		this.start=start;
		this.end=end;
	}
	
	private Boolean recognize(){
		failed=false;
		try{

				boolean found=false;
				for(Iterator it = items.iterator(); it.hasNext();){
					PendingReplacement wr = (PendingReplacement)it.next();

					byte[] data = wr.requestJson.getBytes();
					byte[] response = Downloader.post(AppSettings.handwritingUrl, "application/json", data, null, new byte[256]);
					if(response ==  null){
						failed=true;
						return null;
					}else{
						String str = new String(response,"UTF-8");
						// the first candidate is the fourth quoted token after SUCCESS
						int i = str.indexOf("SUCCESS\"");
						if(i!=-1){
							// 8 skips SUCCESS and its closing quote. For a tail like
							// SUCCESS",["a","b" the searches land on the quotes around a and on
							// the quote before b, and the text up to the next quote is b.
							i+=8;
							i = str.indexOf("\"",i);
							if(i!=-1){
								i = str.indexOf("\"",i+1);
								if(i!=-1){
									i = str.indexOf("\"",i+1);
									if(i!=-1){
										int i2 = str.indexOf("\"",i+1);
										if(i2!=-1){
											wr.text = str.substring(i+1,i2);
											found = true;
										}
									}
								}
							}
							
						}
					}
				}
				// True when at least one item got a candidate; items without a match keep their
				// earlier text.
				return found;
			
		}catch(Exception e){
			failed=true;
			return null;
		}
	}
	@Override
	public final Object execute() {
		return recognize();
	}
	@Override
	public final void onResult(Object result) {
		if(AppSettings.currentActivity == null){
			return;
		}
		Boolean b = (Boolean)result; 
		if(!failed && b != null){
			if(b){
				new ReplacePreviewDialog(editor.activity,text, items, start, end).show();
			}
			return;
		}
		// In a Chinese-language setting a failure gets an info dialog whose text depends on the
		// country; other languages get a long toast.
		if("zh".equals(AppSettings.language)){
			if("CN".equals(AppSettings.country)){
				DialogUtils.showInfoDialog(editor.activity, R.string.error_title,"网络错误，无法连接Google.com");
			}else{
				DialogUtils.showInfoDialog(editor.activity, R.string.error_title,"網路錯誤，無法連線Google.com");
			}
		}else{
			Toast.makeText(editor.activity, R.string.hr_net_err, Toast.LENGTH_LONG).show();
		}
	}

}
