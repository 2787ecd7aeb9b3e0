/*
 * Keeps an ordered, growable array of markers and handles hit-testing, drawing and saving for
 * them. Adding or inserting grows the array by ten slots when it is full. It also widens maxRight
 * and maxBottom, the running extent of all markers plus a 12 dp margin. Removal never shrinks that
 * extent; write resets it and rebuilds it while saving. The three draw methods read editor state
 * from the given FiiNoteBase to decide which markers to skip or highlight, and pass each remaining
 * marker to the shared marker renderer.
 */
package com.selrara.fiinote.canvas.element;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ElementRenderer;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.DataWriter;

import java.io.IOException;

public final class ElementList{
	public Marker[] items = new Marker[20];
	public int count;
	/**
	 * Both extents start at -Float.MAX_VALUE, so the first expandBounds call always replaces them.
	 */
	public transient float maxRight = -Float.MAX_VALUE,maxBottom=-Float.MAX_VALUE;
	private static Rect tmpRect = new Rect();

	private void expandBounds(Marker item){
		float offset = 12*AppSettings.density;
		if(item.rect.right+offset>this.maxRight)
			this.maxRight = item.rect.right+offset;
		if(item.rect.bottom+offset>this.maxBottom)
			this.maxBottom = item.rect.bottom+offset;
	}
	
	/**
	 * Tests each marker's right-edge corners with a square of half-size s = max(k/2, 12 dp) and
	 * stores the hit in that marker's handle field: 1 for top-right, 2 for bottom-right. The
	 * bottom-right test is skipped when bottom is true. With density 2 and k 60, s is 30, so a
	 * touch counts if it lies within 30 px either way of the corner. Returns the first hit index,
	 * or -1; markers after the hit keep their earlier handle value.
	 */
	public final int findHandleIndex(float x,float y,float k,boolean bottom){
		for(int i=0;i<this.count;i++){
			Marker item = this.items[i];
    		float s = Math.max(k/2, 12*AppSettings.density);
    		boolean hit = false;
    		if(x>=item.rect.right-s&&x<item.rect.right+s){
    			if(y>=item.rect.top-s&&y<item.rect.top+s){
    				item.handle = 1;hit = true;
        		}else if(!bottom&&y>=item.rect.bottom-s&&y<item.rect.bottom+s){
        			item.handle = 2;hit = true;
        		}else{
        			item.handle = 0;
        		}
        	}else{
    			item.handle = 0;
        	}
    		if(hit)
	    		return i;
		}
		return -1;
	}
	
	/**
	 * Among all markers that contain the point, the one with the smallest width plus height wins,
	 * so a small marker nested inside a larger one is picked; on a tie the earlier marker stays.
	 */
	public final Marker findItemAt(float x,float y){
		Marker found = null;
		Marker[] items = this.items;
		for(int c=0;c<count;c++){
			Marker candidate = items[c];
			if(candidate.rect.contains(x, y)){
				if(found==null||found.rect.width()+found.rect.height()>candidate.rect.width()+candidate.rect.height()){
					found = candidate;
				}
			}
		}
		return found;
	}
	
	
	/**
	 * Shifts the markers after index down one slot; maxRight and maxBottom keep their values until
	 * the next write.
	 */
	public final void removeAt(int index){
		if(index<this.count-1){
			System.arraycopy(this.items, index+1, this.items, index, this.count-index-1);
		}
		this.count--;
	}
	
	public final void insertAt(Marker item,int index){
		expandBounds(item);
		if(this.count==items.length){
			Marker[] newone = new Marker[this.count+10];
			System.arraycopy(this.items, 0, newone, 0, this.count);
			this.items = newone;
		}
		if(index==this.count){
			this.items[this.count++] = item;
		}else{
			// Shifts from the end backwards so that no marker is overwritten before it is moved.
			for(int i=this.count;i>index;i--){
				this.items[i] = items[i-1];
			}
			items[index] = item;
			this.count++;
		}
	}
	
	/**
	 * With end false, the new marker goes just before the current last one, which stays last; that
	 * path reads items[count-1], so it requires at least one marker.
	 */
	public final void add(Marker item, boolean end){
		expandBounds(item);
		if(this.count==items.length){
			Marker[] newone = new Marker[this.count+10];
			System.arraycopy(this.items, 0, newone, 0, this.count);
			this.items = newone;
		}
		if(end){
			this.items[this.count++] = item;
		}else{
			this.items[this.count] = this.items[this.count-1];
			this.items[this.count-1] = item;
			this.count++;
		}
	}

	public final void drawAll(FiiNoteBase fiiNote, Canvas canvas){
		// getClipBounds returns false when there is no clip, and then every marker is drawn;
		// otherwise markers outside the clip are skipped, with the test box widened by 12 dp above
		// and to the right.
		boolean limited = canvas.getClipBounds(tmpRect);
		for(int i=0;i<count;i++){
			// The renderer gets the marker's index only when the marker has no text, otherwise -1.
			Marker marker = items[i];
			// The marker at the extra handler's target index is left out of this pass.
			if(fiiNote.editor.extraHandler==null||fiiNote.editor.extraHandler.targetIndex!=i){
				if(!limited||tmpRect.intersects((int)marker.rect.left, (int)(marker.rect.top-12*AppSettings.density), (int)(marker.rect.right+12*AppSettings.density), (int)marker.rect.bottom))
					ColorConstants.markerRenderer.draw(canvas, marker, items[i].text==null?i:-1);
			}
		}
		
	}

	public final void drawSelected(FiiNoteBase fiiNote, Canvas canvas){
		int selectedListItem;
		// With showAllItems set, every marker is drawn; otherwise only the one selected in the
		// page bar is drawn, and it is drawn highlighted.
		if(AppSettings.get(fiiNote).showAllItems)
			selectedListItem = -1;
		else
			selectedListItem = fiiNote.editor.pageBar.selectedIndex;
		boolean limited = canvas.getClipBounds(tmpRect);
		for(int i=0;i<count;i++){
			if((selectedListItem==-1||selectedListItem==i)){
				Marker marker = items[i];
				if(!limited||tmpRect.intersects((int)marker.rect.left, (int)(marker.rect.top), (int)(marker.rect.right+12*AppSettings.density), (int)marker.rect.bottom))
					ColorConstants.markerRenderer.draw(canvas, marker,items[i].text==null?i:-1,selectedListItem==i);
			}
		}
	}

	public final void drawScaled(FiiNoteBase fiiNote, Canvas canvas, float ratio){
		for(int i=0;i<count;i++){
			Marker marker = items[i];
			if(fiiNote.editor.extraHandler==null||fiiNote.editor.extraHandler.targetIndex!=i){
				ElementRenderer.drawScaled(fiiNote,canvas, marker, ratio);
			}
		}
	}

	public final void write(DataWriter dw) throws IOException{
		// The extents are reset here and rebuilt per marker below, so after a save they cover
		// exactly the markers written.
		this.maxBottom = -Float.MAX_VALUE;
		this.maxRight = -Float.MAX_VALUE;
		for(int i=0;i<count;i++){
			// Only the last marker keeps its text; text on every earlier marker is cleared before
			// it is written.
			if(i!=count-1&&this.items[i].text!=null)
				this.items[i].text = null;
			dw.writeInt(ColorConstants.markerRenderer.type);
			Marker item = this.items[i];
			// The length field is seven plus the text length.
			int len = 7;
			if(item.text!=null)
				len+=item.text.length();
			dw.writeInt(len);
			// positions are stored shifted by 15000 and scaled by 5, clamped to DataWriter.maxValue
			if(item.rect.left/AppSettings.density>=DataWriter.maxValue/5f-15000){
				dw.writeInt(DataWriter.maxValue);
			}else{
				dw.writeInt((int)((item.rect.left/AppSettings.density+15000)*5));
			}
			if(item.rect.top/AppSettings.density>=DataWriter.maxValue/5f-15000){
				dw.writeInt(DataWriter.maxValue);
			}else{
				dw.writeInt((int)((item.rect.top/AppSettings.density+15000)*5));
			}
			// Width and height are stored in dp, truncated toward zero.
			dw.writeInt((int)(item.rect.width()/AppSettings.density));
			dw.writeInt((int)(item.rect.height()/AppSettings.density));
			// Text of one character or less is not stored; an int flag for emptyText takes its
			// place.
			if(item.text==null||item.text.length()<=1)
				dw.writeInt(item.emptyText?1:0);
			else
				dw.writeString(item.text);
			this.expandBounds(this.items[i]);
		}
	}
}
