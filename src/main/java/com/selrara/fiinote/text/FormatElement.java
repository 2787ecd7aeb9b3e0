/*
 * Contract for serialisable text spans: a type id and tag, readFrom returning how many units it
 * consumed, writeTo for the same fields, and copy for a new instance.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.IOException;

public interface FormatElement {
	int getTypeId();
	int getTag();
	int readFrom(String version, String ext, int dataLen, boolean tileMode, DataReader reader, DrawContext ctx, int[] posArr) throws IOException;
	void writeTo(DataWriter writer) throws IOException;
	FormatElement copy();
}
