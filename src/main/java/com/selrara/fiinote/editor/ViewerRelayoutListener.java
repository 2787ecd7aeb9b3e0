/*
 * On each global layout while the viewer's status is 0, stores a changed window size in
 * AppSettings and recomputes whether the viewer is in landscape.
 */
package com.selrara.fiinote.editor;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selrara.fiinote.storage.AppSettings;

final class ViewerRelayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final FiiNoteViewer viewer;
    ViewerRelayoutListener(FiiNoteViewer fiiNoteViewer)
    {
        viewer = fiiNoteViewer;
    }
    
    @Override
    public final void onGlobalLayout()
    {
        if (viewer.status==0)
        {
            View root=viewer.getWindow().getDecorView();
            int w=root.getMeasuredWidth();
            int h=root.getMeasuredHeight();
            // A zero measured width or height is skipped, as is a size equal to the stored one;
            // for example, a new size of 1200 by 800 sets landscape to true.
            if (w!=0&&h!=0&&(w!=AppSettings.screenWidth||h!=AppSettings.screenHeight))
            {
                Log.d("FreeNote","onConfigurationChanged relayout");
                AppSettings.screenWidth=w;
                AppSettings.screenHeight=h;
                viewer.landscape=AppSettings.screenWidth>AppSettings.screenHeight;
            }
        }
    }
}
