/*
 * Layer keeps a page's drawing elements as an ordered linked list, along with an optional
 * background image and an overlay list of markers. It tracks a bounding box over the elements and
 * the background. add grows the box, and recalcBounds, markDirty and write rebuild it. read and
 * write use one versioned binary layout: a background record, a count, then typed elements, where
 * a shape's label follows it as its own text-box record, and finally the overlay. The draw methods
 * all fill one static clip Rect, and getCache rebuilds its snapshot list only after read or
 * markDirty marks it stale.
 */
package com.selrara.fiinote.canvas.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.brush.ItemHighlighter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.text.SpannedTextCodec;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.ItemList;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public final class Layer extends ItemList
{
  /**
   * Shared by drawVisible, drawExcluding and drawProgressive; each call overwrites it with the
   * canvas clip bounds before testing elements.
   */
  private static Rect clipRect;
  /**
   * When set, the background makes hasImage true and isEmpty false, and adds a box from the origin
   * to its scaled size to the bounds.
   */
  public ImageBlock background;
  /**
   * Markers read from a file go here rather than into the main list; they are written after the
   * elements and counted in the same total.
   */
  public ElementList overlay;
  /**
   * The bounds start inverted, with min at Float.MAX_VALUE and max at its negative, so the first
   * extendBounds sets all four edges; a layer with no counted elements and no background keeps
   * them inverted.
   */
  public transient float minX;
  public transient float minY;
  public transient float maxX;
  public transient float maxY;
  /**
   * Set by markDirty and cleared by read; nothing in this class reads it.
   */
  public transient boolean layoutDirty;
  /**
   * Snapshot list filled by copyInto; cacheDirty says it must be rebuilt on the next getCache.
   */
  private transient ItemList cache;
  private transient boolean cacheDirty;
  
  /**
   * -3.4028235E38f is -Float.MAX_VALUE; cacheDirty starts true so the first getCache fills the
   * snapshot.
   */
  public Layer(){
	this.overlay = new ElementList();
	this.minX = Float.MAX_VALUE;
	this.minY = Float.MAX_VALUE;
    this.maxX = -3.4028235E38f;
    this.maxY = -3.4028235E38f;
    this.cache = new ItemList();
    this.cacheDirty = true;
  }
  
  /**
   * Draws a document body at the given scale. Each element is drawn by the renderer registered for
   * its type, and any ItemHighlighter renderer also paints a highlight over the element cast as a
   * CurveShape. When a clip Rect is passed, it receives the canvas clip bounds, and elements whose
   * truncated bounds miss it are skipped.
   */
  public static void drawContents(final Context context, final ColorRegistry colorRegistry, final Canvas canvas, final Path path, final float scale, final NoteDocument noteDocument, final Rect clip, final boolean preview, final boolean withBackground){
    if(noteDocument.body.isEmpty()){
    	return;
    }
    // The outer save and restore undo the scale, so the caller's matrix is unchanged afterwards.
    canvas.save();
    canvas.scale(scale, scale);
    if (withBackground && noteDocument.body.background != null && !noteDocument.hasImages) {
      canvas.save();
      // The background is stored at the document scale factor; drawing under 1/factor maps it to
      // element coordinates, so a factor of 2 draws it at half size.
      final float inverse = 1.0f / noteDocument.scaleFactor(0);
      canvas.scale(inverse, inverse);
      noteDocument.body.background.drawImage(context, canvas, noteDocument.storageId, noteDocument.pageName, colorRegistry, false, preview);
      canvas.restore();
    }
    boolean clipped;
    // With no clip Rect every element is drawn; getClipBounds returning false, meaning an empty
    // clip, has the same effect.
    if (clip == null) {
      clipped = false;
    }
    else {
      clipped = canvas.getClipBounds(clip);
    }
    final int mode = noteDocument.getSpacingBottom();
    DrawElement drawElement = (DrawElement)noteDocument.body.head;
    while (!(drawElement == null)) {
      if (!clipped || clip.intersects((int)drawElement.bounds.left, (int)drawElement.bounds.top, (int)drawElement.bounds.right, (int)drawElement.bounds.bottom)) {
        final ColorConstants renderer = colorRegistry.get(drawElement.type);
        renderer.draw(context, colorRegistry, canvas, drawElement, path, scale, noteDocument.storageId, noteDocument.pageName, noteDocument.rtl, mode, false);
        if (renderer instanceof ItemHighlighter) {
          ItemHighlighter.drawHighlight(colorRegistry.highlightPaint, canvas, (CurveShape)drawElement, scale, noteDocument.rtl, mode);
        }
      }
      drawElement = (DrawElement)drawElement.next;
    }
    canvas.restore();
  }
  
  /**
   * The background adds a box from (0,0) to its size divided by the document scale factor, or 1
   * without a document; width 800 at factor 2 pushes maxX to at least 400. Edges only grow, and
   * minX or minY is pulled to 0 only when above it.
   */
  private void updateBounds(final ImageBlock imageBlock, final NoteDocument noteDocument) {
    if (imageBlock != null) {
      final float scale = (noteDocument == null) ? 1.0f : noteDocument.scaleFactor(0);
      final float x = imageBlock.width / scale;
      final float y = imageBlock.height / scale;
      if (x > this.maxX) {
        this.maxX = x;
      }
      if (y > this.maxY) {
        this.maxY = y;
      }
      if (0.0f < this.minX) {
        this.minX = 0.0f;
      }
      if (0.0f < this.minY) {
        this.minY = 0.0f;
      }
    }
  }
  
  /**
   * Has three modes. A null set is an existence check that returns true at the first hit;
   * shareable converts paths through NoteExporter and skips .jpg; otherwise bare file names are
   * gathered with a .jpg companion. The result reports whether the set is non-empty overall, so
   * entries from earlier calls count too.
   */
  public static boolean collectImages(final DrawElement drawElement, final HashSet<String> set, final boolean shareable, final String dir, final boolean withGroupImage) {
    if (drawElement instanceof MediaElement) {
      if (shareable) {
        if (((MediaElement)drawElement).pathWidth != 0 && ((MediaElement)drawElement).path2 != null) {
          final String extractPath = MediaElement.extractPath(((MediaElement)drawElement).path2);
          if (!extractPath.endsWith(".jpg")) {
            // 47 and 92 are the character codes for slash and backslash, so this branch handles a
            // bare file name with no directory part.
            if (extractPath.indexOf(47) == -1 && extractPath.indexOf(92) == -1) {
              // A bare file name is resolved against the given directory
              if (dir != null) {
                final String shareablePath = NoteExporter.toShareablePath(dir + "/" + extractPath);
                if (shareablePath != null) {
                  set.add(shareablePath);
                }
              }
            }
            else {
              // A path that already has a directory part is converted as it stands.
              final String shareablePath2 = NoteExporter.toShareablePath(extractPath);
              if (shareablePath2 != null) {
                set.add(shareablePath2);
              }
            }
          }
        }
        return !set.isEmpty();
      }
      if (((MediaElement)drawElement).pathWidth != 0 && ((MediaElement)drawElement).path2 != null) {
        final String extractPath2 = MediaElement.extractPath(((MediaElement)drawElement).path2);
        if (extractPath2.indexOf(47) == -1 && extractPath2.indexOf(92) == -1) {
          if (set == null) {
            return true;
          }
          set.add(extractPath2);
          // The companion name is built by cutting the extension's length off the end and
          // appending .jpg; a name already ending in .jpg adds only itself.
          final String extension = FileUtils.getExtension(extractPath2);
          if (!extractPath2.endsWith(".jpg")) {
            set.add(extractPath2.substring(0, extractPath2.length() - extension.length()) + ".jpg");
          }
        }
      }
      return set != null && !set.isEmpty();
    }
    // Elements that carry text delegate to SpannedTextCodec, which applies the same set and
    // shareable rules to references in the text.
    final FiiSpannableStringBuilder text = ColorConstants.getText(drawElement);
    if (text == null) {
      if (drawElement instanceof GroupElement) {
        // A group's own image is added only when asked for and not shareable. Children are
        // searched with withGroupImage false, so images on nested groups are not collected.
        if (withGroupImage && ((GroupElement)drawElement).imagePath != null) {
          if (set == null) {
            return true;
          }
          if (!shareable) {
            set.add(((GroupElement)drawElement).imagePath);
          }
        }
        final Iterator<DrawElement> iterator = ((GroupElement)drawElement).children.iterator();
        while (iterator.hasNext()) {
          if (collectImages(iterator.next(), set, shareable, dir, false) && set == null) {
            return true;
          }
        }
      }
      return set != null && !set.isEmpty();
    }
    return SpannedTextCodec.collectReferences(text, set, shareable, dir);
  }
  
  /**
   * Type 20 elements never affect the bounds; every other element widens each edge independently.
   */
  private void extendBounds(final DrawElement drawElement) {
    if (drawElement.type == 20) {
      return;
    }
    if (drawElement.bounds.right > this.maxX) {
      this.maxX = drawElement.bounds.right;
    }
    if (drawElement.bounds.bottom > this.maxY) {
      this.maxY = drawElement.bounds.bottom;
    }
    if (drawElement.bounds.left < this.minX) {
      this.minX = drawElement.bounds.left;
    }
    if (drawElement.bounds.top < this.minY) {
      this.minY = drawElement.bounds.top;
    }
  }
  
  /**
   * Draws each element with a running index starting at 1, skipping type 9 without using up an
   * index when skipImages is set. Unless singleSize is set, a second pass repeats this at a third
   * of the scale with the same indices. Returns one more than the number drawn in the first pass,
   * so three drawn elements return 4.
   */
  public final int drawItems(final Context context, final ColorRegistry colorRegistry, final Canvas canvas, final Path path, final boolean singleSize, final float scale, final boolean skipImages) {
    int index = 1;
    for (DrawElement drawElement = (DrawElement)this.head; drawElement != null; drawElement = (DrawElement)drawElement.next) {
      if (drawElement.type != 9 || !skipImages) {
        colorRegistry.get(drawElement.type).drawIndexed(context, colorRegistry, canvas, drawElement, path, index, scale);
        ++index;
      }
    }
    if (!singleSize) {
      final float smallScale = scale / 3.0f;
      int index2 = 1;
      for (DrawElement drawElement2 = (DrawElement)this.head; drawElement2 != null; drawElement2 = (DrawElement)drawElement2.next) {
        if (drawElement2.type != 9 || !skipImages) {
          colorRegistry.get(drawElement2.type).drawIndexed(context, colorRegistry, canvas, drawElement2, path, index2, smallScale);
          ++index2;
        }
      }
    }
    return index;
  }
  
  /**
   * Returns the element at zero-based position index among the counted elements, never counting
   * excluded. In the general mode everything counts except type 9 when skipImages is set. In
   * textTargetsOnly mode only type 40, type 9 without skipImages, and label-capable shapes with
   * text or a nonzero top style byte count. When index equals the number counted, excluded is
   * returned as if it sat at the end, so with three counted, index 3 yields excluded; any larger
   * index yields null.
   */
  public final DrawElement itemAt(final int index, final boolean textTargetsOnly, final DrawElement excluded, final boolean skipImages) {
    int count = 0;
    DrawElement drawElement = (DrawElement)this.head;
    while (true) {
      // count holds how many were counted before the current element and becomes counted on each
      // step, so it is compared against index before the increment takes effect.
      for (int counted = count; drawElement != null; drawElement = (DrawElement)drawElement.next, count = counted) {
        if (drawElement != excluded) {
          if (!textTargetsOnly) {
            if (drawElement.type != 9 || !skipImages) {
              ++counted;
              if (count != index) {
                continue;
              }
              return drawElement;
            }
            continue;
          }
          else if (drawElement.type == 40 || (drawElement.type == 9 && !skipImages)) {
            ++counted;
            if (count == index) {
              return drawElement;
            }
          }
          else if (drawElement instanceof CurveShape && ColorConstants.supportsLabel(drawElement)) {
            if ((((CurveShape)drawElement).extraStyle & 0xFF000000) != 0x0 || ((CurveShape)drawElement).hasText()) {
              ++counted;
              if (count == index) {
                return drawElement;
              }
            }
          }
        }
      }
      DrawElement found = null;
      if (count == index) {
        found = excluded;
        return found;
      }
      return found;
    }
  }
  
  /**
   * In an editor context, the background and element styling come from AppSettings.currentNote,
   * and elements the editor is dragging are left out because the editor draws them itself. In any
   * other context, every element is drawn unclipped, with no background, no highlight, no storage
   * names, left-to-right and mode 1.
   */
  public final void drawVisible(final Context context, final ColorRegistry colorRegistry, final Canvas canvas, final Path path, final float scale, final boolean drawOverlay) {
    final Rect clipRect = Layer.clipRect;
    final boolean clipBounds = canvas.getClipBounds(clipRect);
    if (context instanceof FiiNoteBase) {
      if (this.background != null && !AppSettings.currentNote.hasImages) {
        canvas.save();
        final float inverse = 1.0f / AppSettings.currentNote.scaleFactor(0);
        canvas.scale(inverse, inverse);
        this.background.drawImage(context, canvas, AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, colorRegistry, true, false);
        canvas.restore();
      }
      final FiiNoteBase fiiNoteBase = (FiiNoteBase)context;
      final int mode = AppSettings.currentNote.getSpacingBottom();
      for (DrawElement drawElement = (DrawElement)this.head; drawElement != null; drawElement = (DrawElement)drawElement.next) {
        // An element is skipped when it is selected while edit mode 4 drags the selection, when it
        // is the gesture handler's element while that handler drags, or when the toolbar drawer
        // holds it.
        if ((!drawElement.selected || fiiNoteBase.editMode != 4 || !fiiNoteBase.editor.isSelectionDragging()) && (fiiNoteBase.editor.gestureHandler == null || !fiiNoteBase.editor.gestureHandler.isDragging() || drawElement != fiiNoteBase.editor.gestureHandler.element) && (fiiNoteBase.editor.toolbarDrawer == null || !fiiNoteBase.editor.toolbarDrawer.contains(drawElement))) {
          // Elements being moved as a group are drawn by the editor
          if (fiiNoteBase.editor.selectionHandle != null && fiiNoteBase.editor.selectionHandle.isDragging()) {
            final Iterator<DrawElement> iterator = fiiNoteBase.editor.getMovingElements().iterator();
            int moving = 0;
            while (iterator.hasNext()) {
              if (drawElement == iterator.next()) {
                moving = 1;
                break;
              }
            }
            if (moving != 0) {
              continue;
            }
          }
          if (!clipBounds || clipRect.intersects((int)drawElement.bounds.left, (int)drawElement.bounds.top, (int)drawElement.bounds.right, (int)drawElement.bounds.bottom)) {
            final ColorConstants renderer = colorRegistry.get(drawElement.type);
            // The gesture handler's own type 40 element is not drawn here even when not dragging,
            // and no element of that handler gets a highlight.
            if (fiiNoteBase.editor.gestureHandler == null || drawElement != fiiNoteBase.editor.gestureHandler.element || drawElement.type != 40) {
              renderer.draw(context, colorRegistry, canvas, drawElement, path, scale, AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, AppSettings.currentNote.rtl, mode, false);
            }
            if ((fiiNoteBase.editor.gestureHandler == null || drawElement != fiiNoteBase.editor.gestureHandler.element) && renderer instanceof ItemHighlighter) {
              ItemHighlighter.drawHighlight(colorRegistry.highlightPaint, canvas, (CurveShape)drawElement, scale, AppSettings.currentNote.rtl, mode);
            }
          }
        }
      }
      // Overlay markers are drawn last, on top of the elements, only when requested and present.
      if (drawOverlay && this.overlay.count != 0) {
        this.overlay.drawAll(fiiNoteBase, canvas);
      }
    }
    else {
      for (DrawElement drawElement2 = (DrawElement)this.head; drawElement2 != null; drawElement2 = (DrawElement)drawElement2.next) {
        colorRegistry.get(drawElement2.type).draw(context, colorRegistry, canvas, drawElement2, path, scale, null, null, false, 1, false);
      }
    }
  }
  
  /**
   * The bounds are extended at scale 1 since no document is given; they never shrink, so replacing
   * a larger background keeps the old extent until recalcBounds runs.
   */
  public final void setBackground(final ImageBlock background) {
    this.background = background;
    this.updateBounds(this.background, null);
  }
  
  /**
   * Draws at scale 1 everything except images of type 9 and groups of type 60 that directly hold
   * one; current is always drawn if it passes the clip. Returns true when some element other than
   * current passed the clip test and was drawn.
   */
  public final boolean drawExcluding(final FiiNote fiiNote, final NoteDocument noteDocument, final DrawElement current, final ColorRegistry colorRegistry, final Canvas canvas, final Path path) {
    final Rect clipRect = Layer.clipRect;
    final boolean clipBounds = canvas.getClipBounds(clipRect);
    final int mode = noteDocument.getSpacingBottom();
    boolean drewOther = false;
    for (DrawElement drawElement2 = (DrawElement)this.head; drawElement2 != null; drawElement2 = (DrawElement)drawElement2.next) {
      if (drawElement2.type != 9 || drawElement2 == current) {
        // Groups that contain an image are skipped as well
        if (drawElement2.type == 60 && drawElement2 != current) {
          final Iterator<DrawElement> iterator = ((GroupElement)drawElement2).children.iterator();
          boolean hasImage = false;
          while (iterator.hasNext()) {
            if (iterator.next().type == 9) {
              hasImage = true;
              break;
            }
          }
          if (hasImage) {
            continue;
          }
        }
        if (!clipBounds || clipRect.intersects((int)drawElement2.bounds.left, (int)drawElement2.bounds.top, (int)drawElement2.bounds.right, (int)drawElement2.bounds.bottom)) {
          final ColorConstants renderer = colorRegistry.get(drawElement2.type);
          renderer.draw(fiiNote, colorRegistry, canvas, drawElement2, path, 1.0f, noteDocument.storageId, noteDocument.pageName, noteDocument.rtl, mode, false);
          if (renderer instanceof ItemHighlighter) {
            ItemHighlighter.drawHighlight(colorRegistry.highlightPaint, canvas, (CurveShape)drawElement2, 1.0f, noteDocument.rtl, mode);
          }
          if (drawElement2 != current) {
            drewOther = true;
          }
        }
      }
    }
    return drewOther;
  }
  
  /**
   * Draws until about 100 ms have passed since the call began, leaving the rest undrawn. The
   * progressiveDrawing flag is raised only around each element's draw calls.
   */
  public final void drawProgressive(final FiiNote fiiNote, final ColorRegistry colorRegistry, final Canvas canvas, final Path path, final float scale, final NoteDocument noteDocument) {
    final Rect clipRect = Layer.clipRect;
    final boolean clipBounds = canvas.getClipBounds(clipRect);
    final long currentTimeMillis = System.currentTimeMillis();
    int budget = 200;
    int drawn = 0;
    final int mode = noteDocument.getSpacingBottom();
    DrawElement drawElement = (DrawElement)this.head;
    while (!(drawElement == null)) {
      if (!clipBounds || clipRect.intersects((int)drawElement.bounds.left, (int)drawElement.bounds.top, (int)drawElement.bounds.right, (int)drawElement.bounds.bottom)) {
        final ColorConstants renderer = colorRegistry.get(drawElement.type);
        AppSettings.progressiveDrawing = true;
        renderer.draw(fiiNote, colorRegistry, canvas, drawElement, path, scale, noteDocument.storageId, noteDocument.pageName, noteDocument.rtl, mode, false);
        if (renderer instanceof ItemHighlighter) {
          ItemHighlighter.drawHighlight(colorRegistry.highlightPaint, canvas, (CurveShape)drawElement, scale, noteDocument.rtl, mode);
        }
        AppSettings.progressiveDrawing = false;
        // Stop after 100 ms in total; the next check is scaled to the time left
        if (++drawn > budget) {
          final long elapsed = System.currentTimeMillis() - currentTimeMillis;
          if (elapsed >= 100L) {
            return;
          }
          if (elapsed != 0L) {
            // For example, 201 drawn in 40 ms estimates (100-40)*200/40 = 300 more, so budget
            // becomes 500. At 80 ms the estimate is 50, below 200, so budget grows only to 400,
            // and 0 ms simply doubles it.
            final long estimate = (100L - elapsed) * budget / elapsed;
            if (estimate < 200L) {
              budget += 200;
            }
            else {
            	budget = (int)(estimate + budget);
            }
          }
          else {
        	  budget *= 2;
          }
        }
      }
      drawElement = (DrawElement)drawElement.next;
    }
  }
  
  /**
   * Recomputes the bounds at once; the cache is rebuilt lazily on the next getCache.
   */
  public final void markDirty(final NoteDocument noteDocument) {
    this.layoutDirty = true;
    this.cacheDirty = true;
    this.recalcBounds(noteDocument);
  }
  
  public final void write(final DataWriter dataWriter, final NoteDocument noteDocument) throws IOException {
    // Version 1 matches read, which rejects anything higher.
    dataWriter.writeInt(1);
    final float[] array = new float[9];
    if (this.background != null) {
      dataWriter.writeInt(1);
      dataWriter.writeString(this.background.suffix);
      // Sizes are stored density-independent and truncated; read multiplies back and rounds, so a
      // round trip can shift them by a pixel.
      dataWriter.writeInt((int)(this.background.width / AppSettings.density));
      dataWriter.writeInt((int)(this.background.height / AppSettings.density));
    }
    else {
      dataWriter.writeInt(0);
    }
    // Labels are written after their shape; empty text boxes are dropped
    int count = this.size;
    // This pass mutates the list: empty text boxes are removed, and each labeled shape adds one
    // record for its label. The next link is saved first because remove unlinks the element.
    DrawElement drawElement = (DrawElement)this.head;
    while (drawElement != null) {
      final DrawElement nextElement = (DrawElement)drawElement.next;
      if (drawElement instanceof CurveShape && ((CurveShape)drawElement).hasText()) {
        ++count;
      }
      else if (drawElement.type == 40 && (((TextBox2)drawElement).text == null || ((TextBox2)drawElement).text.length() == 0)) {
        this.remove(drawElement);
        --count;
      }
      drawElement = nextElement;
    }
    int written = count;
    drawElement = (DrawElement)this.head;
    // Without a background, the leading run of type 20 elements is neither counted nor written;
    // later type 20 elements are still written.
    if (this.background == null) {
      for (; drawElement != null && drawElement.type == 20; drawElement = (DrawElement)drawElement.next) {
    	  --written;
      }
    }
    // Overlay markers are included in the count because read routes them out of the same record
    // stream.
    dataWriter.writeInt(this.overlay.count + written);
    // The bounds are rebuilt from the elements as they are written, then the background is folded
    // in.
    this.maxY = -3.4028235E38f;
    this.maxX = -3.4028235E38f;
    this.minY = Float.MAX_VALUE;
    this.minX = Float.MAX_VALUE;
    while (drawElement != null) {
      dataWriter.writeInt(drawElement.type);
      drawElement.writeTo(dataWriter, array);
      if (drawElement instanceof CurveShape && ((CurveShape)drawElement).hasText()) {
        dataWriter.writeInt(40);
        ((CurveShape)drawElement).label.writeTo(dataWriter, array);
      }
      this.extendBounds(drawElement);
      drawElement = (DrawElement)drawElement.next;
    }
    this.updateBounds(this.background, noteDocument);
    this.overlay.write(dataWriter);
  }
  
  public final void copyInto(final ItemList list, final DrawElement excluded) {
    // Recycles whatever the target list held, then lets each element other than excluded record
    // its state into it.
    PointPoolItem.recycle(list);
    DrawElement drawElement2 = (DrawElement)this.head;
    while (!(drawElement2 == null)) {
      if (excluded != drawElement2) {
    	  drawElement2.recordState(list, false);
      }
      drawElement2 = (DrawElement)drawElement2.next;
    }
  }
  
  /**
   * Replaces all content, including the background and overlay, with what the reader yields. The
   * background size is scaled by density with +0.5 rounding, so a stored 400 at density 2.0
   * becomes 800. An inactive DrawContext aborts the load with IOException between elements, and
   * null elements are skipped.
   */
  public final void read(final String folder, final String fileName, final DataReader dataReader, final NoteDocument noteDocument, final int flags, final boolean lazy, final DrawContext drawContext, final int style, final Paint.FontMetricsInt fontMetricsInt) throws IOException {
    this.clear();
    final int version = dataReader.readInt();
    if (version > 1) {
      throw new IOException();
    }
    final float[] array = new float[9];
    if (dataReader.readInt() != 0) {
      (this.background = new ImageBlock()).suffix = dataReader.readString();
      this.background.width = (int)(dataReader.readInt() * AppSettings.density + 0.5f);
      this.background.height = (int)(dataReader.readInt() * AppSettings.density + 0.5f);
      this.updateBounds(this.background, noteDocument);
    }
    final int size = dataReader.readInt();
    CurveShape curveShape = null;
    for (int i = 0; i < size; ++i) {
      if (drawContext != null && !drawContext.active) {
        throw new IOException();
      }
      final Object element = DrawElement.readElement(version, folder, fileName, dataReader, flags, lazy, drawContext, array, style, fontMetricsInt);
      if (element != null) {
        // Markers do not touch curveShape, so a shape awaiting its label stays pending across
        // them.
        if (element instanceof Marker) {
          this.overlay.add((Marker)element, true);
        }
        else {
          final DrawElement drawElement = (DrawElement)element;
          // A shape with a label is followed by the label's text box
          boolean keep;
          // A type 40 record after a labeled shape becomes its label, or clears it when the text
          // is null, and is not added to the list. Any other record clears the pending label and
          // is added normally.
          if (curveShape == null) {
            keep = true;
          }
          else {
            if (drawElement.type == 40) {
              curveShape.label = ((((TextBox2)drawElement).text == null) ? null : ((TextBox2)drawElement));
              keep = false;
            }
            else {
              curveShape.label = null;
              keep = true;
            }
            curveShape = null;
          }
          if (keep) {
            this.add(drawElement);
            if (drawElement instanceof CurveShape && ((CurveShape)drawElement).label != null) {
              curveShape = (CurveShape)drawElement;
            }
          }
        }
      }
    }
    // A fresh load counts as laid out, but the cache snapshot must still be rebuilt.
    this.layoutDirty = false;
    this.cacheDirty = true;
  }
  
  /**
   * The background name is added only when not shareable; the per-element results of collectImages
   * are ignored.
   */
  public final void addReferencedFiles(final HashSet<String> set, final boolean shareable, final String dir, final boolean withGroupImage) {
    if (!shareable && this.background != null) {
      set.add(this.background.suffix);
    }
    for (DrawElement drawElement = (DrawElement)this.head; drawElement != null; drawElement = (DrawElement)drawElement.next) {
      collectImages(drawElement, set, shareable, dir, withGroupImage);
    }
  }
  
  /**
   * Overlay markers are not considered.
   */
  public final boolean isEmpty() {
    return this.size == 0 && this.background == null;
  }
  
  public final boolean contains(final DrawElement drawElement) {
    // Checks links instead of walking the list: the element counts as present when it is the head
    // or has a predecessor.
    return drawElement != null && (this.head == drawElement || drawElement.prev != null);
  }
  
  public final void add(final DrawElement drawElement) {
	  // Only extends the bounds; the cache is not marked stale here.
	  this.extendBounds(drawElement);
      super.add(drawElement);
  }
  
  /**
   * Resets the bounds to inverted and rebuilds them from every element plus the background at the
   * document's scale factor.
   */
  public final void recalcBounds(final NoteDocument noteDocument) {
    this.maxY = -3.4028235E38f;
    this.maxX = -3.4028235E38f;
    this.minY = Float.MAX_VALUE;
    this.minX = Float.MAX_VALUE;
    for (DrawElement drawElement = (DrawElement)this.head ; drawElement != null ; drawElement = (DrawElement)drawElement.next)
    {
      this.extendBounds(drawElement);
    }
    this.updateBounds(this.background, noteDocument);
  }
  
  /**
   * A background always counts. Otherwise a type 9 element with a path and nonzero width and
   * height counts, either at top level or as a direct child of a group; deeper nesting is not
   * searched.
   */
  public final boolean hasImage() {
    if (this.background == null) {
      DrawElement drawElement = (DrawElement)this.head;
      while (drawElement != null) {
        if (drawElement.type == 9 && ((MediaElement)drawElement).path2 != null && ((MediaElement)drawElement).pathWidth != 0 && ((MediaElement)drawElement).pathHeight != 0) {
          return true;
        }
        if(drawElement instanceof GroupElement){
        final Iterator<DrawElement> iterator = ((GroupElement)drawElement).children.iterator();
        while (iterator.hasNext()) {
          final DrawElement child = iterator.next();
          if (child.type == 9 && ((MediaElement)child).path2 != null && ((MediaElement)child).pathWidth != 0 && ((MediaElement)child).pathHeight != 0) {
            return true;
          }
        }
        }
        drawElement = (DrawElement)drawElement.next;
      }
      return false;
    }
    return true;
  }
  
  public final boolean isComplex() {
	    // Fewer than 10 elements, or only type 20 elements, is never complex, and more than 100
	    // always is. In between, text length is summed from the first non-20 element onward and
	    // the layer is complex once it exceeds 100; 50 elements holding 120 characters return
	    // true.
	    if(size < 10){
	    	return false;
	    }
	    
	    DrawElement drawElement = (DrawElement)this.head;
	    while (drawElement != null && drawElement.type == 20) {
	    	drawElement = (DrawElement)drawElement.next;
	    }
	    
	    if(drawElement == null){return false;}
	    
	    if (this.size <= 100) {
	      int length = 0;
	      for ( ; drawElement != null ; drawElement = (DrawElement)drawElement.next)
	      {
	        length = GroupElement.addTextLength(drawElement, length);
	        if(length > 100){return true;}
	      }
	      return false;
	    }
	    
	    return true;
  }
  
  public final ItemList getCache() {
    // The same list instance is returned each time, so a later rebuild recycles and refills what
    // earlier callers hold.
    if (this.cacheDirty) {
      this.cacheDirty = false;
      this.copyInto(this.cache, null);
    }
    return this.cache;
  }
  
  @Override
  public final void clear() {
    // Resets the overlay count and extents, the bounds and the background, but leaves layoutDirty
    // and cacheDirty as they were.
    super.clear();
    final ElementList overlay = this.overlay;
    overlay.count = 0;
    overlay.maxBottom = -3.4028235E38f;
    overlay.maxRight = -3.4028235E38f;
    this.minX = Float.MAX_VALUE;
    this.minY = Float.MAX_VALUE;
    this.maxX = -3.4028235E38f;
    this.maxY = -3.4028235E38f;
    this.background = null;
  }
  
  static {
    // Created once and reused by every draw call that needs clip bounds.
    Layer.clipRect = new Rect();
  }
}
