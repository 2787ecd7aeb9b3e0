/*
 * Describes a paper template: its text, color, font, alignments, scale, margins, list style and
 * other layout settings. A header starts from fixed defaults and is then copied from another
 * header, set from a path and color, or parsed from a versioned byte array (versions 0 to 5).
 * toBytes writes it back in the version 5 layout, so the parser and writer must stay in step field
 * by field. findNoteFile locates the template's note package under the template directory, and
 * getDisplayText gives the label shown for the template.
 */
package com.selrara.fiinote.notes;

import com.wallet.univer.R;
import android.content.Context;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public final class NoteFileHeader {
    /**
     * Relative to the template directory; not part of the byte layout.
     */
    public transient String path;
    public long timestamp;
    public String text;
    public boolean enabled;
    public boolean italic;
    public int color = -526345;
    public String fontName;
    public int density;
    public int spacing;
    public int listType;
    public int listLevel;
    public String subtitle;
    public int gravity;
    public int scalePercent;
    public String caption;
    public int margin;
    public int indent;
    public int alignH;
    public int alignV;
    public int bgStyle;
    public int flags;
    public int penStyle;
    public int viewMode;

    /**
     * Every constructor starts from the same defaults: density 4, scale 100 percent, and 2 for
     * listType, bgStyle, penStyle, gravity and viewMode.
     */
    public NoteFileHeader() {
        this.density = 4;
        this.listType = 2;
        this.scalePercent = 100;
        this.margin = 0;
        this.indent = 0;
        this.alignH = 0;
        this.alignV = 0;
        this.bgStyle = 2;
        this.flags = 0;
        this.penStyle = 2;
        this.gravity = 2;
        this.viewMode = 2;
    }

    public NoteFileHeader(NoteFileHeader source) {
        this.density = 4;
        this.listType = 2;
        this.scalePercent = 100;
        this.margin = 0;
        this.indent = 0;
        this.alignH = 0;
        this.alignV = 0;
        this.bgStyle = 2;
        this.flags = 0;
        this.penStyle = 2;
        this.gravity = 2;
        this.viewMode = 2;
        // Every field, path included, is then copied over the defaults.
        this.path = source.path;
        this.timestamp = source.timestamp;
        this.text = source.text;
        this.enabled = source.enabled;
        this.italic = source.italic;
        this.color = source.color;
        this.fontName = source.fontName;
        this.spacing = source.spacing;
        this.density = source.density;
        this.listType = source.listType;
        this.listLevel = source.listLevel;
        this.subtitle = source.subtitle;
        this.gravity = source.gravity;
        this.scalePercent = source.scalePercent;
        this.caption = source.caption;
        this.margin = source.margin;
        this.indent = source.indent;
        this.alignH = source.alignH;
        this.alignV = source.alignV;
        this.bgStyle = source.bgStyle;
        this.flags = source.flags;
        this.penStyle = source.penStyle;
        this.viewMode = source.viewMode;
    }

    public NoteFileHeader(String path, int color, boolean hasPalette, boolean hasTexture) {
        this.density = 4;
        this.listType = 2;
        this.scalePercent = 100;
        this.margin = 0;
        this.indent = 0;
        this.alignH = 0;
        this.alignV = 0;
        this.bgStyle = 2;
        this.flags = 0;
        this.penStyle = 2;
        this.gravity = 2;
        this.viewMode = 2;
        this.path = path;
        this.color = color;
        // A palette selects pen style 1 and a texture selects background style 1; otherwise both
        // keep 2.
        this.penStyle = hasPalette ? 1 : 2;
        this.bgStyle = hasTexture ? 1 : 2;
    }

    /**
     * Parses the layout toBytes writes; fields newer than the stored version keep their defaults.
     * A version byte above 5 throws IOException. The text is a short length at offset 1 followed
     * by the string from offset 3.
     */
    public NoteFileHeader(String path, byte[] data) throws IOException {
        this.density = 4;
        this.listType = 2;
        this.scalePercent = 100;
        this.margin = 0;
        this.indent = 0;
        this.alignH = 0;
        this.alignV = 0;
        this.bgStyle = 2;
        this.flags = 0;
        this.penStyle = 2;
        this.gravity = 2;
        this.viewMode = 2;
        this.path = path;
        byte version = data[0];
        if (version > 5) {
            throw new IOException();
        }
        int len = FileUtils.readShort(data, 1);
        this.text = FileUtils.readString(data, 3, len);
        int pos = len + 3;
        // First flag byte: bit 0 enabled, bit 1 italic, bits 4 and 5 alignH stored plus one, bits
        // 6 and 7 viewMode. For example 0x61 gives enabled, alignH 2 - 1 = 1 and viewMode 1; a
        // stored alignment of 0 clamps to 0, and viewMode 0 or 3 becomes 2.
        this.enabled = 1 == (data[pos] & 1);
        this.italic = 2 == (data[pos] & 2);
        this.alignH = (data[pos] >> 4 & 3) - 1;
        if (this.alignH < 0) {
            this.alignH = 0;
        }
        this.viewMode = data[pos] >> 6 & 3;
        if (this.viewMode == 0 || this.viewMode == 3) {
            this.viewMode = 2;
        }
        ++pos;
        // Only version 4 and later store a vertical alignment; older data reuse the horizontal
        // one.
        if (version > 3) {
            this.alignV = (data[pos] >> 4 & 3) - 1;
            if (this.alignV < 0) {
                this.alignV = 0;
            }
        } else {
            this.alignV = this.alignH;
        }
        ++pos;
        this.scalePercent = FileUtils.readUShort(data, pos);
        // A stored scale of 0 means the default 100 percent.
        if (this.scalePercent == 0) {
            this.scalePercent = 100;
        }
        pos += 2;
        this.margin = FileUtils.readShort(data, pos);
        pos += 2;
        if (version > 0) {
            // The indent is stored plus one, so a stored 61 gives 60, which older data then reduce
            // to 30 at density 2.
            this.indent = FileUtils.readUShort(data, pos) - 1;
            // Versions before 3 stored the indent unscaled by the screen density
            if (version < 3 && this.indent > 0) {
                this.indent = (int)(this.indent / AppSettings.density);
            }
            pos += 2;
        }
        this.flags = FileUtils.readInt(data, pos);
        pos += 4;
        this.bgStyle = data[pos];
        ++pos;
        this.penStyle = data[pos];
        ++pos;
        len = FileUtils.readShort(data, pos);
        pos += 2;
        this.caption = FileUtils.readString(data, pos, len);
        pos += len;
        len = FileUtils.readShort(data, pos);
        pos += 2;
        this.fontName = FileUtils.readString(data, pos, len);
        pos += len;
        this.density = data[pos];
        ++pos;
        this.color = FileUtils.readInt(data, pos);
        pos += 4;
        this.spacing = FileUtils.readShort(data, pos);
        pos += 2;
        // Version 2 adds the timestamp; version 5 adds the list byte (listLevel in bits 2 to 4,
        // listType in bits 0 and 1), a one-byte unsigned subtitle length, the subtitle and
        // gravity.
        if (version > 1) {
            this.timestamp = FileUtils.readLong(data, pos);
            pos += 8;
            if (version >= 5) {
                this.listLevel = data[pos] >> 2 & 7;
                this.listType = data[pos] & 3;
                ++pos;
                len = data[pos] & 0xff;
                ++pos;
                this.subtitle = FileUtils.readString(data, pos, len);
                // A zero byte follows the subtitle
                this.gravity = data[pos + len + 1];
            }
        }
    }

    /**
     * Returns the first entry ending in .notz, in listing order, that holds a readable note named
     * after it; for example "paper.notz" qualifies when "paper.notz/paper.note" exists and can be
     * read. Returns null when the directory is absent, is not a directory, or has no such entry.
     */
    public final File findNoteFile() {
        File dir = new File(StoragePaths.getTemplateDir() + this.path);
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }
        String[] files = dir.list();
        if (files != null) {
            for (String name : files) {
                if (!name.endsWith(".notz")) continue;
                String pageName = name.substring(0, name.length() - 5);
                File entry = new File(dir.getAbsolutePath() + "/" + name, pageName + ".note");
                if (!entry.exists() || !entry.canRead()) continue;
                return new File(dir, name);
            }
        }
        return null;
    }

    /**
     * A stored text is returned as is; otherwise the label is an object replacement character with
     * a ColorSpan built from color, followed by the localized template_paper string.
     */
    public final CharSequence getDisplayText(Context context) {
        if (this.text != null) {
            return this.text;
        }
        SpannableStringBuilder label = new SpannableStringBuilder("\ufffc " + context.getString(R.string.template_paper));
        label.setSpan(new ColorSpan(this.color), 0, 1, 33);
        return label;
    }

    /**
     * Writes the version 5 layout in the order the parsing constructor reads it. Alignments and
     * indent are stored plus one, so alignH 1 puts (1 + 1) << 4 = 32 into the flag byte. An
     * exception ends writing, and the bytes written so far are returned.
     */
    public final byte[] toBytes() {
        byte[] buf = new byte[8];
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        // Format version
        out.write(5);
        try {
            FileUtils.writeString(out, this.text, buf);
            out.write((this.enabled ? 1 : 0) | (this.italic ? 2 : 0) | this.alignH + 1 << 4 | this.viewMode << 6);
            out.write(this.alignV + 1 << 4 | 0);
            FileUtils.writeShort(out, (short)this.scalePercent, buf);
            FileUtils.writeShort(out, (short)this.margin, buf);
            FileUtils.writeShort(out, (short)(this.indent + 1), buf);
            FileUtils.writeInt(out, this.flags, buf);
            out.write(this.bgStyle);
            out.write(this.penStyle);
            FileUtils.writeString(out, this.caption, buf);
            FileUtils.writeString(out, this.fontName, buf);
            out.write(this.density);
            FileUtils.writeInt(out, this.color, buf);
            FileUtils.writeShort(out, (short)this.spacing, buf);
            FileUtils.writeLong(out, this.timestamp, buf);
            // listLevel shifted left two bits plus listType, so level 1 with type 2 gives 6.
            out.write((this.listLevel << 2) + this.listType);
            FileUtils.writeString(out, this.subtitle);
            // The separator byte the parser skips before reading gravity.
            out.write(0);
            out.write(this.gravity);
        }
        catch (Exception exception) {
        }
        return out.toByteArray();
    }
}
