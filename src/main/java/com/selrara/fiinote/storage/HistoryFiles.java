/*
 * Keeps time-stamped history copies of notes in a folder per parentDir under the temp histories
 * directory, and opens a chosen copy in FiiNoteViewer. saveHistory either moves the given file in
 * as a new entry or deletes it, then trims old entries. listHistory and openNote read what it
 * leaves.
 */
package com.selrara.fiinote.storage;

import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.util.Arrays;

public final class HistoryFiles {
	/**
	 * Mode 1 saves as ".o.note" but skips when the newest recent entry is an .o. file from within
	 * the last hour. Modes 2 and 3 always save. Other modes save only when more than an hour has
	 * passed since that entry, and mode 0 also drops files under 120 bytes.
	 */
	public static void saveHistory(String parentDir, File curNoteFile, int mode) {
		if (mode == 0 && curNoteFile.length() < 120) {
			curNoteFile.delete();
			return;
		}
		
		File histories = new File(StoragePaths.getTempDir(), "histories/");
		File parentDir2 = new File(histories, parentDir);
		parentDir2.mkdirs();
		FileUtils.prepareDir(StoragePaths.getTempFile());
		
		String[] fileNames = parentDir2.list();
		if (fileNames == null) {
			curNoteFile.delete();
			return;
		}
		
		int count = 0;
		
		long earliest = Long.MAX_VALUE;
		String earliestFileName = null;
		
		long latest = 0;
		String latestFileName = null;
		
		// Ten days: 1000*60*60*24*10 = 864,000,000 ms.
		long oldestAllowed = System.currentTimeMillis() - 1000l * 60l * 60l * 24l * 10l;

		long lastTime = 0;
		String lastFileName = null;
		
		// Names are "<millis>.note" or "<millis>.o.note"; any name whose text before the first dot
		// is not a number is skipped. Entries older than ten days shrink to the single newest,
		// held in lastFileName, while newer ones are counted.
		for (String name : fileNames) {
			int index = name.indexOf('.');
			if (index != -1) {
				try {
					long time = Long.parseLong(name.substring(0, index));
					if (time < oldestAllowed) {
						// 10일 지난 파일은 가장 최근 것 하나만 남긴다.
						if (lastFileName != null) {
							if (time > lastTime) {
								new File(parentDir2, lastFileName).delete();
								lastFileName = name;
								lastTime = time;
							} else {
								new File(parentDir2, name).delete();
							}	
						} else {
							lastFileName = name;
							lastTime = time;
						}
					} else {
						if (time > latest) {
							latest = time;
							latestFileName = name;
						}
						
						if (time < earliest) {
							earliest = time;
							earliestFileName = name;
						}						
						
						count++;
					}
				} catch (Exception ex) {}
			}
		}

		// With no recent entries, every mode saves.
		if (latestFileName != null) {
			if (mode == 2 || mode == 3) {
			} else if (mode == 1) {
				// 명시적 저장시에는 마지막 파일이 한 시간 안의 .o. 파일인 경우는 저장할 필요가 없다.
				if (latestFileName.indexOf(".o.") != -1 && curNoteFile.lastModified() - latest <= 1000l * 60l * 60l) {
					curNoteFile.delete();
					return;
				}
			} else if (curNoteFile.lastModified() - latest > 1000l * 60l * 60l) {
			} else {
				curNoteFile.delete();
				return;
			}
		}
		
		// The name is the current file's modification time, so an entry with the same time is
		// replaced.
		File destFile = new File(parentDir2, curNoteFile.lastModified() + (mode == 1 ? ".o.note" : ".note"));
		destFile.delete();
		if (!curNoteFile.renameTo(destFile))
			curNoteFile.delete();

		// 저장중 최대 개수를 넘은 경우는 오래된 것을 삭제한다.
		if (count >= 10) {
			if (lastFileName != null)
				new File(parentDir2, lastFileName).delete();
			else if (earliestFileName != null)
				new File(parentDir2, earliestFileName).delete();
		}
	}
	
	public static File[] listHistory(String parentDir) {
		File[] files = new File(StoragePaths.getTempDir() + "histories/" + parentDir).listFiles();
		if (files == null) {
			files = new File[0];
		} else {
			Arrays.sort(files, new HistoryFileComparator());
		}
		return files;
	}
	
	public static void openNote(Context context, NoteDocument targetNote, File source) {
		// If the viewer copy already exists it is refreshed in place; otherwise ImportNoteTask
		// rebuilds the show folder under a progress dialog.
		File destNoteFile = new File(StoragePaths.getTempDir() + "show/" + targetNote.pageName + ".notz/" + targetNote.pageName + ".note");
		
		if (destNoteFile.exists()) {
			try {
				FileUtils.copyFile(new File(targetNote.getNoteDir()), new File(new File(StoragePaths.getTempDir() + "show/"), targetNote.pageName + ".notz"), false);
			} catch (Exception ex) {
			}
			
			try {
				FileUtils.copyFile(source, destNoteFile, true);
			} catch (Exception ex) {
				return;
			}
			
			Intent intent = new Intent(context, FiiNoteViewer.class);
			intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("DEST_FILE", targetNote.getNoteFilePath());
			intent.putExtra("SOURCE_FILE", source.getAbsolutePath());
			
			context.startActivity(intent);
		} else {
			TaskProgressDialog<Boolean> dlg = new TaskProgressDialog<Boolean>(context, R.string.copy, 100, null);
			dlg.setTask(new ImportNoteTask(targetNote, source, destNoteFile, context));
			dlg.show();
		}
	}
}
