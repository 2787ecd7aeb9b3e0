/*
 * Zips and unzips file trees on disk, reporting progress to a TaskProgressDialog. An export goes
 * from zipWithProgress to ZipExportTask, which counts entries, then to ZipExportCallback, which
 * calls zipFiles and through it the recursive writeEntries. unzip extracts a stream into one of
 * two destination folders, rejects any entry that would land outside its folder, and returns the
 * distinct top-level names of entries placed under dest.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.TaskProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

	/**
	 * Counts regular files below file recursively; directories add nothing themselves, so an empty
	 * or unlistable directory counts 0, as does a path that is neither a file nor listable.
	 */
	public static int countFiles(File file) {
		if (file.isFile())
			return 1;
		File[] subfiles = file.listFiles();
		int fc = 0;
		if (subfiles != null) {
			for (int i=0; i<subfiles.length; i++) {
				fc += countFiles(subfiles[i]);
			}
		}
		return fc;
	}
	
	/**
	 * Returns null if any entry fails, including a rejected path; files already written stay in
	 * place.
	 */
	public static LinkedList<String> unzip(InputStream io, String dest, String special, String altdest, TaskProgressDialog<Boolean> onTaskListener) {
		ZipInputStream zis = null;
		BufferedOutputStream bos = null;
		boolean fail = false;
		int bufferSize = 8192;
		
		HashSet<String> fileNames = new HashSet<String>();
		LinkedList<String> ret = new LinkedList<String>();
		
		try
	      {
	         	zis = new ZipInputStream(new BufferedInputStream(io));
	            ZipEntry ze;
	            // available() at the start is the progress denominator; when it is 0, no progress
	            // is reported and no pause is taken.
	            long fs = io.available();
	            while ((ze = zis.getNextEntry()) != null)
	            {
	            	String filename = ze.getName();
	            	String base;
	            	// Entries starting with special go under altdest and are not added to the
	            	// result.
	            	if (special != null && filename.startsWith(special)) {
	            		base = altdest;
	            		filename = altdest + "/" + filename;
	            	} else {
	            		base = dest;
	            		filename = dest + "/" + filename;
	            		if (ze.getName().length() > 1) {
	            			String fn = ze.getName();
	            			// Searching from index 1 keeps a leading slash from ending the name.
	            			// Example: "Notes/page/a.dat" gives "Notes", and "/x/y" gives "/x".
	            			int k = fn.indexOf('/', 1);
	            			if (k != -1) {
	            				fn = fn.substring(0, k);
	            			}
	            			// The set removes duplicates, so each top-level name appears once in
	            			// ret, in first-seen order.
	            			if (fileNames.add(fn))
	            				ret.add(fn);
	            		}
	            	}
	            	// Directory entries create nothing here; the parent folders are made for each
	            	// file instead.
	            	if (ze.isDirectory()) {
	            		continue;
	            	}
	            	// Rejects entries such as "../x" that resolve outside base; the exception
	            	// turns into a null result.
	            	if (!isInsideDir(base, filename)) {
	            		throw new IOException("Invalid zip entry: " + ze.getName());
	            	}

	            	File par = new File(filename).getParentFile();
	            	if (par != null)
	            		par.mkdirs();

	            	FileOutputStream fos = new FileOutputStream(filename);
	                byte[] bytes = new byte[bufferSize];
	                bos = new BufferedOutputStream(fos, bufferSize);
	                int s;
	                while ((s = zis.read(bytes, 0, bufferSize)) != -1) {
	                   bos.write(bytes, 0, s);
	                }
	                bos.flush();
	                // Syncs the file descriptor so the extracted data reaches storage before the
	                // stream is closed.
	                fos.getFD().sync();
	                bos.close();
	                bos = null;
	                if (fs > 0) {
	                	if (onTaskListener != null)
	                		onTaskListener.setProgress((int) (((fs - io.available()) * (long) 100) / fs));
	                	try {
	                		Thread.sleep(10);
	                	} catch (InterruptedException e) {
	                		
	                	}
	                }
	            }
	      }
	      catch (Exception ioe)
	      {
	    	 fail = true;
	      } finally {
	    	  if (zis != null) {
	    		  try { zis.close(); } catch (Exception e) {}
	    	  }
	    	  // Non-null only while an entry is being written, so this closes a file left open by
	    	  // a failure mid-entry.
	    	  if (bos != null) {
	    		  try { bos.close(); } catch (Exception e) {}
	    	  }
	      }
	      return (fail ? null : ret);
	}

	/**
	 * Canonical paths resolve ".." and links; the trailing separator stops a sibling such as
	 * /data/abcd from passing for base /data/abc.
	 */
	private static boolean isInsideDir(String base, String filename) throws IOException {
		String basePath = new File(base + "/").getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return new File(filename).getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Same as zipWithProgress with no media files and R.string.backup_saved_to as the request
	 * code.
	 */
	public static void zipWithDialog(Activity activity, File[] files, String dest) {
		zipWithProgress(activity, files, dest, R.string.backup_saved_to, null);
	}
	
	public static void zipWithProgress(Activity activity, File[] files, String dest, int requestCode, HashMap<String, HashSet<String>> mediaFiles) {
		// A total of -1 is passed because the entry count is known only after ZipExportTask runs.
		new TaskProgressDialog<Boolean>(activity, R.string.exporting, -1, new ZipExportTask(files, mediaFiles, activity, dest, requestCode)).show();
	}
	
	/**
	 * Entry names are made relative to the parent of files[0], so the inputs are expected to share
	 * that parent. An empty array throws inside the try and returns false, as does any I/O error.
	 */
	public static boolean zipFiles(File[] files, String dest, TaskProgressDialog<Boolean> onTaskListener, HashMap<String, HashSet<String>> mediaFiles) {
		 FileOutputStream dest1 = null;
         ZipOutputStream out = null;

         try {
             dest1 = new FileOutputStream(dest);
             out = new ZipOutputStream(new BufferedOutputStream(dest1));
             // Example: files[0] = /sdcard/a/notes has parent /sdcard/a, length 9, so prefix is 10
             // and /sdcard/a/notes/x.txt becomes the entry notes/x.txt.
             int prefix = files[0].getParentFile().getAbsolutePath().length() + 1;
             byte[] buffer = new byte[8192];
             writeEntries(files, out, buffer, prefix, onTaskListener, mediaFiles);
             // finish writes the zip central directory; flush and sync then push it to storage
             // before close.
             out.finish();
             out.flush();
             dest1.getFD().sync();
         } catch (Exception e) {
        	 return false;
         } finally {
        	 if (out != null) {
             	try { out.close(); } catch (Exception e) {}
             }
         }
         
         return true;
	}
	
	/**
	 * Writes every regular file in subfiles, recursing into directories, then adds the media
	 * entries. Directories produce no entry of their own, so empty ones are absent from the
	 * archive.
	 */
	private static boolean writeEntries(File[] subfiles, ZipOutputStream out, byte[] buffer, int prefix, TaskProgressDialog<Boolean> tpd, HashMap<String, HashSet<String>> mediaFiles) throws IOException {
        if (subfiles == null)
        	return true;
        BufferedInputStream origin = null;
        try
        {
            for (int i = 0; i < subfiles.length; i++)
            {
                  int count;
                  if (subfiles[i].isDirectory()) {
                      // Recursion passes null for media, so media entries are written only once,
                      // at the top level.
                      writeEntries(subfiles[i].listFiles(), out, buffer, prefix, tpd, null);
                      continue;
                  }
                  origin = new BufferedInputStream(new FileInputStream(subfiles[i]), 8192);

                  ZipEntry entry = new ZipEntry(subfiles[i].getAbsolutePath().substring(prefix));
                  out.putNextEntry(entry);
                  while ((count = origin.read(buffer, 0, 8192)) != -1)
                  {
                     out.write(buffer, 0, count);
                  }
                  origin.close();
                  origin = null;

                  // One step per entry, matching the total that ZipExportTask counted; tpd must
                  // not be null here.
                  tpd.incrementProgressBy(1);
                  try {
                		Thread.sleep(10);
                  } catch (InterruptedException e) {
                		// ignore
                  }
            }
            if (mediaFiles != null) {
            	for (Map.Entry<String, HashSet<String>> entries : mediaFiles.entrySet()) {
            		for (String mid : entries.getValue()) {
            			File d = new File(mid);
            			try {
            				origin = new BufferedInputStream(new FileInputStream(d), 8192);
            			} catch (Exception e) {
            				origin = null;
            			}
            			// Media go under a folder named by the map key and keep only the file's
            			// base name; an unreadable file still gets an empty entry and still
            			// advances the progress bar.
            			ZipEntry entry = new ZipEntry(entries.getKey() + "/" + d.getName());
                        out.putNextEntry(entry);
            			if (origin != null) {
                            int count;
                            while ((count = origin.read(buffer, 0, 8192)) != -1)
                            {
                               out.write(buffer, 0, count);
                            }
                            origin.close();
                            origin = null;
                        }
            			
            			tpd.incrementProgressBy(1);
                        try {
                      		Thread.sleep(10);
                        } catch (InterruptedException e) {
                      		// ignore
                        }
            		}
            	}
            	
            }
            return true;
        } finally {
        	// Closes an input left open when an exception interrupts a copy.
        	if (origin != null)
        		try { origin.close(); } catch (Exception e) {}
        }
	}
}
