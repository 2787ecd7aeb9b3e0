/*
 * Carries a group's frame data (a label, width, height and an optional matrix) through the element
 * stream. GroupElement writes it before its children and absorbs it when reading, so its move,
 * transform and copy methods do nothing.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.IOException;

public final class GroupHeader extends DrawElement{
	
	public String label;
	public int width,height;
	
	public GroupHeader() {
		super(61);
	}
	
	@Override
	public DrawElement copyElement(Context context,String noteDirPath,String attachDir) {
		return null;
	}

	@Override
	public void applyMatrix(boolean last, float offsetX, float offsetY,
			Matrix matrix) {
	}

	@Override
	public void moveBy(float tx, float ty) {
	}

	@Override
	public void transformBy(float scale, float degree, float tx, float ty,
			float px, float py,Matrix tmp) {
	}

	@Override
	public float[] getPoints() {
		return null;
	}

	@Override
	public void readFrom(int fileVersion,String noteDirPath,String attachDir,DataReader dr, int fmt, boolean restore,DrawContext drawCtx,float[]tmpx2, int spacing,Paint.FontMetricsInt fm)
			throws IOException {
		dr.readInt();
		// Size is stored in dp and scaled to pixels here, truncated; writeTo divides by density
		// and rounds, so 300 px at density 2 is stored as 150.
		this.width = (int)(dr.readInt()*AppSettings.density);
		this.height = (int)(dr.readInt()*AppSettings.density);
		int cc = dr.readInt();
		// Bit 2 of the flag int marks a stored matrix; writeTo sets it only when the matrix is not
		// the identity.
		int fmt2 = (cc&2);
		if(2==fmt2){
			readMatrix(fileVersion,dr, matrix,tmpx2);
		}
		this.label = dr.readString();
	}

	@Override
	public void writeTo(DataWriter dw,float[]tmpx2) throws IOException {
		int cc = (matrix.isIdentity()?0:2);
		int fmt2 = (cc&2);
		// The length field is the label length plus four, plus eighteen more when the matrix is
		// written.
		int len = label.length()+4;
		if(2==fmt2){
			len+=18;
		}
		dw.writeInt(len);
		dw.writeInt(Math.round(this.width/AppSettings.density));
		dw.writeInt(Math.round(this.height/AppSettings.density));
		dw.writeInt(cc);
		if(2==fmt2){
			writeMatrix(dw, matrix,tmpx2);
		}
		dw.writeString(label);
	}

	@Override
	public void copyFrom(DrawElement from) {
	}

}
