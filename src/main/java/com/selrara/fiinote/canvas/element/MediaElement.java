/*
 * Represents an attached media item as a curve shape whose path2 holds a reference of the form
 * "path::name", with the path part optionally encoded. Helper methods split that reference for
 * file lookup, image path and link text. Serialization appends path2, pathWidth, pathHeight and
 * rotation after the base shape fields, and copyFrom swaps those same four fields. Stroke width
 * stays zero because setStrokeWidth ignores changes.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.Bounded;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.IOException;

public final class MediaElement extends CurveShape implements Bounded{

	public String path2;
	public int pathWidth,pathHeight,rotation;
	public transient boolean thumbnailChecked;

	public MediaElement() {
		this.strokeWidth = 0;
		this.flags = -1;
	}

	public MediaElement(int type,int color,float[]points,Path path) {
		super(type,color,0,-1,points,true,path,false);
	}

	/**
	 * Returns the part before "::" decoded by FileUtils.decodePath, an empty string when "::"
	 * starts the string, or the whole string unchanged when there is no separator. Example:
	 * "photo.png::Holiday" gives the decoded "photo.png", and "::Holiday" gives "".
	 */
	public static String extractPath(String path){
		int cc = path.indexOf("::");
		if(cc!=-1){
			if(cc == 0)
				path = "";
			else
				path = FileUtils.decodePath(path.substring(0, cc));
		}
		return path;
	}

	/**
	 * Returns the part after "::", or null when there is no separator, when it starts the string
	 * or when nothing follows it. Example: "photo.png::Holiday" gives "Holiday", and "photo.png::"
	 * gives null.
	 */
	public static String extractName(String path){
		int cc = path.indexOf("::");
		if(cc==-1||cc==0||cc==path.length()-2)
			return null;
		return path.substring(cc+2);
	}

	@Override
	public DrawElement copyElement(Context context,String noteDirPath,String attachDir) {
		// The points array is newly allocated with pointCount slots and filled below, so the copy
		// does not share it.
		MediaElement shape = new MediaElement(this.type,this.color,new float[pointCount],new Path(this.path));
		shape.bounds = new RectF(this.bounds);
		shape.matrix.set(this.matrix);
		shape.pointCount = this.pointCount;
		shape.path2 = this.path2;
		shape.pathWidth = this.pathWidth;
		shape.pathHeight = this.pathHeight;
		shape.rotation = this.rotation;
		System.arraycopy(this.points, 0, shape.points, 0, pointCount);
		return shape;
	}

	@Override
	public File resolveFile(NoteDocument nd) {
		File attachment = new File(extractPath(this.path2));
		if(!attachment.exists()){
			attachment = new File(nd.getAttachDir(),extractPath(this.path2));
		}
		return attachment;
	}

	@Override
	public void readFrom(int fileVersion,String noteDirPath,String attachDir,DataReader dr,int fmt,boolean restore,DrawContext drawCtx,
			float[]tmpx2, int spacing, Paint.FontMetricsInt fm) throws IOException {
		// Field order must match writeTo: base shape data first, then path2, width, height and
		// rotation.
		super.readFrom(fileVersion,noteDirPath,attachDir,dr, fmt, restore,drawCtx,tmpx2,spacing, fm);
		path2 = dr.readString();
		pathWidth = dr.readInt();
		pathHeight = dr.readInt();
		rotation = dr.readInt();
	}

	@Override
	public void writeTo(DataWriter dw,float[]tmpx2) throws IOException {
		super.writeTo(dw,tmpx2);
		dw.writeString(path2);
		dw.writeInt(pathWidth);
		dw.writeInt(pathHeight);
		dw.writeInt(rotation);
	}

	@Override
	public void draw(Context context,ColorRegistry cc, Canvas canvas,String resDir,String noteName) {
		ColorRegistry.ColorPickerBinder.mediaPainter.draw(context,cc, canvas, this, null, 1, resDir,noteName,false,0,false);
	}

	@Override
	public void setStrokeWidth(float width){
	}

	@Override
	public void copyFrom(DrawElement from) {
		super.copyFrom(from);
		MediaElement se  = (MediaElement)from;
		int temp = this.rotation;
		this.rotation = se.rotation;
		se.rotation = temp;
		temp = this.pathWidth;
		this.pathWidth = se.pathWidth;
		se.pathWidth = temp;
		temp = this.pathHeight;
		this.pathHeight = se.pathHeight;
		se.pathHeight = temp;
		String t = this.path2;
		this.path2 = se.path2;
		se.path2 = t;
	}

	@Override
	public String getLinkUrl() {
		return this.path2==null?null:extractName(this.path2);
	}

	@Override
	public String getImagePath() {
		return this.path2==null?null:extractPath(this.path2);
	}

	@Override
	public RectF getBounds() {
		return bounds;
	}

	@Override
	public float getLeft() {
		return this.bounds==null?0:this.bounds.left;
	}

	@Override
	public float getWidth() {
		return this.bounds==null?0:this.bounds.width();
	}

	@Override
	public float getHeight() {
		return this.bounds==null?0:this.bounds.height();
	}

	@Override
	public float getTop() {
		return this.bounds==null?0:this.bounds.top;
	}

	/**
	 * True only for a reference with nonzero size whose path does not end in ".jpg" and whose
	 * extension maps to a MIME type starting with "video".
	 */
	public final boolean isVideoThumb(FiiNote fiiNote ){
		if(path2==null||pathWidth==0||pathHeight==0)
			return false;
		String path = extractPath(this.path2);
		if(path.endsWith(".jpg"))
			return false;
		String ext = FileUtils.getExtension(path);
		String mime = fiiNote.mimeResolver.getMimeType(ext);
		if(mime!=null&&mime.startsWith("video")){
			new StringBuilder().append(path.substring(0, path.length()-ext.length())).append(".jpg");
			return true;
		}
		return false;
	}
}
