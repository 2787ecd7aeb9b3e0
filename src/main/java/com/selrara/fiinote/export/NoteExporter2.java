/*
 * Packs the selected notes into one zip archive with a .notz extension, or .fpt when fptName is
 * given. exportNotes resolves each name to a note and groups the note files that exist on disk by
 * folder. It can also gather the background and font files they refer to, and it writes a manifest
 * of the folder templates that are not the default to the temp directory. Everything then goes to
 * ZipUtil with a map of archive subdirectories. showExportDialog is the user entry point: its
 * confirm listener records the password choice and opens a path picker.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.ZipUtil;
import com.selrara.fiinote.notes.ExportEntry;
import com.selrara.fiinote.notes.ExportManifest;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

public final class NoteExporter2 {

	public static void exportNotes(Activity activity, String exportDir, NoteFolder sourceFolder, String[] selectedNames, String notzName, String fptName) {
		// When the exportResources setting is on, the background and font files referenced by
		// notes and folder templates are bundled too.
		boolean includeAssets = AppSettings.get(activity).exportResources;
		String ext = ".notz";
		if(fptName != null)
			ext = ".fpt";
		File[] fileArray = null;
		
		File result = FileUtils.uniqueFile(exportDir, FileUtils.safeFileName(notzName),ext);
		
		// Sized for the case where every name resolves; the unused tail is trimmed before zipping.
		fileArray = new File[selectedNames.length+1];
		int count = 0;
		HashSet<String> resourceSet = new HashSet<String>();  //用于去重
		HashSet<String> fontSet = new HashSet<String>();
		HashSet<String> settingsSet = new HashSet<String>();
		Map<String,LinkedList<String>> folderMap = new HashMap<String,LinkedList<String>>();
		NoteEntry note;
		NoteDocument header;
		
		for(String name : selectedNames) {
			// With no source folder, names are looked up across all storage; otherwise only inside
			// sourceFolder.
			if(sourceFolder==null)
				note = NoteStorage.findNote(name,null,false);
			else
				note = sourceFolder.getNote(name);
			
			if(note != null) {
				if(includeAssets) {
					header = NoteDocument.loadFromInfo(note, -1, false, true);
					// A note whose document fails to load is skipped entirely, so it is neither
					// zipped nor counted.
					if(header==null)
						continue;
					
					// Only relative values (not starting with '/') are added, resolved under the
					// background directory; a fontSize of 0 skips this step.
					if(header.fontSize!=0 && header.fontFamily!=null && header.fontFamily.charAt(0)!='/')
						resourceSet.add(StoragePaths.getBackgroundDir()+header.fontFamily);
					// The value "0" is treated as no font.
					if(header.fontName != null && !header.fontName.equals("0"))
					    fontSet.add(StoragePaths.getFontsDir()+header.fontName);						
				}
				

				//将文件对象添加到集合中
				File f = new File(NoteDocument.buildDirPath(note.folder,note.fileName));
				// Notes whose file is missing on disk are dropped without notice; folderMap and
				// fileArray stay in step because both are updated only here.
				if(f.exists()) {
					LinkedList<String> group = (folderMap.get(note.folder)); //key不存在时, Map会返回null
					if(group==null) {
						group = new LinkedList<String>();
						folderMap.put(note.folder,group);
					}
					
					group.add(note.fileName);
					fileArray[count++] = f;
				}
			}
			    
		}
		
		//没有要导出的文件? 退出
		if(count == 0) return;
		//构建一个列表,管理各个笔记夹
		LinkedList<ExportEntry> folderEntries = new LinkedList<ExportEntry>();
		
		NoteFileHeader info;
		NoteFolder lookupFolder = sourceFolder;
		// lookupFolder keeps the last folder resolved in this loop, and the manifest later uses it
		// for the single-folder colour.
		for(String folderName : folderMap.keySet()) {
			if(sourceFolder == null)
				lookupFolder = NoteStorage.getFolder(folderName);
			info = lookupFolder.getTemplate(NoteStorage.stripFolder(folderName));
			// Folders that use the default template get no manifest entry and add no assets; if
			// every folder does, the manifest receives null instead of an empty array.
			if(info == TemplateStore.defaultTemplate) continue;
			if(includeAssets) {
				if(info.fontName != null) { 
					if(info.fontName.charAt(0) != '/')  //去除分隔符开头的路径
						resourceSet.add(StoragePaths.getBackgroundDir()+info.fontName);
				}
				if(info.caption != null && !info.caption.equals("0"))
					fontSet.add(StoragePaths.getFontsDir()+info.caption);
			}

			folderEntries.add(new ExportEntry(info,folderMap.get(folderName).toArray(new String[0])));			
			
		} //end of for
		
		if(count != fileArray.length)
			fileArray = Arrays.copyOf(fileArray, count);

		// The archive is marked as single-folder only when exactly one folder is involved, and it
		// then takes that folder's colour; for example, notes from two folders give false and
		// colour 0.
		boolean defaultFolder = folderMap.size()==1;
		ExportManifest manifest = new ExportManifest(folderEntries.size()>0?folderEntries.toArray(new ExportEntry[0]):null,defaultFolder,defaultFolder?lookupFolder.colorFor(NoteStorage.stripFolder(folderMap.keySet().iterator().next())):0);

		try {
			// Any failure while writing the manifest is swallowed, so the archive is still
			// produced, just without notz.mf.
			File bookmarkFile = new File(StoragePaths.getTempDir() + "notz.mf");
			bookmarkFile.getParentFile().mkdirs();
			FileUtils.prepareDir(StoragePaths.getTempFile());
			manifest.writeTo(bookmarkFile);
			settingsSet.add(StoragePaths.getTempDir() + "notz.mf");
		} catch (Exception e1) {
		}			

		// Keys are paths inside the archive and values are the absolute source files placed there;
		// the empty key is the archive root.
		HashMap<String,HashSet<String>> dirToFilesMap = new HashMap<String,HashSet<String>>();
		dirToFilesMap.put(".settings", settingsSet); 
		dirToFilesMap.put(".settings/background", resourceSet); 
		dirToFilesMap.put(".settings/fonts", fontSet); 
		if(fptName != null) { //fpt文件中存在一个x.main文件
			HashSet<String> main = new HashSet<String>();
			// The .main file is not created here; it is taken from the temp directory as it
			// stands.
			main.add(StoragePaths.getTempDir() + fptName + ".main");
			dirToFilesMap.put("", main);
		}
        ZipUtil.zipWithProgress(activity, fileArray, result.getAbsolutePath(), R.string.export_notes, dirToFilesMap);
	}
	
	public static void showExportDialog(final Activity activity,final String filename, final boolean isMerge)
	{
		View rootView = ViewInflater.inflate4(activity, R.layout.export_dlg);
		final RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.encode);
		
		// The title replaces %s with the file name plus the extension for the chosen mode; for
		// example, "notes" becomes "notes.fpt" when merging.
		new AlertDialog.Builder(activity).setTitle(
				activity.getString(R.string.export_note_to)
				.replace("%s", filename+(isMerge ? ".fpt": ".notz"))
				).setView(rootView).setCancelable(true).setPositiveButton(activity.getString(R.string.select_path)+"...", 
				new ExportConfirmListener(radioGroup, activity, isMerge)).setOnCancelListener(new DialogCancelListener()).setNegativeButton(android.R.string.cancel, new CancelButtonListener()).show();
	}
}
