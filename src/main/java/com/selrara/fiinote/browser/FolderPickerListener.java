package com.selrara.fiinote.browser;

import com.selrara.fiinote.commonviews.MenuItemListener;

final class FolderPickerListener implements MenuItemListener
{
	final BrowserActivity activity;
	final String[] folderNames;
	FolderPickerListener(BrowserActivity activity,String[] folderNames)
	{
		this.activity=activity;
		this.folderNames=folderNames;
	}
	@Override
	public final void onDismiss() {}
	@Override
	public final boolean onItemSelected(int itemId)
	{
        // Ids 0 to n-1 are folderNames in order, n is notes, n+1 is archive and n+2 is the trash
        // (deleteSelected moves the notes there). Other ids do nothing but are still reported as
        // handled.
        int i=0;
        if(folderNames!=null&&folderNames.length>0)
        {
	        for(String path:folderNames)
	        {
	        	i++;
	            if(itemId==i-1)
	            {
	                BrowserActivity.moveSelected(activity, path);
	                return true;
	            }
	        }
        }
        if(itemId==i)
        {
            BrowserActivity.moveSelected(activity, "##notes/");
        }
        else if(itemId==i+1)
        {
            BrowserActivity.moveSelected(activity, "##archive/");
        }
        else if(itemId==i+2)
        {
            activity.deleteSelected();
        }
        return true;
	}
}
