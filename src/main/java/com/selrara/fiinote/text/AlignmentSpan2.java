/*
 * Holds a paragraph alignment as a text span that can store itself. readFrom decodes one int (0
 * normal, 1 opposite, any other value centre), and writeTo encodes it with the same mapping, so a
 * written span reads back unchanged.
 */
package com.selrara.fiinote.text;

import android.text.Layout.Alignment;
import android.text.style.AlignmentSpan;

import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.IOException;

public final class AlignmentSpan2 implements AlignmentSpan,FormatElement {
	
	public Alignment alignment;
	
	/**
	 * Leaves alignment null until readFrom assigns it; a null alignment is written as 2 and reads
	 * back as centre.
	 */
	protected AlignmentSpan2() {
 
	}
	
	public AlignmentSpan2(Alignment alignment) {
		this.alignment = alignment;
	}
	
	@Override
	public final int getTypeId() {
		return 33;
	}
	
	@Override
	public final int readFrom(String key, String value, int baseSize, boolean option, DataReader reader, DrawContext context, int[] countBuffer) throws IOException {
		int code = reader.readInt();
		alignment = (code == 0)?Alignment.ALIGN_NORMAL:((code==1)?Alignment.ALIGN_OPPOSITE:Alignment.ALIGN_CENTER);
		return 2;
	}
	
	@Override
	public final void writeTo(DataWriter w) throws IOException {
		w.writeInt((alignment == Alignment.ALIGN_NORMAL)?0:((alignment == Alignment.ALIGN_OPPOSITE)?1:2));
	}

	@Override
	public final FormatElement copy() {
		return new AlignmentSpan2(alignment);
	}

	@Override
	public final int getTag() {
		return 1;
	}

	@Override
	public final Alignment getAlignment() {
		return this.alignment;
	}

}
