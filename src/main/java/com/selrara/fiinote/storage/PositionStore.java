/*
 * Remembers an offset per note path together with the timestamp it was saved for, and keeps them
 * in rp.dat in the temp directory through BaseState. A saved offset is returned only while the
 * caller's timestamp matches, and Integer.MAX_VALUE means no usable position. savePosition writes
 * the file only when an entry is new or changed. removePosition and stale-entry removal change
 * memory only and reach disk with the next save.
 */
package com.selrara.fiinote.storage;

import android.content.Context;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class PositionStore extends BaseState {
	private HashMap<String, PositionEntry> positions = new HashMap();
	private final FiiNote editor;
	public PositionStore(FiiNote editor) {
		this.editor = editor;
	}
	/**
	 * Example: with (1000, 42) saved, asking with timestamp 1000 gives 42, while asking with 2000
	 * drops the entry and gives Integer.MAX_VALUE.
	 */
	public final int getPosition(String relPath, long timestamp)
	{
		PositionEntry entry = positions.get(relPath);
		if(entry == null)
			return Integer.MAX_VALUE;
		if(entry.timestamp != timestamp)
		{
			positions.remove(relPath);
			return Integer.MAX_VALUE;
		}
		
		return entry.offset;
	}
	
	@Override
	protected final void parseBytes(Context context, byte[] _data) throws IOException {
		positions.clear();
		
		byte[] buff = new byte[8];
		ByteArrayInputStream st = new ByteArrayInputStream(_data);
		
		// leading format byte must be 0
		if(st.read()!=0)
			throw new IOException();
		int num = FileUtils.readInt(st,buff);
		if(num == 0)
			return;
		for(; num > 0; num--)
		{
			String key = FileUtils.readString(st);
			PositionEntry entry = new PositionEntry(FileUtils.readLong(st, buff),FileUtils.readInt(st,buff));
			positions.put(key, entry);
		}
	}
	public final void removePosition(String relPath)
	{
		positions.remove(relPath);
	}
	public final void savePosition(String path, long timestamp, int position) {
		boolean writeFile = false;
		PositionEntry oldEntry = positions.get(path);
		if(oldEntry == null)
		{
			writeFile = true;
			oldEntry = new PositionEntry(timestamp, position);
			positions.put(path, oldEntry);
		}
		else
		{
			// update returns false when both values are equal, so saving the same position again
			// skips the write.
			writeFile = oldEntry.update(timestamp, position);
		}
		if(writeFile)
		{
			String tempPath = StoragePaths.getTempDir(); 
			save(tempPath, tempPath+"rp.dat", "readpos");
			FileUtils.deleteRecursive(StoragePaths.getTempFile());
		}
	}
	
	public final boolean load(Context context)
	{
		// A failed load clears the map and returns false.
		if(load(context, new File(StoragePaths.getTempDir()+"rp.dat")))
			return true;
		reset(context);
		return false;
	}

	@Override
	protected final void reset(Context context) {
		positions.clear();
	}
	
	@Override
	protected final byte[] toBytes()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		
		bos.write(0);
		byte[] buff = new byte[8];
		
		try {
			FileUtils.writeInt(bos, positions.size(), buff);
			for(java.util.Map.Entry<String, PositionEntry> entry : positions.entrySet())
			{
				FileUtils.writeString(bos, entry.getKey());
				PositionEntry value = entry.getValue();
				FileUtils.writeLong(bos, value.timestamp, buff);
				FileUtils.writeInt(bos, value.offset, buff);
			}
		} catch (Exception e) {
		}
		return bos.toByteArray();
	}
}
