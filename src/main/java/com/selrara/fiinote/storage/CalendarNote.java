/*
 * Holds one calendar note's content in a Layer and stores it as UTF-8 text in calendar/<name>.ntc
 * through BaseState. save writes only when the layout is marked dirty. It then records the file's
 * new time in the shared CalendarIndex, or removes the entry when the note is empty, and saves the
 * index.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class CalendarNote
  extends BaseState
{
  public Layer editor = new Layer();
  private final String name;

  public CalendarNote(String name)
  {
    this.name = name;
  }

  public final String getText()
  {
    // An empty editor gives null; an IOException while writing is ignored, and whatever text was
    // produced is returned.
    String text = null;
    if (!editor.isEmpty())
    {
      CharArrayWriter charWriter = new CharArrayWriter(8192);
      DataWriter dataWriter = new DataWriter(charWriter);
      try
      {
        editor.write(dataWriter, null);
        dataWriter.close();
      }
      catch (IOException e) {}
      text = charWriter.toString();
    }
    return text;
  }

  @Override
  protected final void parseBytes(Context context, byte[] data)
    throws IOException
  {
    ByteArrayInputStream stream = new ByteArrayInputStream(data);
    DataReader reader = new DataReader(new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8192));
    editor.read(null, null, reader, null, 100, false, null, 0, null);
  }

  public final boolean load(Context context)
  {
    return super.load(context, new File(StoragePaths.getFiinoteDir() + "calendar/" + name + ".ntc"));
  }

  @Override
  protected final void reset(Context context)
  {
    // Marks a non-empty editor dirty so the next save writes it.
    if (editor.size > 0) {
      editor.layoutDirty = true;
    }
  }

  public final boolean save(Context context)
  {
    CalendarIndex index = CalendarIndex.getInstance();
    // Without a loaded index no time can be recorded, so nothing is written and false is returned.
    if (index == null) {
      return false;
    }
    // The index lock is taken before the note's own lock, so the index map and the note file
    // change together.
    synchronized (index.dataCache)
    {
      synchronized (dataCache)
      {
        if (editor.layoutDirty)
        {
          if (!super.save(StoragePaths.getFiinoteDir() + "calendar/", StoragePaths.getFiinoteDir() + "calendar/" + name + ".ntc", name))
          {
            Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
            return false;
          }
          if (editor.size == 0) {
            index.modTimes.remove(name);
          } else {
            index.modTimes.put(name, new File(StoragePaths.getFiinoteDir() + "calendar/" + name + ".ntc").lastModified());
          }
          index.saveIndex();
          Toast.makeText(context, R.string.toast_saved, Toast.LENGTH_LONG).show();
          // The flag is cleared only after a successful write; a failed write returns early with
          // it still set, so a later save tries again.
          editor.layoutDirty = false;
        }
      }
      return true;
    }
  }

  @Override
  protected final byte[] toBytes()
  {
    byte[] data = null;
    // An empty editor, or any failure while encoding, yields null.
    if (editor.size != 0)
    {
      try
      {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
        DataWriter dataWriter = new DataWriter(new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"), 8192));
        editor.write(dataWriter, null);
        dataWriter.close();
        data = stream.toByteArray();
      }
      catch (Exception e) {}
    }
    return data;
  }
}
