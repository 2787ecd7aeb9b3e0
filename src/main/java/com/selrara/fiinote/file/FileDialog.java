/*
 * An activity that browses the file system in one of two modes chosen by the NEED_FILE extra. In
 * file mode it shows a clickable breadcrumb and lists only files matching the EXTENSION list. In
 * folder mode it shows a select button with the current path and lists every file. onCreate reads
 * the extras, presets a cancelled result and shows the start folder. showDirectory rebuilds the
 * header and list on each move, and a tap on a list entry descends into it or asks to confirm a
 * file. The helper listeners read currentPath and call showDirectory.
 */
package com.selrara.fiinote.file;

import android.app.ListActivity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class FileDialog extends ListActivity{
	private Button selectButton;
	
	private TextView pathView;
	private FileAdapter adapter;
	private String[] extensions;
	private String[] excludedFolders;
	/**
	 * Title resource of the confirmation dialog, taken from the TITLE extra.
	 */
	int titleRes;
	/**
	 * Confirmation text; each %s in it is replaced by the chosen path before it is shown.
	 */
	String message;
	// list position last clicked in each folder, restored when navigating back up
	private HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();
	/**
	 * Falls back to the external storage root when path cannot be listed. Records the folder being
	 * left in parentPath, then updates the header and swaps in a new adapter.
	 */
	final void showDirectory(String path){
		if (FileUtils.getFile(path).listFiles() == null)
			path = Environment.getExternalStorageDirectory().getAbsolutePath();

		parentPath = currentPath;
		// A shorter path counts as moving up, e.g. /a/b to /a; only then is a saved scroll
		// position restored at the end.
		boolean up = path.length() < currentPath.length();
		Integer lastPos = scrollPositions.get(path);
		String[] parts = FileUtils.split(path, '/');
		SpannableStringBuilder path_ = new SpannableStringBuilder("/");
		String path__ = "";
		// build a clickable breadcrumb, one span per path segment
		for (String path2 : parts)
			if (path2.length() > 0){
				path__ += "/" + path2;
				// The span covers just the segment text: after appending " docs /", length-2 is
				// the space before the slash, and stepping back four more lands on the d.
				path_.append(" " +path2+" /");
				if (needFile) path_.setSpan(new PathSpan(this, path__), path_.length() - 2 - path2.length(), path_.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		
		// Under external storage a storage-relative label replaces the breadcrumb, and that label
		// has no links.
		String displayPath = getDisplayPath(path__);
		if (displayPath != null)
			if (needFile)
				pathView.setText(displayPath);
			else
				selectButton.setText(displayPath);
		else if (needFile)
			pathView.setText(path_);
		else
			selectButton.setText(path__);
		
		currentPath = path;
		// In folder mode the select button is enabled, with a down-arrow icon, only when storage
		// is available and the current folder exists.
		if (!needFile)
		if (!FileUtils.isStorageAvailable()){
			selectButton.setCompoundDrawables(null,  null, null, null);
			selectButton.setEnabled(false);
		}
		else{
		if (!(new File(currentPath).exists())){
			selectButton.setEnabled(false);
			selectButton.setCompoundDrawables(null,  null, null, null);
		}
		else{
			selectButton.setEnabled(true);
			Drawable down = getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24);
			// A drawable given to setCompoundDrawables must already have bounds, so its intrinsic
			// size is used.
			down.setBounds(0, 0, down.getIntrinsicWidth(), down.getIntrinsicHeight());
			selectButton.setCompoundDrawables(null, null, down, null);
		}
		}
		File[] files = FileUtils.getFile(path).listFiles();
		if (files == null){
			FileItem[] fileList = {};
			adapter = new FileAdapter(this, this, fileList);
			setListAdapter(adapter);
		}
		else{
			// Counts matches first so the array has the exact size. Folders pass unless excluded,
			// and files pass in folder mode or when their extension matches. The filling loop
			// below must apply the same test so that pos ends exactly at count.
			int count = 0;
			for (File file : files)
			if ((file.isDirectory() ? !isExcluded(file.getAbsolutePath()) : !needFile || matchesExtension(file.getName())))
				count++;
			int pos = 0;
			FileItem[] fileList = new FileItem[count];
			for (File file: files){
				String n = file.getName();
				
				if (file.isDirectory()){
					if (!isExcluded(file.getAbsolutePath()))
						fileList[pos++] = new FileItem(true, n, file.getPath());
				}
				else if (!needFile || matchesExtension(n))
					fileList[pos++] = new FileItem(false, n, file.getPath());
			}
			// Sorting uses names only, so whether an entry is a folder plays no part in the order.
			Arrays.sort(fileList, new FileItemComparator(this));
			adapter = new FileAdapter(this, this, fileList);
			setListAdapter(adapter);
		}
		// The position saved when this folder was left through a child is restored only when
		// moving up.
		if (lastPos != null && up) getListView().setSelection(lastPos);
	}
	
	// replaces the external storage prefix with a readable storage name, or returns null
	final String getDisplayPath(String path){
		// Returns null below API 9 and for paths outside external storage. With storage at
		// /storage/emulated/0, the path /storage/emulated/0/Notes becomes the storage label
		// followed by /Notes.
		if (Build.VERSION.SDK_INT >= 9){
			File file = new File(path);
			String _extern = file.getAbsolutePath(), extern = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
			if (_extern.startsWith(extern)){
				String displayPath = getString(Environment.isExternalStorageRemovable() ? R.string.storage_sd : R.string.storage_sdcard);
				if (!_extern.equals(extern)) displayPath += _extern.substring(extern.length());					
				return displayPath;
			}
		}
		return null;
	}
	
	private boolean matchesExtension(String name){
		return FileUtils.matchesAny(name, extensions);
	}
	
	/**
	 * Exact string match against the EXCLUDE_FOLDERS entries, and empty entries never match.
	 * Subfolders of an excluded folder are still listed.
	 */
	private boolean isExcluded(String path){
		if (excludedFolders != null)
			for(int i = 0; i < excludedFolders.length; i++)
				if (excludedFolders[i].length() > 0 && path.equals(excludedFolders[i]))return true;
		return false;
	}

	private String rootPath = "/";
	/**
	 * Folder now shown, starting at the root; the up, select and confirm listeners read it.
	 */
	String currentPath = rootPath;
	private boolean needFile = true;
	@Override
	public void onBackPressed(){
		if (parentPath == null)
			super.onBackPressed();
		else{
			showDirectory(parentPath);
			// Cleared after showDirectory has set it to the folder just left, so a second back
			// press exits instead of switching between two folders.
			parentPath = null;
		}
	}
	
	// previously shown folder, restored once by the back key
	private String parentPath = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    StoragePaths.initDirs(this);
	    // Presetting a cancelled result means any exit other than confirming reports
	    // RESULT_CANCELED.
	    setResult(RESULT_CANCELED, getIntent());
	    View layout = LayoutInflater.from(this).inflate(R.layout.file_choose, null);
	    layout.setBackgroundColor(Color.WHITE);
	    setContentView(layout);
	    pathView = (TextView)findViewById(R.id.path);
	    pathView.setMovementMethod(LinkMovementMethod.getInstance());
	    String ext = getIntent().getStringExtra("EXTENSION");
	    if (ext != null){
	    	setTitle(getString(R.string.browse) + "(" + ext + ")");
	    	// EXTENSION is a ';'-separated list, shown in the title as given.
	    	extensions = FileUtils.split(ext, ';');
	    }
	    else
	    	setTitle(getString(R.string.browse));
	    ext = getIntent().getStringExtra("EXCLUDE_FOLDERS");
	    if (ext != null)
	    	excludedFolders = FileUtils.split(ext, ';');
	    titleRes = getIntent().getIntExtra("TITLE", R.string.restore_title);
	    needFile = getIntent().getBooleanExtra("NEED_FILE", true);
	    if (!needFile){
	    	pathView.setVisibility(View.GONE);
		    setTitle(R.string.restore_dirtitle);
	    	selectButton = (Button)findViewById(R.id.select_dir);
		    selectButton.setVisibility(View.VISIBLE);
		    selectButton.setOnClickListener(new SelectClickListener(this));
		    View masterLayout = findViewById(R.id.middle);
		    // Removing and re-adding the middle view puts it last among its parent's children. Any
		    // failure is ignored and the layout stays as inflated.
		    try {
				ViewGroup parent = (ViewGroup) masterLayout.getParent();
				parent.removeView(masterLayout);
				parent.addView(masterLayout);
				masterLayout.setBackgroundColor(Color.WHITE);
			} catch (Exception e) {
				
			}
	    }
	    else{
	    	findViewById(R.id.middle).setBackgroundColor(0xFFA0A0A0);
	    }
    	// A MSG of 0, the default, selects the mode's built-in message; any other value is used as
    	// a string resource id.
    	int msg = getIntent().getIntExtra("MSG", 0);
    	if (msg == 0)message = getString(needFile ? R.string.restore_msg : R.string.restore_dirmsg);
	    else message = getString(msg);
	    
			ext = getIntent().getStringExtra("START_PATH");
			if (ext != null){
				File f = FileUtils.getFile(ext);
				// A missing START_PATH folder is created; if creation fails, the root is shown.
				if (f.exists() || f.mkdirs()) showDirectory(ext);
				else showDirectory(rootPath);
			}
			else showDirectory(rootPath);
			// The first showDirectory recorded the initial root as parentPath; clearing it makes
			// the first back press close the activity.
			parentPath = null;
			findViewById(R.id.up).setOnClickListener(new UpClickListener(this));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		FileItem file;
		// If fetching the item throws, the click is ignored.
		try{file = adapter.getItem(position);}catch(Exception e){return;}
    	selectedFile = FileUtils.getFile(file.path);
    	if (selectedFile.isDirectory()){
    		if(selectedFile.canRead()){
    			// Saves the tapped position under the folder being left, so coming back up scrolls
    			// to it again.
    			scrollPositions.put(currentPath, position);
    			showDirectory(file.path);
    		}
    		else
    			FileUtils.createDialogBuilder(this).setTitle(R.string.restore_title).setMessage("[" + selectedFile.getName() + "] " + getString(R.string.permission_denied)).setPositiveButton("OK",  new DismissListener(this)).show();
    	}
    	else{
    		// In folder mode a tapped file does nothing. In file mode the confirmation prefers the
    		// storage-relative path.
    		if (needFile && selectedFile != null){
				String displayPath = getDisplayPath(selectedFile.getPath());
    			DialogUtils.showChoiceDialog(this, titleRes , message.replace("%s", displayPath == null ? selectedFile.getPath() : displayPath), android.R.string.ok, new FileSelectListener(this));
    		}
    	}
    }
    /**
     * Last tapped entry, set on every list click.
     */
    File selectedFile;
}
