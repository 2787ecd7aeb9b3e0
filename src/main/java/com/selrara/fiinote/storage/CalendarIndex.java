/*
 * Keeps a map from calendar note name to modification time, stored as calendar/index.cti and
 * shared through a static instance that load creates and clearInstance drops. A time comes from
 * the map when present. Otherwise getModified reads the .ntc file's time, caches it and rewrites
 * the index. collectChanged and listNames scan the calendar folder and turn .ntc file names into
 * note names. collectChanged keeps only the names whose local time differs from the account's. Map
 * access runs under the inherited dataCache lock, which CalendarNote.save also takes.
 */
package com.selrara.fiinote.storage;

import android.content.Context;

import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.sync.TimestampUtil;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class CalendarIndex
  extends BaseState
{
  private static CalendarIndex instance;
  public final HashMap<String, Long> modTimes = new HashMap<>();

  public static void clearInstance()
  {
    instance = null;
  }

  public static boolean load(Context context)
  {
    if (instance == null) {
      instance = new CalendarIndex();
    }
    if (!instance.load(context, new File(StoragePaths.getFiinoteDir() + "calendar/index.cti")))
    {
      // A failed load drops the instance, so getInstance returns null until a later load succeeds.
      instance = null;
      return false;
    }
    return true;
  }

  public static CalendarIndex getInstance()
  {
    return instance;
  }

  private static String stripExtension(String fileName)
  {
    // Other files, such as index.cti, give null; "work.ntc" becomes "work".
    if ((fileName == null) || (!fileName.endsWith(".ntc"))) {
      return null;
    }
    return fileName.substring(0, fileName.length() - 4);
  }

  @Override
  protected final void parseBytes(Context context, byte[] data)
    throws IOException
  {
    ByteArrayInputStream stream = new ByteArrayInputStream(data);
    byte[] buffer = new byte[8];
    synchronized (dataCache)
    {
      // The file alone defines the map: an int count, then a name and a long time per entry.
      modTimes.clear();
      int entryCount = FileUtils.readInt(stream, buffer);
      int i = 0;
      while (i < entryCount)
      {
        String name = FileUtils.readString(stream);
        long modified = FileUtils.readLong(stream, buffer);
        modTimes.put(name, modified);
        i += 1;
      }
      return;
    }
  }

  public final void collectChanged(Account account, LinkedList<String> changed)
  {
    String[] fileNames = new File(StoragePaths.getFiinoteDir() + "calendar/").list();
    if (fileNames == null) {
      return;
    }
    synchronized (dataCache)
    {
      int j = fileNames.length;
      int i = 0;
      while (i < j)
      {
        String name = stripExtension(fileNames[i]);
        if (name != null)
        {
          // getModified may read the file time and save the index; the lock is reentrant, so
          // calling it while holding dataCache does not block.
          long modified = getModified(name);
          // A time of 0 means neither the map nor the file has one, so the name is not reported.
          if (modified != 0L)
          {
            Long remoteTime = TimestampUtil.toLong(account.calendarTimes.get(name));
            // A name with no account time, or with any different time, counts as changed.
            if ((remoteTime == null) || (remoteTime.longValue() != modified)) {
              changed.add(name);
            }
          }
        }
        i += 1;
      }
      return;
    }
  }

  public final void setModified(String name, long modified)
  {
    synchronized (dataCache)
    {
      modTimes.put(name, modified);
      saveIndex();
      return;
    }
  }

  public final void listNames(LinkedList<String> names)
  {
    String[] fileNames = new File(StoragePaths.getFiinoteDir() + "calendar/").list();
    if (fileNames == null) {
      return;
    }
    synchronized (dataCache)
    {
      int j = fileNames.length;
      int i = 0;
      while (i < j)
      {
        String name = stripExtension(fileNames[i]);
        if (name != null) {
          names.add(name);
        }
        i += 1;
      }
      return;
    }
  }

  public final boolean exists2(String name)
  {
    synchronized (dataCache)
    {
      return new File(StoragePaths.getFiinoteDir() + "calendar/" + name + ".ntc").exists();
    }
  }

  public final long getModified(String name)
  {
    synchronized (dataCache)
    {
      Long cached = modTimes.get(name);
      long modified;
      if (cached == null)
      {
        // File.lastModified returns 0 for a missing file, and then nothing is cached or saved.
        modified = new File(StoragePaths.getFiinoteDir() + "calendar/" + name + ".ntc").lastModified();
        if (modified != 0L)
        {
          modTimes.put(name, modified);
          saveIndex();
        }
      }
      else
      {
        modified = cached;
      }
      return modified;
    }
  }

  @Override
  protected final void reset(Context context)
  {
    synchronized (dataCache)
    {
      modTimes.clear();
      return;
    }
  }

  public final void remove(String name)
  {
    synchronized (dataCache)
    {
      // The index is rewritten only when an entry was actually removed.
      if (modTimes.remove(name) != null) {
        saveIndex();
      }
      return;
    }
  }

  @Override
  protected final byte[] toBytes()
  {
    byte[] buffer = new byte[8];
    synchronized (dataCache)
    {
      // An empty map, or any write failure, gives null rather than a record.
      if (modTimes.size() == 0) {
        return null;
      }
      try
      {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        FileUtils.writeInt(stream, modTimes.size(), buffer);
        for (Map.Entry<String, Long> entry : modTimes.entrySet())
        {
          FileUtils.writeString(stream, entry.getKey());
          FileUtils.writeLong(stream, entry.getValue().longValue(), buffer);
        }
        return stream.toByteArray();
      }
      catch (Exception e)
      {
        return null;
      }
    }
  }

  public final boolean saveIndex()
  {
    return super.save(StoragePaths.getFiinoteDir() + "calendar/", StoragePaths.getFiinoteDir() + "calendar/index.cti", "idx");
  }
}
