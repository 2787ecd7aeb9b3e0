/*
 * Runs the browser's deferred UI work on the handler's thread, choosing by message code to reload
 * the list, load pending adapter items, show the panel or apply the search text as a filter;
 * messages arriving once the activity is finishing are dropped.
 */
package com.selrara.fiinote.browser;

import android.os.Handler;
import android.os.Message;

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
				activity.reloadList(true,true);
				break;
			}
			case 4:{
		        if(activity.adapter!=null)
		        	activity.adapter.loadPending(activity);
				break;
			}
			case 5:{
		    	activity.panel.show();
				break;
			}
			case 6:{
		        activity.searchEdit.setHint(android.R.string.search_go);
		        String keywords=activity.searchEdit.getText().toString().trim();
		        // An empty or whitespace-only query swaps in the empty adapter and resets the
		        // position to the top instead of filtering.
		        if(keywords.length()==0)
		        {
		        	activity.adapter=activity.emptyAdapter;
		            activity.listView.setAdapter(activity.adapter);
		            activity.listView.setSelection(0);
		            activity.listPosition=0;
		            break;
		        }
		        // The query is lowercased and prefixed, e.g. "  Shop " becomes "0_shop".
		        keywords="0_"+keywords.toLowerCase();
		        BrowserActivity.openFilter(activity, keywords);
				break;
			}
			}
		}
	}
}
