/*
 * Models a group of drawing elements that moves, transforms, copies and serializes as one unit,
 * optionally framed by an image described by imagePath, width, height, matrix and a clip path.
 * Reading and writing mirror each other. writeTo emits an optional GroupHeader first, then each
 * child with its type, plus a type-40 text box right after any curve shape that has a label.
 * readFrom folds those pieces back into the frame fields and the shape labels. Bounds are derived
 * from the children by recomputeBounds, and the frame matrix and clip follow moves and transforms
 * only while imagePath is set.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.Bounded;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.ItemList;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public final class GroupElement extends DrawElement implements Bounded{
	
	/**
	 * Scratch path shared by the draw call of every group.
	 */
	private static Path drawPath = new Path();
	public final LinkedList<DrawElement>children = new LinkedList<DrawElement>();
	public int width, height;
	public String imagePath;
	public Path clipPath = new Path();
	
	public GroupElement() {
		super(60);
	}
	
	/**
	 * Accumulates text length over elements. Types 12 and 20 return Integer.MAX_VALUE, a type-40
	 * text box adds its text length, and a curve shape adds its label's text length when it has
	 * text; any other element returns count unchanged.
	 */
	public static int addTextLength(DrawElement be,int count) {
		if(be.type == 12||be.type == 20){
			return Integer.MAX_VALUE;
		}else if(be.type == 40){
			TextBox2 tb = (TextBox2)be;
			if(tb.text!=null){
				count+=tb.text.length();
			}
		}else if(be instanceof CurveShape){
			CurveShape cs = (CurveShape)be;
			if(cs.hasText()){
				count+=cs.label.text.length();
			}
		}
		return count;
	}
	
	@Override
	public DrawElement copyElement(Context context,String noteDirPath,String attachDir) {
		GroupElement ge = new GroupElement();
		for(DrawElement each:this.children){
			ge.children.add(each.copyElement(context,noteDirPath,attachDir));
		}
		ge.bounds = new RectF(this.bounds);
		ge.imagePath = this.imagePath;
		ge.width = this.width;
		ge.height = this.height;
		ge.matrix.set(this.matrix);
		ge.clipPath = new Path(this.clipPath);
		return ge;
	}
	
	public final MediaElement findImageElement(){
		for(DrawElement be:this.children){
			if(be instanceof MediaElement){
				return (MediaElement)be;
			}
		}
		return null;
	}
	
	@Override
	public File resolveFile(NoteDocument nd) {
		MediaElement me = this.findImageElement();
		if(me == null)
			return null;
		File f = new File(MediaElement.extractPath(me.path2));
		if(!f.exists()){
			f = new File(nd.getAttachDir(),MediaElement.extractPath(me.path2));
		}
		return f;
	}
	
	/**
	 * Net effect: if any child has a type other than 20, bounds are the union of those children
	 * only; if every child is type 20, bounds are the union of all of them. For example, children
	 * [type 20 at (0,0,10,10), type 5 at (50,50,60,60)] give (50,50,60,60). With no children,
	 * bounds stay empty.
	 */
	public final void recomputeBounds(){
		bounds.setEmpty();
		Iterator<DrawElement>iter = this.children.iterator();
		// elements of type 20 only count until the first element of another type is found
		while(iter.hasNext()){
			DrawElement be = iter.next();
			if(be.type!=20){
				// Discards what the leading type-20 children added.
				bounds.setEmpty();
				bounds.union(be.bounds);
				break;
			}else{
				bounds.union(be.bounds);
			}
		}
		while(iter.hasNext()){
			DrawElement be = iter.next();
			if(be.type!=20){
				bounds.union(be.bounds);
			}
		}
	}
	
	@Override
	public final void moveBy(float tx,float ty){
		for(DrawElement be:this.children)
			be.moveBy(tx, ty);
		this.bounds.offset(tx, ty);
		if(imagePath!=null){
			this.matrix.postTranslate(tx, ty);
			this.clipPath.offset(tx, ty);
		}
	}
	
	@Override
	public final void transformBy(float scale,float degree,float tx,float ty,float px,float py,Matrix tmp ){
		for(DrawElement be:this.children){
			be.transformBy(scale, degree, tx, ty, px, py,tmp);
		}
		recomputeBounds();
		if(imagePath!=null){
			// The frame matrix gets the same scale, rotation about (px, py) and translation as the
			// children, and tmp is rebuilt with that transform to map the clip path.
			this.matrix.postScale(scale, scale, px, py);
			this.matrix.postRotate(degree, px, py);
			this.matrix.postTranslate(tx, ty);
			
			tmp.setScale(scale, scale, px, py);
			tmp.postRotate(degree, px, py);
			tmp.postTranslate(tx,ty);
			this.clipPath.transform(tmp);
		}
	}
	
	@Override
	public void applyMatrix(boolean caculateBounds, float sx, float sy,
			Matrix matrix) {
		
	}
	
	@Override
	public void readFrom(int fileVersion,String noteDirPath,String attachDir,DataReader dr,int fmt,boolean restore,
			DrawContext drawCtx,float[]tmpx2, int spacing,Paint.FontMetricsInt fm)
			throws IOException {
		// count covers every stored entry, including the header and the label text boxes that
		// writeTo adds.
		int count = dr.readInt();
			CurveShape shape = null;
			GroupHeader header = null;
			boolean add = false;
			for(int i=0;i<count;i++){
				DrawElement be = (DrawElement)DrawElement.readElement(fileVersion,noteDirPath,attachDir,dr, fmt, restore,drawCtx,tmpx2,spacing, fm);
				if(be == null)
					continue;
				// A header is kept aside instead of being added as a child; if several appear, the
				// last one wins.
				if(be instanceof GroupHeader){
					header = (GroupHeader)be;
					continue;
				}
				add = true;
				// a text box right after a curve shape is that shape's label
				if(shape!=null){
					// A type-40 entry here is consumed as the label and not added as a child; if
					// its text is null, the label is cleared.
					if(be.type == 40){
						shape.label = ((TextBox2)be).text==null?null:(TextBox2)be;
						add = false;
					}else{
						shape.label = null;
					}
					shape = null;
				}
				if(add){
					this.children.add(be);
					if(be instanceof CurveShape){
						CurveShape cs = (CurveShape)be;
						// Only shapes that came back with a label wait for the next entry to
						// supply it.
						if(cs.label!=null)
							shape = cs;
					}
				}
			}
			this.recomputeBounds();
			if(header!=null){
				this.imagePath = header.label;
				this.width = header.width;
				this.height = header.height;
				this.matrix.set(header.matrix);
				this.clipPath.rewind();
				// The clip is the frame rectangle (0,0,width,height) mapped through the frame
				// matrix, as in setFrame.
				this.clipPath.addRect(0,0,this.width,this.height,Path.Direction.CCW);
				this.clipPath.transform(matrix);
			}
	}
	@Override
	public void copyFrom(DrawElement from) {
		GroupElement ge  = (GroupElement)from;
		RectF t3 = this.bounds;
		this.bounds = ge.bounds;
		ge.bounds = t3;
		Path path = this.clipPath;
		this.clipPath = ge.clipPath;
		ge.clipPath = path;
		int temp = this.height;
		this.height = ge.height;
		ge.height = temp;
		temp = this.width;
		this.width = ge.width;
		ge.width = temp;
		String t = this.imagePath;
		this.imagePath = ge.imagePath;
		ge.imagePath = t;
		Matrix tm = this.matrix;
		this.matrix = ge.matrix;
		ge.matrix = tm;
		
		Iterator<DrawElement> ito = ge.children.iterator();
		for(DrawElement each:this.children){
			if(!ito.hasNext())
				break;
			DrawElement ee = ito.next();
			ee.copyFrom(each);
		}
	}

	@Override
	public float[] getPoints() {
		return null;
	}
	
	@Override
	public void writeTo(DataWriter dw,float[]tmpx2) throws IOException {
		// The count written must match what readFrom loops over: one per child, one for the header
		// when framed, and one per labelled curve shape.
		int count = (this.imagePath==null)?0:1;
		for(DrawElement each:this.children){
			if(each instanceof CurveShape){
				CurveShape cs = (CurveShape)each;
				if(cs.hasText())
					count++;
			}
		}
		dw.writeInt(count+children.size());
		if(this.imagePath!=null){
			GroupHeader gh = new GroupHeader();
			gh.label = imagePath;
			gh.width = this.width;
			gh.height = this.height;
			gh.matrix.set(this.matrix);
			dw.writeInt(gh.type);
			gh.writeTo(dw,tmpx2);
		}
		for(DrawElement be:this.children){
			dw.writeInt(be.type);
			be.writeTo(dw,tmpx2);
			if(be instanceof CurveShape){
				CurveShape cs = (CurveShape)be;
				if(cs.hasText()){
					// The label follows its shape as a type-40 entry, which readFrom turns back
					// into the shape's label.
					dw.writeInt(40);
					cs.label.writeTo(dw, tmpx2);
				}
			}
		}
	}

	@Override
	public void draw(Context context,ColorRegistry cc, Canvas canvas,String resDir,String noteName) {
		ColorRegistry.ColorPickerBinder.groupPainter.draw(context,cc, canvas, this, drawPath, 1, resDir,noteName,false,0,false);
	}

	@Override
	public void recordState(ItemList ics, boolean o2n) {
		for(DrawElement each:this.children)
			each.recordState(ics, o2n);
	}
	
	/**
	 * Scales the frame by ratio and places its origin at the current top-left of bounds. Example:
	 * width 400, height 300, ratio 0.5, bounds.left 100 and bounds.top 20 give a clip rectangle
	 * from (100,20) to (300,170).
	 */
	public void setFrame(String path,int w,int h,float ratio){
		this.imagePath = path;
		this.width = w;
		this.height = h;
		matrix.setScale(ratio, ratio);
		matrix.postTranslate(this.bounds.left, this.bounds.top);
		clipPath.rewind();
		clipPath.addRect(0, 0, width, height, Path.Direction.CCW);
		clipPath.transform(matrix);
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

	@Override
	public String getImagePath() {
		MediaElement me = this.findImageElement();
		return me==null||me.path2==null?null:MediaElement.extractPath(me.path2);
	}

	@Override
	public String getLinkUrl() {
		MediaElement me = this.findImageElement();
		return me==null||me.path2==null?null:MediaElement.extractName(me.path2);
	}
}
