/*
 * Lists every gesture in the shared library as a thumbnail row and lets the user add, edit or
 * delete them. Loading runs in a GestureLoadTask, while edits and deletes change the library, save
 * it and refill the adapter through rebuildGestureList. Adding opens CreateGestureActivity with
 * request code 1 and reloads when it returns RESULT_OK. Rows open a context menu whose item ids 1
 * and 2 mean edit and delete.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.ListActivity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.Comparator;

public class GestureBuilderActivity extends ListActivity {

    GestureListAdapter adapter;
    final Comparator<GestureEntry> sortOrder =  new GestureComparator(this);
    public GestureLoader loader;
    private GestureLoadTask loadTask;

    /**
     * Thumbnail edge and padding in pixels, set from dp in onCreate.
     */
    int thumbSize;
    int thumbPadding;

    TextView emptyView;
    
    private void reloadGestures() {
    	// An unfinished previous load is cancelled before the new task replaces it in loadTask.
    	if(loadTask != null  && loadTask.getStatus() != AsyncTask.Status.FINISHED ){
    		loadTask.cancel(true);
    	}
        loadTask = new GestureLoadTask(this);
        FileUtils.executeTask(loadTask, new Void[0]);
    }
    final void updateEmptyView(){
    	// Sets the no-gestures text only when the adapter is empty; a non-empty list leaves the
    	// text as it is.
    	if(adapter.getCount()==0){
    		emptyView.setText(R.string.gesture_no);
    	}
    }
    /**
     * Saves the library (under the account lock when an account exists), reloads it, and refills the
     * adapter in sort order. Change notifications stay off during the refill, so callers notify
     * afterwards.
     */
    private void rebuildGestureList(){
    	Account account = Account.current();
		if(account != null){
			synchronized (account.syncLock) {
				GestureLibrary store = AppSettings.getGestureLibrary();
				store.save();
				account.lastModified = System.currentTimeMillis();
				account.flush(true);
			}
		}else{
			AppSettings.getGestureLibrary().save();
		}
		AppSettings.reloadGestureLibrary();
    	adapter.setNotifyOnChange(false);
    	adapter.clearAll();
    	// A library entry may hold several gestures; each one becomes its own row, with its
    	// thumbnail stored under the gesture ID.
    	for(String name:AppSettings.getGestureLibrary().getGestureEntries()){
 			for(Gesture g:AppSettings.getGestureLibrary().getGestures(name)){
 				try{
 					Bitmap bitmap = g.toBitmap(thumbSize, thumbSize, thumbPadding, 0xffffff00);
 					GestureEntry geb=new GestureEntry();
 					geb.gesture=g;
 					geb.name=name;
 					adapter.addThumbnail(geb.gesture.getID(), bitmap);
 					adapter.add(geb);
 				}catch(Exception e){
 					;
 				}
 			}
 		}
		adapter.sort(sortOrder);
    }
    /**
     * Finds the row by gesture ID, moves the gesture from its old name to the new one in the
     * library, and rebuilds. An empty or null name changes nothing, and the adapter is notified
     * even when no row matched.
     */
    final public void renameGesture(Gesture gesture, String name) {
        if (!TextUtils.isEmpty(name)) {
        	GestureListAdapter listAdapter = adapter;
        	int cnt = listAdapter.getCount();
        	for(int i=0;i<cnt;i++){
        		GestureEntry goal = listAdapter.getItem(i);
        		if(goal.gesture.getID() == gesture.getID()){
        			GestureLibrary library = AppSettings.getGestureLibrary();
                    library.removeGesture(goal.name, goal.gesture);
                    goal.name=name;
                    library.addGesture(goal.name, goal.gesture);
                    rebuildGestureList();
                    break;
        		}
        	}
        	listAdapter.notifyDataSetChanged();
        }
    }

    public void addGesture(View v) {
        startActivityForResult(new Intent(this, CreateGestureActivity.class), 0x1);
    }

    public void reloadGesture(View v) {
        reloadGestures();
    }

    public void exit(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x1:
                    reloadGestures();
                    break;
                default: // do nothing
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Each row view is expected to carry its GestureEntry as its tag.
        final GestureEntry entry = (GestureEntry) info.targetView.getTag();

        switch (item.getItemId()) {
            case 0x1: { 
                new GestureEditDialog(this, entry.gesture,entry.name).show();
                return true;
            }
            
            case 0x2: { 
            	// Deleting removes just this gesture under its name, then saves, rebuilds, and
            	// updates the empty text.
            	GestureLibrary library = AppSettings.getGestureLibrary();
                library.removeGesture(entry.name, entry.gesture);
                GestureListAdapter listAdapter = adapter;
                rebuildGestureList();
                listAdapter.notifyDataSetChanged();
                updateEmptyView();
                Toast.makeText(this, R.string.gesture_deleted, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoragePaths.initDirs(this);
        setContentView(R.layout.gestures_builder);
        
        loader = new GestureLoader(this);
        
        adapter = new GestureListAdapter(this,this);
        setListAdapter(adapter);
        emptyView = (TextView) findViewById(android.R.id.empty);
        reloadGestures();
        registerForContextMenu(getListView());
        
        // Pixels per dp: at a density of 2.0 the thumbnails are 128 px with 16 px padding.
        final float densityScale = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());

        thumbPadding = (int) (8.0f * densityScale);
        thumbSize = (int) (64.0f * densityScale);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu header uses the row's own text; the ids 1 and 2 added below are the cases
        // handled in onContextItemSelected.
        TextView tv = (TextView) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
        menu.setHeaderTitle(tv.getText());

        menu.add(0, 0x1, 0, R.string.gesture_edit);
        menu.add(0, 0x2, 0, R.string.uninstall);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running load is cancelled and the field cleared.
        adapter.clearAll();
        if (loadTask != null  && loadTask.getStatus() != AsyncTask.Status.FINISHED ) {
            loadTask.cancel(true);
            loadTask=null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A plain tap opens the same context menu that a long press does.
        l.showContextMenuForChild(v);
    }
}
