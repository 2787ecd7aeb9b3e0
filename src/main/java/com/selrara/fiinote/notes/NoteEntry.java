/*
 * Holds the listing metadata of one note: where it lives (folder and file name), its label,
 * several timestamps, display and status flags, and the link names found in its text. An entry is
 * filled either from a loaded NoteDocument through loadFrom, which scans the format spans of the
 * document text and of its drawn elements, or from a compact binary record through read. Entries
 * sort newest first through compareTo, which delegates to compareByDate. getEditTime and
 * getLatestTime derive one time from the stored ones, and touch, isMissing and isFileMissing check
 * the note file on disk.
 */
package com.selrara.fiinote.notes;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.FlaggedSpan;
import com.selrara.fiinote.text.FormatElement;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.ItemNode;
import com.selrara.fiinote.util.LinkCollector;

import java.io.File;
import java.io.InputStream;
import java.util.Comparator;
import java.util.UUID;

public final class NoteEntry
extends ItemNode
implements Comparable {
    /**
     * Set by the static initializer to a NoteComparator.
     */
    public static Comparator<NoteEntry> comparator;
    public String label;
    public String folder;
    public String fileName;
    /**
     * Marked transient; read never sets it, while loadFrom takes it from the document's category
     * and duplicate passes it to the copy's constructor.
     */
    public transient String excerpt;
    /**
     * Used with date by getLabel to format a default label; loadFrom resets it to 0.
     */
    public int index;
    public long date;
    /**
     * Updated by touch only when the note file exists. A zero value makes isMissing report false,
     * and in a version 0 record it sends the derived times to 1.
     */
    public long accessTime;
    public long created;
    public boolean hasPicture;
    public boolean hasReminder;
    public boolean hasLock;
    public boolean hasStyle;
    public boolean hasAttachment;
    public boolean locked;
    public boolean hidden;
    public boolean pinned;
    public boolean archived;
    /**
     * Three bits of the first flag byte in a record; read turns the value 7 into archived with
     * priority 0.
     */
    public int priority;
    public int layout;
    public boolean enabled = true;
    /**
     * Link names gathered by scanSpans, or the document's linked files when it is encrypted.
     */
    public LinkCollector tags = new LinkCollector();
    /**
     * Set only by checkAppLinks and only ever to true there, so loadFrom clears it before
     * recomputing.
     */
    public transient boolean hasAppLink;
    /**
     * Tie-breaker in compareByDate for equal dates; read and loadFrom never set it.
     */
    public transient int sortOrder;
    public long modifiedTime;
    public long syncTime;

    /**
     * Takes name, folder and date from the document, then loadFrom fills the rest; created and
     * accessTime both come from doc.modifiedAt.
     */
    public NoteEntry(NoteDocument doc, boolean enabled) {
        this.fileName = doc.pageName;
        this.folder = doc.storageId;
        this.date = doc.createdAt;
        this.loadFrom(doc, enabled);
    }

    /**
     * Used only by read, which sets the other fields from the stream.
     */
    private NoteEntry(String pageName) {
        this.fileName = pageName;
    }

    public NoteEntry(String folder, String pageName, long timestamp) {
        this.fileName = pageName;
        this.folder = folder;
        this.created = timestamp;
        this.date = timestamp;
        this.accessTime = 0L;
    }

    /**
     * date and created both start at the current time; the third argument is kept as the excerpt.
     */
    public NoteEntry(String folder, String pageName, String category) {
        this.fileName = pageName;
        this.folder = folder;
        this.excerpt = category;
        this.date = this.created = System.currentTimeMillis();
        this.accessTime = 0L;
    }

    static {
        comparator = new NoteComparator();
    }

    /**
     * Parses one binary record whose fields must be read in this order: file name, tags, first
     * flag byte, date, access time, index, label, folder, then from version 1 on a second flag
     * byte and three times. A version above 1 throws. First flag byte: bit 0 hasPicture, bit 1
     * hasReminder, bit 2 hasStyle, bit 3 hasLock, bit 4 hasAttachment, bits 5 to 7 priority; for
     * example 0xE3 sets hasPicture and hasReminder with priority 7, which then becomes archived.
     */
    public static NoteEntry read(InputStream input, byte[] buffer) throws Exception {
        int version = input.read();
        if (version > 1) {
            throw new Exception();
        }
        NoteEntry entry = new NoteEntry(FileUtils.readString(input));
        entry.tags.readFrom(input, buffer);
        // Runs right after the tags are read so hasAppLink matches them.
        entry.checkAppLinks();
        int avail = FileUtils.readByte(input);
        entry.hasPicture = 1 == (avail & 1);
        entry.hasReminder = 2 == (avail & 2);
        entry.hasStyle = 4 == (avail & 4);
        entry.hasLock = 8 == (avail & 8);
        entry.hasAttachment = 16 == (avail & 16);
        entry.priority = avail >> 5 & 7;
        entry.date = FileUtils.readLong(input, buffer);
        entry.accessTime = FileUtils.readLong(input, buffer);
        entry.index = FileUtils.readInt(input, buffer);
        entry.label = FileUtils.readString(input, buffer);
        entry.folder = FileUtils.readString(input, buffer);
        if (version > 0) {
            // Second flag byte: bit 0 enabled, bit 1 locked, bit 2 pinned, bit 3 archived, bits 4
            // to 6 layout, bit 7 hidden.
            entry.enabled = 1 == ((avail = FileUtils.readByte(input)) & 1);
            entry.locked = 2 == (avail & 2);
            entry.pinned = 4 == (avail & 4);
            entry.archived = 8 == (avail & 8);
            entry.layout = avail >> 4 & 7;
            entry.hidden = 128 == (avail & 128);
            entry.modifiedTime = FileUtils.readLong(input, buffer);
            entry.syncTime = FileUtils.readLong(input, buffer);
            entry.created = FileUtils.readLong(input, buffer);
        } else {
            // Version 0 has no second flag byte; times fall back to the access time
            entry.pinned = false;
            entry.locked = false;
            entry.enabled = true;
            entry.archived = false;
            entry.hidden = false;
            entry.layout = 0;
            // A zero access time maps all three times to 1 rather than 0, so getEditTime and
            // getLatestTime still see a positive value.
            if (entry.accessTime == 0L) {
                entry.modifiedTime = 1L;
                entry.syncTime = 1L;
                entry.created = 1L;
            } else {
                entry.modifiedTime = entry.accessTime;
                entry.syncTime = entry.accessTime;
                entry.created = entry.accessTime;
            }
        }
        // Priority 7 marks an archived note
        if (entry.priority == 7) {
            entry.archived = true;
            entry.priority = 0;
        }
        return entry;
    }

    /**
     * Turns on flags from the format spans of one text: a checked CheckBoxSpan sets hasLock, an
     * unchecked one hasReminder, a FlaggedSpan hasPicture, and an AttachmentSpan2 of type 1 adds
     * its link to tags. Flags are never turned off here, so callers must reset them first, as
     * loadFrom does. A null builder is ignored.
     */
    private void scanSpans(FiiSpannableStringBuilder builder) {
        if (builder != null) {
            FormatElement[] spans = builder.getSpans(0, builder.length(), FormatElement.class);
            int count = spans.length;
            if (count > 0) {
                int i = 0;
                while (i < count) {
                    FormatElement span = spans[i];
                    if (span instanceof CheckBoxSpan) {
                        if (((CheckBoxSpan)span).isChecked()) {
                            this.hasLock = true;
                        } else {
                            this.hasReminder = true;
                        }
                    } else if (span instanceof FlaggedSpan) {
                        this.hasPicture = true;
                    } else if (span instanceof AttachmentSpan2 && ((AttachmentSpan2)span).type == 1) {
                        char firstChar;
                        String link = (String)((AttachmentSpan2)span).content;
                        if (link != null) {
                            // The "0_" prefix is dropped before the check, so "0_notes" is added
                            // as "notes"; empty links and those starting with '#' or '$' are
                            // skipped.
                            if (link.startsWith("0_")) {
                                link = link.substring(2);
                            }
                            if (link.length() > 0 && (firstChar = link.charAt(0)) != '#' && firstChar != '$') {
                                this.tags.add(link);
                            }
                        }
                    }
                    ++i;
                }
            }
        }
    }

    /**
     * Builds the key from a fresh random UUID, passing the least significant bits before the most
     * significant ones.
     */
    public static String randomKey() {
        UUID uuid = UUID.randomUUID();
        return FileUtils.uuidString(uuid.getLeastSignificantBits(), uuid.getMostSignificantBits());
    }

    /**
     * Stops at the first tag starting with "app:"; only tags below count are checked.
     */
    private void checkAppLinks() {
        for (int i = 0; i < this.tags.count; ++i) {
            if (!this.tags.items[i].startsWith("app:")) continue;
            this.hasAppLink = true;
            return;
        }
    }

    /**
     * Root folders are checked first: when the two root strings are not the same object and one is
     * the "##notes/" literal, that entry sorts first. Otherwise the newer date sorts first, and
     * for equal dates the higher sortOrder does; for example dates 200 and 100 give -1 for the 200
     * entry, placing it earlier.
     */
    public final int compareByDate(NoteEntry other) {
        String myRoot = NoteStorage.rootFolder(this.folder);
        String theirRoot = NoteStorage.rootFolder(other.folder);
        if (theirRoot != myRoot) {
            if (myRoot == "##notes/") {
                return -1;
            }
            if (theirRoot == "##notes/") {
                return 1;
            }
        }
        if (this.date < other.date) {
            return 1;
        }
        if (this.date > other.date) {
            return -1;
        }
        if (this.sortOrder < other.sortOrder) {
            return 1;
        }
        return this.sortOrder > other.sortOrder ? -1 : 0;
    }

    /**
     * The constructor sets date and created to now, but both are overwritten below with this
     * entry's values; touch then sets accessTime only if a note file already exists at the new
     * location.
     */
    public final NoteEntry duplicate(String folder, String pageName) {
        NoteEntry copy = new NoteEntry(folder, pageName, this.excerpt);
        copy.label = this.label;
        copy.pinned = this.pinned;
        copy.layout = this.layout;
        copy.hidden = this.hidden;
        copy.hasPicture = this.hasPicture;
        copy.hasReminder = this.hasReminder;
        copy.hasLock = this.hasLock;
        copy.locked = this.locked;
        copy.hasStyle = this.hasStyle;
        copy.priority = this.priority;
        copy.hasAttachment = this.hasAttachment;
        copy.date = this.date;
        copy.enabled = this.enabled;
        copy.modifiedTime = this.modifiedTime;
        copy.syncTime = this.syncTime;
        copy.created = this.created;
        copy.touch();
        copy.hasAppLink = this.hasAppLink;
        // The tag array is copied rather than shared, so the copy does not hold this entry's
        // array; an empty list gets a null array.
        copy.tags.count = this.tags.count;
        if (copy.tags.count == 0) {
            copy.tags.items = null;
        } else {
            copy.tags.items = new String[copy.tags.count];
            System.arraycopy(this.tags.items, 0, copy.tags.items, 0, copy.tags.count);
        }
        return copy;
    }

    /**
     * With afterFilename set and no label, a label is formatted from date and index; otherwise
     * label is returned as is, which may be null.
     */
    public final String getLabel(boolean afterFilename) {
        if (afterFilename && this.label == null) {
            return AppFormats.formatLabel(this.date, this.index);
        }
        return this.label;
    }

    public final void touch() {
        if (!this.isFileMissing()) {
            this.accessTime = System.currentTimeMillis();
        }
    }

    /**
     * Replaces every derived field from the document, resetting flags and tags first because
     * scanSpans only turns them on. For an encrypted document the tags become the document's
     * linkedFiles array itself and no text is scanned; otherwise the main text, each body
     * element's text and the text of each direct child of a GroupElement are scanned. hasAppLink
     * is recomputed last from the final tags.
     */
    public final void loadFrom(NoteDocument doc, boolean enabled) {
        this.enabled = enabled;
        this.label = doc.title;
        this.pinned = doc.hasFontFile;
        this.layout = doc.displayMode;
        this.hidden = doc.readOnly;
        this.index = 0;
        this.excerpt = doc.category;
        this.accessTime = doc.modifiedAt;
        this.modifiedTime = doc.editTime;
        this.syncTime = doc.saveTime;
        this.created = doc.modifiedAt;
        this.locked = doc.encrypted;
        this.tags.count = 0;
        this.hasAppLink = false;
        // True when the body has any elements or the main text contains an ImageSpan.
        this.hasStyle = !doc.body.isEmpty() || doc.text != null && doc.text.getSpans(0, doc.text.length(), ImageSpan.class).length > 0;
        this.hasAttachment = doc.body.overlay.count != 0;
        this.hasPicture = false;
        this.hasLock = false;
        this.hasReminder = false;
        if (doc.encrypted) {
            if (doc.linkedFiles == null || doc.linkedFiles.length == 0) {
                this.tags.count = 0;
            } else {
                this.tags.count = doc.linkedFiles.length;
                this.tags.items = doc.linkedFiles;
            }
        } else {
            DrawElement e;
            this.scanSpans(doc.text);
            for (e = (DrawElement) doc.body.head; e != null; e = (DrawElement) e.next) {
                FiiSpannableStringBuilder b = ColorConstants.getText(e);
                if (b != null) {
                    this.scanSpans(b);
                }
                if (!(e instanceof GroupElement)) continue;
                GroupElement group = (GroupElement)e;
                for (DrawElement c : group.children) {
                    FiiSpannableStringBuilder cb = ColorConstants.getText(c);
                    if (cb == null) continue;
                    this.scanSpans(cb);
                }
            }
        }
        this.checkAppLinks();
    }

    /**
     * Takes the later of modifiedTime and syncTime; if neither is positive it uses accessTime, or
     * the current time when accessTime is not positive either. For example 0, 0 and 500 give 500,
     * while 0, 0 and 0 give now.
     */
    public final long getEditTime() {
        long t = Math.max(this.modifiedTime, this.syncTime);
        if (t <= 0L) {
            t = this.accessTime > 0L ? this.accessTime : System.currentTimeMillis();
        }
        return t;
    }

    /**
     * Like getEditTime, but falls back to accessTime even when that is zero, never to the current
     * time.
     */
    public final long getLatestTime() {
        long t = Math.max(this.modifiedTime, this.syncTime);
        if (t <= 0L) {
            t = this.accessTime;
        }
        return t;
    }

    @Override
    public final int compareTo(Object another) {
        return this.compareByDate((NoteEntry)another);
    }

    /**
     * The thumbnail is thumbnail.jpg appended to the note's directory path.
     */
    public final String getThumbnailPath() {
        return NoteDocument.buildDirPath(this.folder, this.fileName) + "thumbnail.jpg";
    }

    /**
     * An entry never touched, with accessTime 0, is not reported missing even if its file is
     * absent.
     */
    public final boolean isMissing() {
        if (this.accessTime != 0L && this.isFileMissing()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only whether the note file path built from folder and fileName exists.
     */
    public final boolean isFileMissing() {
        return !new File(NoteDocument.buildNoteFilePath(this.folder, this.fileName)).exists();
    }
}
