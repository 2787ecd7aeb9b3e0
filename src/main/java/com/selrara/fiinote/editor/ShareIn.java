/*
 * Takes files, streams or text shared or opened into the app and routes each one to a note import,
 * a bookmark or a re-share. onCreate resolves the incoming URI to a local path, copying the
 * content when no direct path exists. It then dispatches by extension and content: note packages
 * go to progress-dialog tasks, .note files open the matching note, text goes to link or data-URI
 * handling, and other files get an options dialog. Dialog listeners and startImport start crop,
 * bookmark or PDF activities, and onActivityResult resumes each flow by its request code.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.selrara.fiinote.crop.Crop;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.h.c.legacyimport.ShareFileImporter;
import com.selrara.fiinote.h.c.legacyimport.ImageImport;
import com.selrara.fiinote.h.c.legacyimport.ImageImporter;
import com.selrara.fiinote.h.c.legacyimport.ShareHandler;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FileAssocDb;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.FileUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wallet.univer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShareIn extends Activity {
	/**
	 * Created in onCreate only on the generic-file path, just before showFileOptions, which needs
	 * it for the MIME lookup; it stays null on every other path.
	 */
	public FileAssocDb fileImporter;
	File sharedFile;
	/**
	 * The static note fields are read only when request code 46 returns, to share that content
	 * into the chosen page.
	 */
	static File noteFile;
	String intentType;
	CharSequence sharedText;
	CharSequence sharedSubject;
	/**
	 * When false, a cancelled or data-less result for request code 3 finishes the activity.
	 */
	public boolean keepOpen;
	String mimeType;
	/**
	 * Read only when request code 45 returns; a null bookmarkSource makes that result finish the
	 * activity instead of importing.
	 */
	static String bookmarkSource;
	static int bookmarkNumber;
	static boolean bookmarkFlag;
	static CharSequence noteTitle;
	static CharSequence noteBody;
	static String noteMimeType;
	static String noteSource;
	/**
	 * Local path of the shared file; it is null for text-only shares, directories, or content
	 * whose name could not be copied locally.
	 */
	String sourcePath;
	
	final void showFileOptions(){
		// Holds the extension, not the full name; it is used both for the MIME lookup and as the
		// listener's argument.
		final String fileName = FileUtils.getExtension(sharedFile.getName());
		mimeType=this.fileImporter.getMimeType(fileName);
		ArrayList<String> items=new ArrayList<String>();
		// Only files that are neither PDF nor image and are larger than 20971520 bytes (20 MiB)
		// get the warning line; e.g. a 30 MB archive shows the import label plus the warning.
		items.add((mimeType!=null && (mimeType.equals("application/pdf") || mimeType.startsWith("image")))? getString(R.string.import_1) : (sharedFile.length()>20971520? (getString(R.string.import_1)+"\n"+getString(R.string.drop_warn13)) : getString(R.string.import_1)));
		items.add(getString(R.string.share_1).replace("%s", mimeType==null? getString(R.string.unknown) : mimeType));
		items.add(getString(R.string.share_label)+"...");
		items.add(getString(R.string.complete_1));
		// The dialog's click listener receives the clicked position, so reordering these four
		// items changes which action each one runs.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ShareIn.this,android.R.layout.select_dialog_item,(String[])items.toArray(new String[0]));
		FileUtils.newDialogBuilder(ShareIn.this)
		.setTitle(sourcePath)
		.setAdapter(adapter, new ShareOptionsListener(this, fileName))
		.setCancelable(true).setOnCancelListener(new FinishCancelListener(this))
		.setNegativeButton(android.R.string.cancel, new CancelDialogListener2(this)).show();
	}
	
	static void showFileNotice(ShareIn activity, File file, String extension){
		// Shows the file name in the notice, and OK hands the extension to OpenFileListener.
		DialogUtils.showChoiceDialog(activity, R.string.notice_title, activity.getString(R.string.file_notice).replace("%s", file.getName()),
				android.R.string.ok, new OpenFileListener(activity, extension));
	}
	
	// Routes the shared file to the import flow that matches its type and size
	static void startImport(ShareIn activity, boolean confirmPdf){
		// PDFs ask first when confirmPdf is set; the dialog is not cancelable, so either the yes
		// or the no listener always runs.
		if(confirmPdf && activity.mimeType!=null && activity.mimeType.equals("application/pdf")){
			FileUtils.newDialogBuilder(activity).setPositiveButton(R.string.button_yes, new ShowCopyListener(activity))
			.setNegativeButton(R.string.button_no, new DismissShareListener(activity)).setCancelable(false).setTitle(R.string.notice_title)
			.setMessage(R.string.pdf_import_confirm).show();
		}
		else if(activity.mimeType!=null && activity.mimeType.startsWith("image")){
			// API 10 and later use the cropper library and older versions use the in-app Crop
			// activity; both use request code 44, which onActivityResult handles.
			if(Build.VERSION.SDK_INT>=10){
				int rotation=FileUtils.getRotation(activity, activity.sourcePath);
				Intent intent=CropImage.activity(Uri.fromFile(activity.sharedFile)).setInitialRotation(rotation).getIntent(activity);
				// Stored under the same key the legacy path uses, because the code-44 result reads
				// CROP_ROTATION for both paths.
				intent.putExtra("CROP_ROTATION", rotation);
				activity.startActivityForResult(intent, 44);
			}
			else{
				Intent intent=new Intent(activity, Crop.class);
				intent.putExtra("CROP_PATH", activity.sharedFile.getAbsolutePath());
				intent.putExtra("CROP_ROTATION", FileUtils.getRotation(activity, activity.sourcePath));
				activity.startActivityForResult(intent, 44);
			}
		}
		else if(activity.mimeType!=null && activity.mimeType.startsWith("video") && FileUtils.toFile(activity.sourcePath).length()<=20971520L){
			activity.showImageOrVideoChoice(activity.sourcePath, 0, true);
		}
		else if(activity.sharedText!=null && activity.sharedText.length()>0 || activity.sharedFile.length()>1048576L || activity.mimeType!=null
				&& (activity.mimeType.startsWith("video") || activity.mimeType.startsWith("audio") || activity.mimeType.startsWith("application"))){
			activity.showImportChoice(activity.sharedFile, activity.sharedSubject, activity.sharedText, activity.mimeType, activity.intentType);
		}
		else{
			// Small files are read whole; a read failure leaves bytes null and falls back to the
			// choice dialog, while success imports straight into the notes store.
			byte[] bytes=null;
			try{
				bytes=FileUtils.readAll(new FileInputStream(activity.sharedFile), null);
			}
			catch(Throwable e){
				
			}
			if(bytes==null){
				activity.showImportChoice(activity.sharedFile, activity.sharedSubject, activity.sharedText, activity.mimeType, activity.intentType);
			}
			else{
				ShareFileImporter.importSharedFile(activity, activity.sourcePath, NoteStorage.getNotesStore(), null);
			}
		}
	}
	
	/**
	 * Offers two options, create a note (labelled TXT when there is no file) or set a bookmark;
	 * the title falls back to the shared text when the subject is null.
	 */
	final void showImportChoice(final File noteFile,final CharSequence title,final CharSequence sharedText,final String fileName,final String mimeType){
		getIntent();
		FileUtils.newDialogBuilder(ShareIn.this)
		.setTitle(title==null? sharedText : title)
		.setAdapter(new ArrayAdapter<String>(ShareIn.this,android.R.layout.select_dialog_item,new String[]{getString(R.string.create_note_1).replace("%s", noteFile==null? "TXT" : getString(R.string.rich_note)),getString(R.string.set_bookmark)}), new FileShareChoiceListener(this, noteFile, title, sharedText, fileName, mimeType))
		.setCancelable(true).setOnCancelListener(new FinishOnCancelListener(this))
		.setNegativeButton(android.R.string.cancel, new CancelDialogListener22(this)).show();
	}
	
	/**
	 * Same two-option layout as showImportChoice, labelled MP4 or JPG; the listener receives the
	 * path, rotation and video flag.
	 */
	final void showImageOrVideoChoice(final String filePath,final int rotation,final boolean mp4File){
		FileUtils.newDialogBuilder(ShareIn.this)
		.setTitle(this.sourcePath)
		.setAdapter(new ArrayAdapter<String>(ShareIn.this,android.R.layout.select_dialog_item,new String[]{getString(R.string.create_note_1).replace("%s", mp4File? "MP4" : "JPG"),getString(R.string.set_bookmark)}), new ShareChoiceListener(this, filePath, rotation, mp4File))
		.setCancelable(true).setOnCancelListener(new ShareDialogDismissListener(this))
		.setNegativeButton(android.R.string.cancel, new DialogCancelClickListener(this)).show();
	}
	
	/**
	 * Returns false when the permission check fails or the view intent throws (after a toast); the
	 * file is exposed through FileUtils.getUriForFile with read permission granted.
	 */
	final boolean openInExternalApp(){
		if(!FileUtils.checkPermission(this))
			return false;
		
		try{
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.putExtra("FiiNote",true);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			final String TYPE=this.mimeType;
			File noteFile=FileUtils.toFile(EditorIntentHandler.toShareablePath(sharedFile.getAbsolutePath()));
			if(TYPE != null){
				// setData alone clears any type on an Intent, so the MIME type is attached only
				// through setDataAndType.
				intent.setDataAndType(FileUtils.getUriForFile(this,noteFile), TYPE);
			}
			else{
				intent.setData(FileUtils.getUriForFile(this,noteFile));
			}
			startActivity(Intent.createChooser(intent,this.getString(R.string.share_via)));
			return true;
		}
		catch(Exception e){
			Toast.makeText(this,R.string.runtask_error1, Toast.LENGTH_LONG).show();
		}
		return false;
	}
	
	final boolean shareToExternalApp(){
		// An incoming SEND intent is re-sent as is, with the detected type if one is known,
		// instead of building a new one.
		if(Intent.ACTION_SEND.equals(getIntent().getAction())){
			final Intent intent=ShareIn.this.getIntent();
			finish();
			if(mimeType!=null)
				intent.setType(mimeType);
			// A delivered intent carries this activity as its component; clearing it makes the
			// intent implicit again so it resolves to other apps.
			intent.setComponent(null);
			startActivity(intent);
			return true;
		} 
		
		if(!FileUtils.checkPermission(this))
			return false;
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.putExtra("FiiNote",true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		File noteFile=FileUtils.toFile(EditorIntentHandler.toShareablePath(sharedFile.getAbsolutePath()));
		intent.putExtra(Intent.EXTRA_STREAM,FileUtils.getUriForFile(this,noteFile));
		if(mimeType!=null)
			intent.setType(mimeType);
		try{
			startActivity(Intent.createChooser(intent,getString(R.string.share_via)));
		}
		catch(Exception e){
			Toast.makeText(this,R.string.runtask_error2, Toast.LENGTH_LONG).show();
			return false;
		}
		// Finishes only once the chooser started; on failure the activity stays open and false is
		// returned.
		finish();
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 3 is the PDF conversion result; when page images are returned they are imported
		// into the folder built for PDF_PATH, otherwise the activity finishes.
		if(requestCode==3){
			if(resultCode==RESULT_OK && data!=null){
				final String NOTE=data.getStringExtra("PDF_PATH");
				NoteFolder noteStore=NoteStorage.getNotesStore();
				String folderPath= NoteStorage.buildNotePath(ShareIn.this, noteStore, NOTE);
				String[] pdf2jpgsPath=data.getStringArrayExtra("PDF2JPGS_PATH");
				if(pdf2jpgsPath.length>0){
					ImageImporter.importImages(this, pdf2jpgsPath, noteStore, folderPath);
					return;
				}
				finish();
				return;
			}
			if(!keepOpen)
				finish();
			return;
		}
		if(44==requestCode){
			if(resultCode==RESULT_OK && data!=null){
				String imagePath=null;
				// Reads the crop output from the same source that startImport used on this API
				// level.
				if(Build.VERSION.SDK_INT>=10){
					imagePath=CropImage.getActivityResult(data).getUri().getPath();
				}
				else imagePath=data.getStringExtra("CROP_RESULT_PATH");
				final String IMG=imagePath;
				if(IMG!=null){
					int rotation=0;
					if(Build.VERSION.SDK_INT>=10){
						// On the cropper path, the rotation is kept only when the returned path
						// equals the CROP_PATH extra; otherwise it stays 0.
						if(IMG.equals(data.getStringExtra("CROP_PATH")))
							rotation=data.getIntExtra("CROP_ROTATION", 0);
					}
					else rotation=data.getIntExtra("CROP_ROTATION", 0);
					// Returns without finishing, so the activity stays open for the JPG/bookmark
					// dialog.
					showImageOrVideoChoice(IMG,rotation,false);
					return;
					}	
			}
			finish();
			return;
		}
		// Code 45 imports the pending bookmark image into the picked page; a missing page or
		// source finishes the activity.
		if(45==requestCode){
			if(resultCode==RESULT_OK && data!=null){
				final String NOTE=data.getStringExtra("BOOKMARK_PAGE");
				if(NOTE!=null && ShareIn.bookmarkSource!=null){
					NoteFolder noteStore=NoteStorage.getNotesStore();
					ImageImport.importImage(ShareIn.this,ShareIn.bookmarkSource, noteStore, ShareIn.bookmarkNumber, NOTE,ShareIn.bookmarkFlag);
					return;
				}
			}
			finish();
			return;
		}
		if(46==requestCode){
			if(resultCode==RESULT_OK && data!=null){
				final String NOTE=data.getStringExtra("BOOKMARK_PAGE");
				// At least one of body, title or file must be pending, or the result just
				// finishes.
				if(NOTE!=null && (ShareIn.noteBody!=null || ShareIn.noteTitle!=null || ShareIn.noteFile!=null)){
					NoteFolder noteStore=NoteStorage.getNotesStore();
					ShareHandler.shareFileToFolder(ShareIn.this, ShareIn.noteFile, ShareIn.noteTitle, ShareIn.noteBody, ShareIn.noteMimeType, ShareIn.noteSource, noteStore, NOTE);
					return;
				}
			}
			finish();
			return;
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// Storage directories must exist before any later step reads paths or copies content.
		StoragePaths.initDirs(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An empty view: the activity only hosts dialogs and launches other screens.
		setContentView(new View(ShareIn.this));
		Intent intent=this.getIntent();
		final String ACTION=intent.getAction();
		if(Intent.ACTION_SEND.equals(ACTION) || Intent.ACTION_VIEW.equals(ACTION)){
			Uri uri;
			// VIEW prefers the data URI and SEND prefers EXTRA_STREAM; each falls back to the
			// other when its first choice is null.
			if(Intent.ACTION_VIEW.equals(ACTION)){
				uri=intent.getData();
			}
			else{
				uri=(Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
			}
			if(uri==null){
				if(Intent.ACTION_VIEW.equals(ACTION)){
					uri=(Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
				}
				else{
					uri=intent.getData();
				}
			}
			Log.d("FreeNote","ShareIn uri:"+uri);
			
			if(uri!=null){
				this.sourcePath=FileUtils.getPath(this,uri);
				// Without a resolvable path the content is copied locally under a sanitized name;
				// if that name is rejected, sourcePath stays null and the share is handled as
				// text.
				if(this.sourcePath==null){
					final String PATH=localFileName(FileUtils.getFileName(this, uri));
					if(PATH!=null){
						this.sourcePath=FileUtils.copyToLocal(this,uri,PATH);
					}
				}
			}
			else this.sourcePath=null;
			sharedFile=null;
			if(this.sourcePath!=null){
				// These packages return at once to an import task, skipping the text extras, the
				// storage init and all later routing.
				if(this.sourcePath.endsWith(".notz") || this.sourcePath.endsWith(".fpt")){
					TaskProgressDialog dialog=new TaskProgressDialog(ShareIn.this,R.string.dropfile_reading,100,null);
					dialog.setTask(new ImportSharedNoteTask(ShareIn.this,dialog));
					dialog.show();
					return;
				}
				this.sharedFile=FileUtils.toFile(this.sourcePath);
				if(!this.sharedFile.exists() || !this.sharedFile.canRead()){
					Log.d("FreeNote","ShareIn cannot read:"+this.sourcePath);
					Toast.makeText(this,R.string.share_4, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				// A directory counts as no file: both fields are cleared, so routing continues as
				// a text share.
				if(this.sharedFile.isDirectory()){
					Log.d("FreeNote","ShareIn directory");
					this.sourcePath=null;
					this.sharedFile=null;
				}
			}
			
			try{
				sharedText=intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
				sharedSubject=intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
			}
			catch(Exception e){
				
			}
			
			intentType=intent.getType();
			
			// A nonzero result shows a warning and stops routing, leaving the activity open behind
			// the dialog.
			if(com.selrara.fiinote.storage.NoteStorage.initStorage(this,false)!=0){
				DialogUtils.showConfirmActionDialog(this,
									this.getString(R.string.thirdparty_warn2),
									this.getString(R.string.txt_start));
			}
			else{
				//open a .note file directly
				if(this.sourcePath!=null && this.sourcePath.endsWith(".note")){
					final String NOTE=FileUtils.toFile(this.sourcePath).getName();
					final NoteEntry E=com.selrara.fiinote.storage.NoteStorage.findNote(NOTE.substring(0, NOTE.length() - 5),(NoteFolder)null);
					if(E!=null){
						String candidate=ImportDialog.getClipboardCandidate(this,true);
						if(candidate!=null)
							AppSettings.setClipboardLink(candidate);
						AppSettings.setCurrentNote(E.fileName);
						NavHelper.clearStack();
						Intent intent2 =new Intent(this,FiiNote.class);
						intent2.putExtra("RUN_SELF", true);
						// The editor is started as a cleared task top, after the navigation stack
						// is reset and the note is made current.
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
	        							| Intent.FLAG_ACTIVITY_CLEAR_TOP
	        							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(intent2);
						finish();
						return;
					}
					finish();
					return;
				}
				//text share open
				if(this.sourcePath==null){
					if(this.sharedText!=null||this.sharedSubject!=null){
						if(this.sharedText!=null){
							String txt=this.sharedText.toString();
							String candidate=ImportDialog.validateCandidate(txt,true);
							if(candidate!=null && !candidate.startsWith("https://www.asuswebstorage.com") && !candidate.startsWith("https://db.tt/")){
								// When the link equals the stored clipboard link, the stored value
								// is replaced with the first excluded prefix.
								if(candidate.equals(AppSettings.getInstance(this).clipboardLink))
									AppSettings.setClipboardLink("https://www.asuswebstorage.com");
								((ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE)).setText(candidate);
								NavHelper.clearStack();
								Intent intent2 =new Intent(this,FiiNote.class);
								intent2.putExtra("RUN_SELF", true);
								intent2.setData(Uri.parse("fiinote_open://1"));
								intent2.setFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK 
	        							| Intent.FLAG_ACTIVITY_SINGLE_TOP
	        							| Intent.FLAG_ACTIVITY_CLEAR_TOP
	        							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								startActivity(intent2);
								finish();
								return;
							}
							if(txt.startsWith("data:")){
								final int I=txt.indexOf(";base64,", 5);	
								if(I!=-1){
									this.mimeType=txt.substring(5, I).toLowerCase();
									// Only image types are decoded to a temp .jpg; any other type,
									// or an exception while writing, falls through to the text
									// choice dialog.
									if(this.mimeType.startsWith("image/")){
										File tmp=new File(StoragePaths.getTempDir());
										tmp.mkdirs();
										// The old temp file is deleted before a new one is created
										// in the temp directory.
										FileUtils.delete(StoragePaths.getTempFile());
										try{
											sharedFile=File.createTempFile("tmp", ".jpg",tmp);
											FileOutputStream o=new FileOutputStream(sharedFile);
											try{
												FileUtils.writeBytes(o, Base64Codec.decode(txt.substring(I+8)));
											}
											finally{
												o.close();
											}
											this.sourcePath=sharedFile.getAbsolutePath();
											Log.d("FreeNote","ShareIn try import");
											new EnableFlagTask(this).run();
											return;
										}
										catch(Exception E){
											
										}
										
									}
								}
							}
						}
						
						// Passing a null file makes the dialog label the note as TXT.
						this.showImportChoice(null,this.sharedSubject,this.sharedText,null,this.intentType);
						return;
					}
					Log.d("FreeNote","ShareIn all=null");
					finish();
					return;
				}
				else{
					// Backup-style extensions go to their own tasks; every other file opens the
					// options dialog.
					if(this.sourcePath.endsWith(".fne") || this.sourcePath.endsWith(".fnb")){
						new SendTask(this).run();
						return;
					}
					if(this.sourcePath.endsWith(".b.zip")){
						new RefreshTask(this).run();
						return;
					}
					fileImporter=new FileAssocDb(this);
					showFileOptions();
				}
				
			}
		}
		else{
			finish();
		}
	}
	
	/**
	 * Keeps only the last path component of the provider's name, e.g. "a/b/c.txt" becomes "c.txt";
	 * it returns null for null, empty, "." or ".." names, and a null result skips the local copy.
	 */
	private static String localFileName(String name){
		if(name==null)
			return null;
		String base=new File(name).getName();
		if(base.length()==0 || base.equals(".") || base.equals(".."))
			return null;
		return base;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
