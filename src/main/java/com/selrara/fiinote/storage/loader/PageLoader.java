/*
 * Loads notes on one background thread. submitRequest replaces any pending request and wakes
 * PageLoaderThread, which moves it into current and calls handleRequest. A request either loads a
 * note page (in mode 2, skipping ahead to one with images), decodes a single image into
 * BitmapCache, or just answers its listener. Parsed pages live in a three-slot cache guarded by
 * the cache array's monitor, while lock guards the pending-to-current hand-off. Sequence numbers
 * let stale results be ignored, and clearing a request's active flag makes work in progress stop
 * early.
 */
package com.selrara.fiinote.storage.loader;

import android.text.style.ReplacementSpan;
import android.util.Log;

import com.selrara.fiinote.brush.ImageItemPainter;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.canvas.element.TextBox2;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.TextRun;
import com.selrara.fiinote.text.ImageSpan;

import java.io.File;
import java.net.URLConnection;

public final class PageLoader
{
  /**
   * Eager singleton: initialising the class constructs it, and the constructor starts the worker
   * thread.
   */
  private static final PageLoader instance = new PageLoader();

  /**
   * Guards pending and is the monitor the worker waits on.
   */
  final Object lock = new Object();
  /**
   * At most one queued request; a newer submit overwrites it.
   */
  DrawContext pending;
  /**
   * Parsed pages, matched by pageName and storageId; three slots let a note and its two neighbours
   * stay parsed together.
   */
  private final NoteDocument[] cache = new NoteDocument[3];
  /**
   * The request the worker is handling, assigned only by PageLoaderThread.
   */
  DrawContext current;
  private final Thread worker = new PageLoaderThread(this);

  /**
   * Note fetchPage is parsing; submitRequest leaves the running request active when the new one
   * names the same note.
   */
  private String loadingPath;
  /**
   * Incremented on every submit and compared with a request's seq to detect stale results.
   */
  int requestSeq;
  /**
   * Canvas id from the latest submit, passed to BitmapCache.evict.
   */
  public String currentPath;
  /**
   * These four fields record where the last mode 2 search stopped, keyed by the note it started
   * from and its direction, so that repeating the same search resumes there.
   */
  String lastSourcePath;
  private String lastSourceFolder;
  boolean lastFlag;
  String lastKey;
  /**
   * Makes loadPicture trim the bitmap cache at most once per pass; it is reset before each pass.
   */
  boolean cleanedUp = false;

  private PageLoader()
  {
    this.worker.start();
  }

  /**
   * Returns 0 when an image element's bitmap was queued for loading, 1 when the cache is full and
   * nothing could be evicted, and 2 when the element is not a sized image or its file does not
   * resolve. Callers stop on 1 in full loads, or on the first non-2 result in mode 2.
   */
  final int loadPicture(DrawElement element, NoteDocument page)
  {
    if ((element.type == 9) && (element.type == 9) && (((MediaElement)element).path2 != null) && (((MediaElement)element).pathWidth != 0) && (((MediaElement)element).pathHeight != 0))
    {
      File imgFile = ImageItemPainter.resolveImageFile(page.storageId, page.pageName, MediaElement.extractPath(((MediaElement)element).path2));
      if (imgFile != null)
      {
        synchronized (BitmapCache.shared)
        {
          // On the first image of a pass, a cache holding more than six bitmaps is trimmed for
          // this page.
          if (!this.cleanedUp)
          {
            this.cleanedUp = true;
            if (BitmapCache.shared.count() > 6)
            {
              Log.d("FreeNote", "destroy pic...");
              BitmapCache.shared.trim(page.pageName);
            }
          }
          // At six or more bitmaps one entry must be evicted first; if that fails, the caller
          // stops loading images.
          if ((BitmapCache.shared.count() >= 6) && (!BitmapCache.shared.evict(page.pageName, 1, this.currentPath)))
            return 1;
          // The longer screen side bounds the decoded size.
          BitmapCache.shared.load(imgFile.getAbsolutePath(), Math.max(AppSettings.screenWidth, AppSettings.screenHeight), AppSettings.memoryLimit(2147483647), page.pageName, MediaElement.extractPath(((MediaElement)element).path2));
          return 0;
        }
      }
      return 2;
    }
    return 2;
  }

  public static PageLoader getInstance()
  {
    return instance;
  }

  /**
   * Returns the cached page when its name and storageId match and its file is up to date;
   * otherwise it parses a new NoteDocument with current and caches it if its file exists. Returns
   * null when the request was cancelled before parsing or when parsing failed.
   */
  final NoteDocument fetchPage(String folder, String fileName, String excerpt, String displayName, String altName, boolean forceSilent)
  {
    int slot = 0;
    NoteDocument result = null;

    synchronized (this.cache)
    {
      for (int i = 0; i < this.cache.length; i++)
      {
        // A slot with the same name but a different folder or a stale file is cleared, so at most
        // one copy of a name survives.
        if ((this.cache[i] == null) || (!this.cache[i].pageName.equals(fileName)))
          continue;
        if ((this.cache[i].storageId.equals(folder)) && (this.cache[i].isFileUpToDate()))
          return this.cache[i];
        this.cache[i] = null;
      }
      // Picks the first empty slot, else the first slot holding neither displayName nor altName;
      // for example, [prev, A, next] with both neighbours protected gives slot 1, and if all three
      // slots are protected, slot stays 0.
      for (int i = 0; i < this.cache.length; i++)
      {
        if (this.cache[i] == null)
        {
          slot = i;
          break;
        }
        if ((this.cache[i].pageName.equals(displayName)) || (this.cache[i].pageName.equals(altName)))
          continue;
        slot = i;
        break;
      }
      // Cancellation is checked under the cache lock, and loadingPath is set only when parsing
      // will go ahead.
      if (!this.current.active)
        return result;
      this.loadingPath = fileName;
    }
    NoteDocument page = new NoteDocument(folder, fileName, excerpt, null);
    // Parsing runs outside the cache lock, so evict, clearPages and releaseBitmaps are not blocked
    // while it runs.
    if (!page.loadWith(this.current, forceSilent))
    {
      this.loadingPath = null;
    }
    else
    {
      // A page whose file does not exist is returned but not cached.
      if (new File(page.getNoteFilePath()).exists())
        synchronized (this.cache)
        {
          this.cache[slot] = page;
        }
      this.loadingPath = null;
      result = page;
    }
    return result;
  }

  /**
   * Serves current on the worker thread. Mode 3 only answers the listener, with no page. Mode 1
   * decodes one image into BitmapCache. Other modes load the note, and mode 2 walks to the nearest
   * note with an image.
   */
  final void handleRequest()
  {
    if (this.current.mode == 3)
    {
      if (this.current.listener != null)
        this.current.listener.onLoaded(this.current, null, 0);
      return;
    }
    if (this.current.mode != 1)
    {
      // Kept so that errors and the preload hand-over refer to the note that was asked for, even
      // after mode 2 moves on.
      String requestedName = this.current.fileName;
      if (this.current.mode == 2)
      {
        // Repeating the same search in the same direction starts where the last one stopped,
        // rather than rescanning notes already rejected.
        if ((this.lastKey != null) && (this.lastKey.equals(this.current.fileName)) && (this.lastFlag == this.current.backward))
        {
          this.current.fileName = this.lastSourcePath;
          this.current.folder = this.lastSourceFolder;
        }
        else
          this.lastKey = null;
        this.lastFlag = this.current.backward;
      }
      else
        this.lastKey = null;
      // Neighbours are looked up in the current folder's listing, using the store that owns the
      // requested folder.
      String folderName = NoteStorage.stripFolder(AppSettings.currentFolder);
      NoteFolder store = NoteStorage.storeForPath(this.current.folder);
      String prevName;
      String prevFolder;
      String prevExcerpt;
      String nextName;
      String nextExcerpt;
      String nextFolder;
      NoteDocument page;
      while (true)
      {
        // Neighbour names go to fetchPage so their cache slots are not reused.
        NoteEntry prev = store.findPrevious(folderName, this.current.fileName, false);
        if (prev == null)
        {
          prevName = null;
          prevFolder = null;
          prevExcerpt = null;
        }
        else
        {
          prevName = prev.fileName;
          prevExcerpt = prev.excerpt;
          prevFolder = prev.folder;
        }
        NoteEntry next = store.findNext(folderName, this.current.fileName, false);
        if (next == null)
        {
          nextName = null;
          nextExcerpt = null;
          nextFolder = null;
        }
        else
        {
          nextName = next.fileName;
          nextExcerpt = next.excerpt;
          nextFolder = next.folder;
        }
        page = fetchPage(this.current.folder, this.current.fileName, this.current.excerpt, nextName, prevName, this.current.isNew);
        // Checked after each fetch that might be slow; a cancelled request ends without calling
        // the listener.
        if (!this.current.active)
          return;
        if (page == null)
        {
          if (this.current.listener != null)
          {
            this.current.fileName = requestedName;
            long elapsed = System.currentTimeMillis() - this.current.submitTime;
            // Elapsed ms since submit, capped to int, so any span over Integer.MAX_VALUE ms is
            // reported as Integer.MAX_VALUE.
            this.current.listener.onError(this.current, elapsed > 2147483647L ? Integer.MAX_VALUE : (int)elapsed);
          }
          return;
        }
        if (this.current.mode != 2)
          break;
        // Mode 2 only stops at notes that contain an image or an existing attachment
        boolean hasImage = false;
        for (DrawElement element = (DrawElement)page.body.head; element != null; element = (DrawElement)element.next)
        {
          DrawElement target;
          // Type 60 groups are searched for an image child; other elements are tested directly.
          if (element.type == 60)
            target = ((GroupElement)element).findImageElement();
          else
            target = element;
          // Only sized type 9 elements with a path count, and only when the file name guesses to
          // an image MIME type and the file exists either as given or under the page's attachment
          // directory.
          if ((target != null) && (target.type == 9) && (((MediaElement)target).path2 != null) && (((MediaElement)target).pathWidth != 0) && (target.bounds.width() != 0.0F) && (target.bounds.height() != 0.0F))
          {
            File file = new File(MediaElement.extractPath(((MediaElement)target).path2));
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if ((mimeType != null) && (mimeType.startsWith("image/")) && (!file.exists() ? new File(page.getAttachDir(), MediaElement.extractPath(((MediaElement)target).path2)) : file).exists())
            {
              hasImage = true;
              break;
            }
          }
        }
        // If no image element qualified, any attachment span whose file resolves also counts.
        if ((!hasImage) && (page.text != null))
        {
          AttachmentSpan[] spans = page.text.getSpans(0, page.text.length(), AttachmentSpan.class);
          for (int i = 0; i < spans.length; i++)
          {
            if (spans[i].resolveFile(page).exists())
            {
              hasImage = true;
              break;
            }
          }
        }
        if (hasImage)
          break;
        // Backward searches step with findNext and forward ones with findPrevious, passing true.
        NoteEntry adjacent;
        if (this.current.backward)
          adjacent = store.findNext(folderName, this.current.fileName, true);
        else
          adjacent = store.findPrevious(folderName, this.current.fileName, true);
        if (adjacent != null)
        {
          // The resume point is recorded so the next identical search skips notes already
          // rejected.
          this.lastKey = requestedName;
          this.lastSourcePath = (this.current.fileName = adjacent.fileName);
          this.lastSourceFolder = (this.current.folder = adjacent.folder);
          continue;
        }
        // Running off the end of the listing reports an error under the originally requested name.
        if (this.current.listener != null)
        {
          this.current.fileName = requestedName;
          long elapsed = System.currentTimeMillis() - this.current.submitTime;
          this.current.listener.onError(this.current, elapsed > 2147483647L ? Integer.MAX_VALUE : (int)elapsed);
        }
        return;
      }
      if (!this.current.active)
        return;
      // The size derived from the request's scale is applied to EditorDefaults when a listener
      // waits or when it already equals textPercent.
      int size = page.scaleToPixels(this.current.scale);
      if (this.current.mode != 2)
      {
        if (this.current.isNew)
        {
          // New notes take their creation time and display mode from the request, and a positive
          // display mode sets textScale to 75.
          page.createdAt = this.current.createdAt;
          page.displayMode = this.current.displayMode;
          if (page.displayMode > 0)
            page.textScale = 75;
        }
        page.extraFlag = this.current.extraFlag;
        if ((this.current.listener != null) || (EditorDefaults.get().textPercent == size))
        {
          EditorDefaults.get().apply(null, size);
          if (!this.current.active)
            return;
          if ((page.text != null) && (page.text.length() > 0))
          {
            // Each visited ImageSpan gets the page's scale factor. Spans that need layout are laid
            // out with the first such style as reference, and the loop stops after 20 of them (no
            // listener) or 200 (listener), or on the first failed layout.
            float scale = page.scaleFactor(this.current.scale);
            ReplacementSpan[] spans = page.text.getSpans(0, page.text.length(), ReplacementSpan.class);
            int laidOut = 0;
            TextRun firstRun = null;
            for (ReplacementSpan span : spans)
            {
              if (!this.current.active)
                return;
              if (span instanceof ImageSpan)
              {
                ((ImageSpan)span).style.strokes.setScale(scale);
                if (EditorDefaults.get().needsLayout(((ImageSpan)span).style))
                {
                  laidOut++;
                  if (laidOut > (this.current.listener == null ? 20 : 200))
                    break;
                  if (firstRun == null)
                    firstRun = ((ImageSpan)span).style;
                  if (!EditorDefaults.get().layout(((ImageSpan)span).style, page.isItalic(), firstRun))
                    break;
                }
              }
            }
          }
        }
        // A silent load of the note that a page drag previews is handed over through
        // AppSettings.preloadedPage. Re-reading loadedFileName after the store discards it if the
        // drag moved on to another note in between.
        if ((this.current.listener == null) && (this.requestSeq == this.current.seq))
        {
          String openName = AppSettings.loadedFileName;
          if ((openName != null) && (openName.equals(requestedName)))
          {
            AppSettings.preloadedPage = page;
            if (!openName.equals(AppSettings.loadedFileName))
              AppSettings.preloadedPage = null;
          }
        }
        // Reset so loadPicture trims the cache at most once in this pass.
        this.cleanedUp = false;
        for (DrawElement element = (DrawElement)page.body.head; element != null; element = (DrawElement)element.next)
        {
          if (!this.current.active)
            return;
          // A full-note load stops queuing images once the cache cannot take more.
          if (1 == loadPicture(element, page))
            break;
        }
      }
      else
      {
        if (this.current.listener != null)
          EditorDefaults.get().apply(null, size);
        // Images are queued from the end the search came from, and the loop stops at the first
        // real image result, so at most one image is queued.
        this.cleanedUp = false;
        if (this.current.backward)
        {
          for (DrawElement element = (DrawElement)page.body.tail; element != null; element = (DrawElement)element.prev)
          {
            if (!this.current.active)
              return;
            if (2 != loadPicture(element, page))
              break;
          }
        }
        else
        {
          for (DrawElement element = (DrawElement)page.body.head; element != null; element = (DrawElement)element.next)
          {
            if (!this.current.active)
              return;
            if (2 != loadPicture(element, page))
              break;
          }
        }
        if ((this.current.listener == null) && (this.requestSeq == this.current.seq))
        {
          String openName = AppSettings.loadedFileName;
          if ((openName != null) && (openName.equals(requestedName)))
          {
            AppSettings.preloadedPage = page;
            if (!openName.equals(AppSettings.loadedFileName))
              AppSettings.preloadedPage = null;
          }
        }
      }
      // The listener is told only after images have been queued.
      if (this.current.listener != null)
      {
        long elapsed = System.currentTimeMillis() - this.current.submitTime;
        this.current.listener.onLoaded(this.current, page, elapsed > 2147483647L ? Integer.MAX_VALUE : (int)elapsed);
        // After a mode 0 result, the next and then the previous note are parsed into the cache,
        // each time protecting this note and the other neighbour.
        if (this.current.mode == 0)
        {
          // Preload the neighbouring notes
          if (nextName != null)
          {
            fetchPage(nextFolder, nextName, nextExcerpt, this.current.fileName, prevName, false);
            if (!this.current.active)
              return;
          }
          if (prevName != null)
            fetchPage(prevFolder, prevName, prevExcerpt, this.current.fileName, nextName, false);
        }
      }
      return;
    }
    // Mode 1 decodes one image into BitmapCache under current.path, unless the file does not
    // resolve or the path is already cached.
    File imgFile = ImageItemPainter.resolveImageFile(this.current.folder, this.current.fileName, this.current.path);
    boolean skip;
    if (imgFile == null)
    {
      skip = true;
    }
    else
    {
      synchronized (BitmapCache.shared)
      {
        skip = BitmapCache.shared.entries.get(this.current.path) != null;
        if (!skip)
        {
          // Above six entries the cache is trimmed; at exactly six, one entry is evicted, and the
          // eviction result is ignored here.
          if (BitmapCache.shared.count() > 6)
          {
            Log.d("FreeNote", "destroy pic...");
            BitmapCache.shared.trim(this.current.fileName);
          }
          else if (BitmapCache.shared.count() == 6)
          {
            BitmapCache.shared.evict(this.current.fileName, 1, this.currentPath);
          }
        }
      }
    }
    if (!skip)
    {
      // Decoding runs outside the cache lock; a null result leaves the cache unchanged.
      CachedBitmap bitmap = BitmapCache.decode(imgFile, Math.max(AppSettings.screenWidth, AppSettings.screenHeight), AppSettings.memoryLimit(Integer.MAX_VALUE), 1);
      if (bitmap != null)
      {
        bitmap.pageName = this.current.fileName;
        synchronized (BitmapCache.shared)
        {
          // Replacing an existing entry recycles the previous bitmap.
          CachedBitmap old = BitmapCache.shared.entries.put(this.current.path, bitmap);
          if (old != null)
            old.bitmap.recycle();
        }
      }
    }
  }

  /**
   * Replaces the pending request and wakes the worker. requestSeq is bumped on every call, so
   * LoadMessageHandler drops earlier results. Unless the worker is parsing the same note, the
   * running request is marked inactive so its loops stop early.
   */
  public final void submitRequest(int callType, String fileName, String storageId, int orderPos, long createdAt, int displayMode, boolean isNew, String excerpt, int scrollToPos, String scrollAction, int highlightColor, boolean silent, PageLoadListener listener, long submitTime, int loadingMode, String canvasId)
  {
    this.currentPath = canvasId;
    synchronized (this.lock)
    {
      // A request with a listener first compacts the text of cached pages and clears their text
      // layouts.
      if (listener != null)
        releaseBitmaps();
      if (!fileName.equals(this.loadingPath))
        synchronized (this.lock)
        {
          if (this.current != null)
            this.current.active = false;
          if (this.pending != null)
            this.pending = null;
        }
      this.pending = new DrawContext(++this.requestSeq, callType, fileName, storageId, orderPos, createdAt, displayMode, isNew, excerpt, scrollToPos, scrollAction, highlightColor, silent, listener, submitTime, loadingMode);
      this.lock.notify();
    }
  }

  /**
   * Drops every cached page with this name, whatever its folder.
   */
  public final void evict(String path)
  {
    synchronized (this.cache)
    {
      for (int i = 0; i < this.cache.length; i++)
      {
        if ((this.cache[i] == null) || (!this.cache[i].pageName.equals(path)))
          continue;
        this.cache[i] = null;
      }
    }
  }

  public final int getRequestSeq()
  {
    return this.requestSeq;
  }

  /**
   * Empties all three slots, so the next request for any note parses it again.
   */
  public final void clearPages()
  {
    synchronized (this.cache)
    {
      for (int i = 0; i < this.cache.length; i++)
        this.cache[i] = null;
    }
  }

  /**
   * Keeps pages cached but compacts their text and clears the layouts of text boxes and curve
   * labels, including those one level inside groups.
   */
  public final void releaseBitmaps()
  {
    synchronized (this.cache)
    {
      for (int i = 0; i < this.cache.length; i++)
      {
        if (this.cache[i] == null)
          continue;
        NoteDocument page = this.cache[i];
        if (page.text != null)
          page.text.compact();
        for (DrawElement drawElement = (DrawElement)page.body.head; drawElement != null; drawElement = (DrawElement)drawElement.next)
          if ((drawElement instanceof TextBox2))
            ((TextBox2)drawElement).clearLayout();
          else if (((drawElement instanceof CurveShape)) && (((CurveShape)drawElement).label != null))
            ((CurveShape)drawElement).label.clearLayout();
          else if ((drawElement instanceof GroupElement))
            for (DrawElement drawElement2 : ((GroupElement)drawElement).children)
            {
              if ((drawElement2 instanceof TextBox2))
              {
                ((TextBox2)drawElement2).clearLayout();
                continue;
              }
              if ((!(drawElement2 instanceof CurveShape)) || (((CurveShape)drawElement2).label == null))
                continue;
              ((CurveShape)drawElement2).label.clearLayout();
            }
      }
    }
  }
}
