/*
 * Keeps a bounded, lock-guarded cache of note previews in two modes: getEntry and refresh cache
 * first-line previews and thumbnail paths keyed by note file name, while getSpan caches text
 * slices found by path, page index and character range. Both share one insertion-ordered list
 * capped at 300 nodes, with the oldest dropped first. The loaded flag records which mode the cache
 * is in, and switching clears it so each mode only meets its own entry type. After disable,
 * lookups return bare uncached entries carrying only a path.
 */
package com.selrara.fiinote.preview;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ParagraphStyle;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.FormatElement;
import com.selrara.fiinote.text.TextEffectSpan;
import com.selrara.fiinote.util.ItemList;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public final class PreviewCache {

    private static final int MAX_PREVIEW_SIZE = 300;
    private static final int MAX_PREVIEW_LEN = 50;
    /**
     * Guards entryList, entryMap, lastFile and loaded; disabled is read outside it.
     */
    private final Object lock = new Object();
    /**
     * Oldest node at head; a hit in getEntry does not move its node, so eviction is first-in
     * first-out.
     */
    private ItemList entryList = new ItemList();
    /**
     * Keyed by note file name and used only by getEntry and refresh; getSpan scans entryList
     * instead.
     */
    private HashMap<String, PreviewEntry> entryMap = new HashMap<String, PreviewEntry>();
    /**
     * Page document loaded by getSpan, kept so later slices can be cut from it without another
     * load.
     */
    private NoteDocument lastFile;
    private long lastTime;
    /**
     * True while the cache holds getEntry entries, false while it holds getSpan slices.
     */
    private boolean loaded;
    private boolean disabled;

    public PreviewCache() {
    }

    /**
     * Builds a one-line preview by editing doc.text in place: text before the body start is
     * deleted and the first line is kept, capped at 50 characters. Spans are then normalized, and
     * paragraph styles and text effects are removed. Example: body "Groceries\nmilk" gives
     * "Groceries"; a 70-character line with no newline is cut to its first 50. No body start, an
     * empty body, an empty first line or empty normalized text all leave preview null.
     */
    private static void fillPreview(PreviewEntry entry, NoteDocument doc) {
        entry.locked = doc.rtl;
        final int body_start = SpanUtils.findBodyStart(doc.text);
        if (body_start != -1 && body_start != doc.text.length()) {
            doc.text.delete(0, body_start);
            int end = TextUtils.indexOf(doc.text, '\n');
            if (end == -1) {
                end = doc.text.length();
            }

            if (end > MAX_PREVIEW_LEN) {
                end = MAX_PREVIEW_LEN;
            }
            if (end == 0) {
                entry.preview = null;
                return;
            }

            if (end < doc.text.length()) {
                doc.text.delete(end, doc.text.length());
            }
            SpanUtils.normalize((SpannableStringBuilder) doc.text);
            if (doc.text.length() == 0) {
                entry.preview = null;
                return;
            }
            entry.preview = doc.text;
            FormatElement spans[] = entry.preview.getSpans(0, entry.preview.length(), FormatElement.class);
            for (FormatElement span : spans) {
                if (span instanceof ParagraphStyle || span instanceof TextEffectSpan) {
                    entry.preview.removeSpan(span);
                }
            }
        } else {
            entry.preview = null;
        }
    }

    /**
     * Java monitors are reentrant, so getEntry and getSpan can call this while already holding
     * lock.
     */
    public final void clear() {
        synchronized (lock) {
            entryList.clear();
            entryMap.clear();
            lastFile = null;
        }
    }

    /**
     * Returns the cached preview for a note, rebuilding it when there is none or when its stored
     * modified time differs from the note's. When disabled, returns an uncached entry with only
     * the path. Coming from getSpan mode, all slices are cleared first.
     */
    public final PreviewEntry getEntry(NoteEntry e) {
        if (disabled) {
            PreviewEntry entry = new PreviewEntry();
            entry.path = e.fileName;
            return entry;
        }
        PreviewEntry entry;
        synchronized (lock) {
            if (!loaded) {
                loaded = true;
                clear();
            }

            entry = entryMap.get(e.fileName);

            if (entry == null || entry.modified != e.modifiedTime) {

                NoteDocument doc = NoteDocument.loadFromInfo(e, 0, false, false);

                entry = new PreviewEntry();
                entry.path = e.fileName;
                entry.modified = e.modifiedTime;

                entryMap.put(e.fileName, entry);
                entryList.add(entry);

                // After the 301st node is added, the head is removed from both map and list,
                // keeping the size at 300.
                if (entryList.size > MAX_PREVIEW_SIZE) {
                    entryMap.remove(((PreviewEntry) entryList.head).path);
                    entryList.remove(entryList.head);
                }

                // A failed load or an encrypted note still leaves a cached entry with path and
                // modified time but no preview or thumbnail, so it is not reloaded until its
                // modification time changes.
                if (doc != null && !doc.encrypted) {
                    // A thumbnail is used when the body has elements but there is no text, or when
                    // the body layout is dirty.
                    if ((doc.text == null && !doc.body.isEmpty()) ||
                            (doc.body.layoutDirty)) {
                        entry.thumbnailPath = e.getThumbnailPath();
                    }
                    if (doc.text != null) {
                        fillPreview(entry, doc);
                    }
                }
            }
        }
        return entry;
    }

    /**
     * Returns a preview of characters start to end of one page of pageName, building and caching
     * it on a miss. Page 0 is the note's main text; page n ≥ 1 is the n-th text-bearing body
     * element. When disabled, returns an uncached slice with only the path; coming from getEntry
     * mode, the cache is cleared first.
     */
    public final SliceEntry
    getSpan(String pageStorage, String pageName, int page_idx, int start, int end) {
        SliceEntry clipboard = null;

        if (!disabled) {

            synchronized (lock) {
                if (loaded) {
                    loaded = false;
                    clear();
                }

                // Linear scan for a matching slice; the list holds only slices here because
                // switching modes cleared it.
                clipboard = (SliceEntry) entryList.head;
                for (; clipboard != null; clipboard = (SliceEntry) clipboard.next) {
                    if (clipboard.path.equals(pageName)) {
                        if (clipboard.pageIndex == page_idx && clipboard.start == start && clipboard.end == end) {
                            break;
                        }
                    }
                }
                if (clipboard == null) {
                    clipboard = new SliceEntry();
                    clipboard.path = pageName;
                    clipboard.pageIndex = page_idx;
                    clipboard.start = start;
                    clipboard.end = end;

                    entryList.add(clipboard);

                    // Slices are never put in entryMap, so eviction only drops the list head.
                    if (entryList.size > MAX_PREVIEW_SIZE) {
                        entryList.remove(entryList.head);
                    }


                    if (lastFile == null || (System.currentTimeMillis() - lastTime) > 1000
                            || !pageName.equals(lastFile.pageName)) {

                        final String path = NoteDocument.buildNoteFilePath(pageStorage, pageName);

                        lastFile = NoteDocument.loadFromFile(pageStorage, pageName, new File(path), 0,
                                false, false);

                    }
                    if (lastFile != null && !lastFile.encrypted) {
                        clipboard.locked = lastFile.rtl;
                        if (page_idx == 0) {
                            // An empty or reversed range, or one ending past the text, leaves
                            // preview null: start 5 with end 5 gives nothing.
                            if (lastFile.text != null && end <= lastFile.text.length() && start < end) {
                                clipboard.preview = SpanUtils.extractRange(lastFile.text, start, end, null, null,
                                                1.0f, true, false);
                            }
                        } else {
                            // pages after the first are the text elements of the body, counted from 1
                            int pageIndex = 1;
                            // Numbering walks the body in order, descending one level into groups:
                            // for [A text, G{B no text, C text}, D text], A is page 1, C page 2
                            // and D page 3. An element with its own text counts even if it is a
                            // group, and its children are then skipped.
                            DrawElement elem = (DrawElement) lastFile.body.head;
                            while (elem != null) {
                                FiiSpannableStringBuilder str = ColorConstants.getText(elem);
                                if (str != null) {
                                    if (pageIndex++ == page_idx) {

                                        if (str != null && end <= str.length() && start < end) {
                                            clipboard.preview = SpanUtils.extractRange(str, start, end, null, null,
                                                    1.0f, true, false);
                                        }
                                        break;
                                    }
                                } else if (elem instanceof GroupElement) {
                                    Iterator<DrawElement> egroup = ((GroupElement) elem).children.iterator();
                                    boolean b = false;
                                    while (egroup.hasNext()) {
                                        final DrawElement einner = egroup.next();
                                        str = ColorConstants.getText(einner);
                                        if (str != null) {
                                            if (pageIndex++ == page_idx) {
                                                b = true;

                                                if (str != null && end <= str.length() && start < end) {
                                                    clipboard.preview = SpanUtils.extractRange(str, start, end, null, null,
                                                            1.0f, true, false);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    if (b) {
                                        break;
                                    }
                                }
                                elem = (DrawElement) elem.next;

                            }
                        }
                    }
                }
            }
        } else {
            clipboard = new SliceEntry();
            clipboard.path = pageName;
        }
        return clipboard;
    }

    /**
     * Clears first, then stops caching; later lookups return bare entries and refresh does
     * nothing.
     */
    public final void disable() {
        clear();
        disabled = true;
    }

    /**
     * Updates the cached preview of a just-changed document without reloading its file. It acts
     * only in getEntry mode and is keyed by doc.pageName; the stored modified time becomes
     * doc.editTime, or 0 for an encrypted document.
     */
    public final void refresh(NoteDocument doc) {
        if (!disabled) {
            synchronized (lock) {
                if (loaded) {
                    PreviewEntry entry = entryMap.get(doc.pageName);

                    if (entry == null) {
                        entry = new PreviewEntry();
                        entry.path = doc.pageName;
                        entryMap.put(doc.pageName, entry);
                        entryList.add(entry);
                        if (entryList.size > MAX_PREVIEW_SIZE) {
                            entryMap.remove(((PreviewEntry) entryList.head).path);
                            entryList.remove(entryList.head);
                        }
                    }

                    entry.preview = null;
                    entry.modified = 0;

                    if (doc != null && !doc.encrypted) {
                        entry.modified = doc.editTime;
                        if ((doc.text == null && !doc.body.isEmpty()) ||
                                (doc.body.layoutDirty)) {
                            entry.thumbnailPath = NoteDocument.buildDirPath(doc.storageId, doc.pageName) +
                                    "thumbnail.jpg";
                        }
                        if (doc.text != null) {
                            fillPreview(entry, doc);
                        }
                    }
                }
            }
        }
    }
}
