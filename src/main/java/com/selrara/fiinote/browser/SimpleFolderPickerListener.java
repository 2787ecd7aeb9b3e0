/*
 * Maps a picked menu item to a copy destination for the selected notes: ids 0 to n-1 are
 * folderNames in order, n is notes and n+1 is archive, where n is the folder count. Any other id
 * copies nothing, yet each selection is reported as handled.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.commonviews.MenuItemListener;

final class SimpleFolderPickerListener implements MenuItemListener
{
	final BrowserActivity activity;
	final String[] folderNames;
	SimpleFolderPickerListener(BrowserActivity activity,String[] folderNames)
	{
		this.activity=activity;
		this.folderNames=folderNames;
	}
	@Override
	public final void onDismiss() {}
	@Override
	public final boolean onItemSelected(int itemId)
	{
        int i=0;
        if(folderNames!=null&&folderNames.length>0)
        {
	        for(String path:folderNames)
	        {
	        	i++;
	            if(itemId==i-1)
	            {
	                BrowserActivity.copySelected(activity, path);
	                return true;
	            }
	        }
        }
        if(itemId==i)
            BrowserActivity.copySelected(activity, "##notes/");
        else if(itemId==i+1)
            BrowserActivity.copySelected(activity, "##archive/");
        return true;
	}
}
