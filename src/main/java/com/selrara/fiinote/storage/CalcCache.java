/*
 * Keeps a process-wide map of named calc sheets and converts it to and from a binary layout that
 * BaseState loads and saves. Every read or change of the map holds the inherited dataCache lock.
 * The layout is an int sheet count. Each sheet then has its name, a modified long, a value float,
 * a short cell count, and for each cell its position followed by a float. toBytes writes exactly
 * what parseBytes reads back.
 */
package com.selrara.fiinote.storage;

import android.content.Context;

import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CalcCache
  extends BaseState
{
  private static CalcCache instance;
  public final HashMap<String, CalcSheet> sheets = new HashMap<>();

  public static CalcCache getInstance()
  {
    if (instance == null) {
      instance = new CalcCache();
    }
    return instance;
  }

  public final CalcSheet getSheet(String name)
  {
    synchronized (dataCache)
    {
      return sheets.get(name);
    }
  }

  @Override
  protected final void parseBytes(Context context, byte[] data)
    throws IOException
  {
    ByteArrayInputStream stream = new ByteArrayInputStream(data);
    // One 8-byte scratch buffer serves every fixed-width read, since a long is the widest value
    // read.
    byte[] buffer = new byte[8];
    synchronized (dataCache)
    {
      // Clearing first makes a load replace the map rather than merge into it; if a name appears
      // twice, its last sheet wins.
      sheets.clear();
      int sheetCount = FileUtils.readInt(stream, buffer);
      int i = 0;
      while (i < sheetCount)
      {
        String name = FileUtils.readString(stream);
        CalcSheet sheet = new CalcSheet();
        sheet.modified = FileUtils.readLong(stream, buffer);
        sheet.value = FileUtils.readFloat(stream, buffer);
        short cellCount = FileUtils.readShort(stream, buffer);
        int j = 0;
        while (j < cellCount)
        {
          CalcCell cell = new CalcCell();
          sheet.rows.add(cell);
          cell.position.readFrom(stream, buffer);
          cell.value = FileUtils.readFloat(stream, buffer);
          j += 1;
        }
        sheets.put(name, sheet);
        i += 1;
      }
      return;
    }
  }

  @Override
  protected final void reset(Context context)
  {
    synchronized (dataCache)
    {
      sheets.clear();
      return;
    }
  }

  public final boolean save()
  {
    return super.save(StoragePaths.getFiinoteDir(), StoragePaths.getFiinoteDir() + "calc2.dat", "calc");
  }

  @Override
  protected final byte[] toBytes()
  {
    byte[] buffer = new byte[8];
    synchronized (dataCache)
    {
      // An empty map produces null rather than a record holding a zero count.
      if (sheets.size() == 0) {
        return null;
      }
      try
      {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        FileUtils.writeInt(stream, sheets.size(), buffer);
        for (Map.Entry<String, CalcSheet> entry : sheets.entrySet())
        {
          FileUtils.writeString(stream, entry.getKey());
          CalcSheet sheet = entry.getValue();
          FileUtils.writeLong(stream, sheet.modified, buffer);
          FileUtils.writeFloat(stream, sheet.value, buffer);
          // The count is written as a short to match readShort on the load side. The loop then
          // walks the list from head through next links.
          FileUtils.writeShort(stream, (short)sheet.rows.size, buffer);
          for (CalcCell cell = (CalcCell)sheet.rows.head; cell != null; cell = (CalcCell)cell.next)
          {
            cell.position.writeTo(stream, buffer);
            FileUtils.writeFloat(stream, cell.value, buffer);
          }
        }
        return stream.toByteArray();
      }
      catch (Exception e)
      {
        return null;
      }
    }
  }
}
