package com.selrara.fiinote.browser;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.wallet.univer.R;

/**
 * Messages are dropped once the activity is finishing.
 */
final class BrowserHandler extends Handler
{
	final BrowserActivity activity;
	BrowserHandler(BrowserActivity activity)
	{
		this.activity=activity;
	}
	@Override
	public final void handleMessage(Message msg)
	{
		if(!activity.isFinishing())
		{
			switch(msg.what){
			case 1:{
				View rmPrompt=activity.findViewById(R.id.select_dialog_listview);
		        // The prompt view is shown only while a prompt is pending.
		        if(activity.promptPending) {
		        	rmPrompt.setVisibility(View.VISIBLE);
		            activity.showRuntimeMgrPromptImpl();
		        	new PromptTask(this,rmPrompt).execute();
		        }
				break;
			}
			case 4:{
		        if(activity.currentAdapter!=null)
		        	activity.currentAdapter.updateNavButtons(activity.navButtonState);
				break;
			}
			case 5:{
		    	activity.navBar.refresh();
				break;
			}
			case 6:{
		        activity.searchEdit.setHint(android.R.string.search_go);
		        String keywords=activity.searchEdit.getText().toString().trim();
		        // A blank or whitespace-only search shows the empty adapter and resets filter mode
		        // instead of filtering.
		        if(keywords.length()==0)
		        {
		        	activity.currentAdapter=activity.emptyAdapter;
		            activity.listView.setAdapter(activity.currentAdapter);
		            activity.listView.setSelection(0);
		            activity.filterMode=0;
		            break;
		        }
		        // For example, " Foo " becomes "0_foo".
		        keywords="0_"+keywords.toLowerCase();
		        activity.doUpdateFilter(keywords);
				break;
			}
			}
		}
	}
}
