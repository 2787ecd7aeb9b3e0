/*
 * Classifies a file name into an attachment kind and holds the fields an attachment carries;
 * create sets only kind and fileName.
 */
package com.selrara.fiinote.transfer;

import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.notes.NoteEntry;

import java.net.URLConnection;

public final class AttachmentInfo {
	public NoteDocument info;
	public NoteEntry format;
	public int kind;
 
	public String label;
	public byte[] data;
	public String mimeType;
	public String fileName;
	
	public AttachmentInfo(int kind){
		this.kind=kind;
	}
	// kind: 1 text, 5 image, 6 .notz, 7 other, 9 pdf
	public static AttachmentInfo create(String s){
		// The type is guessed from the name's extension alone and may be null, which the branches
		// below guard against.
		String type = URLConnection.guessContentTypeFromName(s);
		AttachmentInfo att;
		
		// The case-insensitive .notz test runs first, so A.NOTZ is kind 6; a null or unmatched
		// type ends as kind 7.
		if(s.toLowerCase().endsWith(".notz")){
			att = new AttachmentInfo(6);
			att.fileName=s; 
		} else  {
			if(type!=null && type.startsWith("image/")){
				att = new AttachmentInfo(5);
				att.fileName=s; 
			} else  if(type!=null && type.startsWith("text/")){
				att = new AttachmentInfo(1); 
				att.fileName=s; 
			} else if(type!=null && type.equals("application/pdf")){
				att = new AttachmentInfo(9); 
				att.fileName=s; 
			} else {
				att = new AttachmentInfo(7); 
				att.fileName=s; 
			}
		} 
		
		return att;
	}
}
