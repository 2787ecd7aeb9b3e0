/*
 * Turns image files into notes. importImage and importImageFolder open a progress dialog running a
 * SingleImageImportTask or an ImageFolderImportTask, and those tasks call importFile for each
 * image. importFile copies the file into a fresh note's attachment folder, wraps it in a
 * MediaElement and saves a NoteDocument; with no page name the image is placed on the drawing
 * layer scaled to the screen, and with a page name it is embedded as an attachment span in the
 * text, followed by blank rows covering its height.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.AttachmentSpan2;

import java.io.File;
import java.io.IOException;

public final class ImageImport {

	/**
	 * Counts direct entries whose names match any pattern; a null listing, such as for an
	 * unreadable path, counts as zero.
	 */
	private static int countImages(File dir,String[] exts)
	{
		int count=0;
        String[] list=dir.list();
        for(String n:list==null?new String[0]:list)
        {
			if(FileUtils.matchesAny(n,exts))
				count++;
		}
		return count;
	}
    /**
     * Returns the new note's page name, or null when the file has no decodable bounds or cannot be
     * copied; a failed save throws IOException. A rotation of -1 reads the rotation from the
     * copied file's EXIF data.
     */
    static String importFile(Context context,File file,NoteFolder nb,String nbpath,long createdAt,int rotation,boolean recursive,String pageName,String pagePath) throws IOException
	{
		  BitmapFactory.Options op=new BitmapFactory.Options();
			 
		  boolean isVideo=recursive;
		  
		   if(!isVideo)
		   {
		    // Only the bounds are decoded, so no pixels are loaded; a zero or negative size means
		    // the file is not a readable image.
		    op.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(file.getAbsolutePath(),op);
		    if(op.outHeight<=0 || op.outWidth<=0)
			  return null;
		   }	
		   
		   
		   String notePath=nb.getPrefix()+nbpath;
		   String storePath=NoteEntry.randomKey();
		   String ext=isVideo?FileUtils.getExtension(file.getName()):".jpg";
 		   File dstFile=FileUtils.copyToDir(file,NoteDocument.buildAttachDir(notePath,storePath),ext,false);
		   if(dstFile==null)
			   return null;
	
		   // Size comes from a decoded frame when one is available, else 400x225; the frame is
		   // also saved as a .jpg beside the copy, in place of its extension.
		   if(isVideo)
		   {
			   String path=dstFile.getAbsolutePath();
			   String ex=FileUtils.getExtension(dstFile.getName());
			   
			   Bitmap bmp=FileUtils.decodeBitmap(path);
			   if(bmp==null)
			   {
			    op.outWidth=400;
			    op.outHeight=225;
			   }
			   else
			   {
			     op.outWidth=bmp.getWidth();
				 op.outHeight=bmp.getHeight();
				 
				 BitmapCache.saveBitmap(bmp,new File(path.substring(0,path.length()-ex.length())+".jpg"),null);
				 
				 bmp.recycle();
			   }
		   }
		   
			Layer bodyle=new Layer();
				  
			MediaElement le=new MediaElement();
			le.color=-8355712;
			le.points=new float[4];

			le.pointCount=4;
			le.path2=pageName==null?dstFile.getName():dstFile.getName()+"::"+pageName;
			le.pathWidth=op.outWidth;
			le.rotation=rotation==-1?FileUtils.getExifRotation(dstFile.getAbsolutePath()):rotation;
			le.pathHeight=op.outHeight;
			
			if(pageName==null)
			{
				// fit the image within 61.8% of the screen, never enlarging it
				DisplayMetrics dm=context.getResources().getDisplayMetrics();
				float preferredwidth=0.618f*dm.widthPixels;
				float preferrredheight=0.618f*dm.heightPixels;
				
				// Rotation 90 or 270 swaps the sides. On a 1080x1920 screen a 4000x3000 image at
				// rotation 0 gets scalew 667.4/4000 ≈ 0.167 and scaleh 1186.6/3000 ≈ 0.396; the
				// smaller, 0.167, gives about 667x500.
				float w=le.rotation==0||le.rotation==180?op.outWidth:op.outHeight;
			    float h=le.rotation==0||le.rotation==180?op.outHeight:op.outWidth;
				float scalew=preferredwidth/w;
				float scaleh=preferrredheight/h;
				if(scalew>1 || scalew<=0)
					scalew=1;
				if(scaleh>1 || scaleh<=0)
					scaleh=1;
				float scale=scalew>scaleh?scaleh:scalew;
				
				le.points[0]=0;
				float d=35.16f*AppSettings.density;
				le.points[1]=d*1.3f;
				le.points[2]=w*scale+2*AppSettings.density;
				le.points[3]=h*scale+2*AppSettings.density+le.points[1];
				
				bodyle.add(le);
			}
			
  		    NoteDocument doc=new NoteDocument(notePath,storePath,null,bodyle);
			 // In the page layout the box is the raw image size, without screen fitting.
			 if(pageName!=null)
			 {
				le.points[0]=0;
				le.points[1]=0;
				le.points[2]=op.outWidth;
				le.points[3]=op.outHeight;
				
			    AttachmentSpan as=new AttachmentSpan(doc.getAttachDir(),dstFile.getName(),le,Math.max((int)(op.outWidth/AppSettings.density),10));
				 
			    int lengthPerRow=(int)(29.2f*AppSettings.density+0.5f);
			    lengthPerRow=(int)(lengthPerRow*AppSettings.lineSpacings[0]+0.5f);
			    
				// Rows are the image height over the scaled line height, rounded up, plus one; a
				// 300-pixel image with 60-pixel rows gives 5 + 1 = 6 newlines.
				int rows=(int)((op.outHeight+lengthPerRow-1.0f)/lengthPerRow);
				rows++;
				
				FiiSpannableStringBuilder sb=SpanUtils.createSpanned("\ufffc",as);
			    StringBuilder rowstr=new StringBuilder(rows);
			    for(int i=0;i<rows;i++)
			    	rowstr.append('\n');
			    
				doc.scrollY=Math.max((int)((op.outWidth)/AppSettings.density),10);
				
				doc.text=new FiiSpannableStringBuilder(pagePath);
		        doc.text=AttachmentSpan2.appendAttachment(doc.text,pageName, 3, 7);
		        
			    doc.text.append(rowstr).append(sb).append('\n');
			 }
			 doc.createdAt=createdAt;
			 doc.title=pagePath;
			 
			 doc.hasFontFile=true;
			 
			 bodyle.markDirty(doc);
			 if(!doc.saveNote(context,true,false,true))
			 {
			  throw new IOException();
			 }
			 return doc.pageName;
	}
	public static void importImage(final Context context,String path,final NoteFolder nb,int rotation,String nbpath,boolean recursive) {
	    
		final File file=new File(path);
	    
		// This dialog gets -1 as its maximum, while importImageFolder passes the image count that
		// its task advances per file.
		final TaskProgressDialog dialog=new TaskProgressDialog(context,R.string.importing,-1,null);
		dialog.setTask(new SingleImageImportTask(nb,nbpath,context,file,rotation,recursive));
		dialog.show();
	}
	
	public static void importImageFolder(final Context context,String path,final NoteFolder nb,int rotation,boolean recursive,String nbpath,String pagePath) {
		
		
		final String[] exts=FileUtils.split("*.jpg;*.png;*.gif;*.bmp",';');
	    
		int count=-1;
		
	    final File file=new File(path);
		
	    if(file.isDirectory())
	    {
	    	count=countImages(file,exts);
            // An empty directory gets a toast and no task; when the context is ShareIn, that
            // activity is closed too.
            if(count==0)
            {
               Toast.makeText(context,R.string.no_images_found,Toast.LENGTH_SHORT).show();
               if(context instanceof ShareIn)
                ((ShareIn)context).finish();
               return;
            }
	    }
	    
		TaskProgressDialog dialog=new TaskProgressDialog(context,R.string.importing,count,null);
		dialog.setTask(new ImageFolderImportTask(file,context,nb,path,exts,rotation,recursive,pagePath,dialog,nbpath));
		dialog.show();
	}
}
