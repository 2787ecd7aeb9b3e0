/*
 * Flattens a NoteFileHeader template into a record for sync. The constructor copies the template's
 * path, timestamp and text, and spreads its style values over the numeric fields. Field names here
 * do not describe what they hold: for example, timestamp holds the color and serial holds the
 * density. dirty, deleted, count and hidden are not set by the constructor and keep their
 * defaults.
 */
package com.selrara.fiinote.storage.account;

import com.selrara.fiinote.notes.NoteFileHeader;

/**
 * A template as its sync sends it: the template's id and timestamp and its style values. pending
 * asks to send the template's note as well.
 */
public final class SyncState {
	public String noteId;
	public long updatedAt;
	public boolean pending;
	public boolean dirty;
	public boolean deleted;
	public int count;
	public long serial;
	public int encrypted;
	public int compressed;
	public int hidden;
	public int sortKey;
	public int colorIndex;
	public int typeCode;
	public int kind;
	public int timestamp;
	public int folderCode;
	public int size;
	public int group;
	public int parentId;
	public int layer;
	public int level;
	public String label;
	public int page;
	public int tab;
	public int order;

	public SyncState(NoteFileHeader template) {
		noteId = template.path;
		updatedAt = template.timestamp;
		// Every new record starts as pending.
		pending = true;
		label = template.text;
		// Boolean style flags become 1 or 0.
		encrypted = template.enabled ? 1 : 0;
		compressed = template.italic ? 1 : 0;
		timestamp = template.color;
		serial = template.density;
		sortKey = template.scalePercent;
		colorIndex = template.listType;
		typeCode = template.listLevel;
		kind = template.gravity;
		folderCode = template.bgStyle;
		size = template.flags;
		group = template.spacing;
		parentId = template.margin;
		order = template.indent;
		page = template.alignH;
		tab = template.alignV;
		layer = template.viewMode;
		// Only the low two bits of penStyle are kept: a penStyle of 6 gives a level of 2.
		level = template.penStyle & 3;
	}
}
