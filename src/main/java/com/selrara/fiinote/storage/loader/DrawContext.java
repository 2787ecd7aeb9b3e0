package com.selrara.fiinote.storage.loader;

/**
 * One page request of PageLoader, handed to the readers of the page so a long load can stop once a
 * newer request makes it inactive.
 */
public final class DrawContext {
	public final int seq;
	/** 0 load a page and warm its neighbours, 1 decode one image, 2 walk to a note with a picture, 3 report empty. */
	public final int mode;
	public String fileName;
	public String folder;
	public final int extraFlag;
	public final long createdAt;
	public final int displayMode;
	public final boolean isNew;
	public final String excerpt;
	public final int position;
	public final String path;
	public final int offset;
	/** In mode 2 the walk goes to older notes. */
	public final boolean backward;
	public final PageLoadListener listener;
	public final long submitTime;
	/** The scale level the page is read at. */
	public final int scale;
	public volatile boolean active = true;

	public DrawContext(int seq, int scale, String fileName, String folder, int extraFlag, long createdAt, int displayMode, boolean isNew, String excerpt, int position, String path, int offset, boolean backward, PageLoadListener listener, long submitTime, int mode) {
		this.seq = seq;
		this.mode = mode;
		this.fileName = fileName;
		this.folder = folder;
		this.extraFlag = extraFlag;
		this.createdAt = createdAt;
		this.displayMode = displayMode;
		this.isNew = isNew;
		this.excerpt = excerpt;
		this.position = position;
		this.path = path;
		this.offset = offset;
		this.backward = backward;
		this.listener = listener;
		this.submitTime = submitTime;
		this.scale = scale;
	}
}
