package com.selrara.fiinote.editor;

/**
 * The pens the pen buttons switch to, as pen styles of the brush settings: the primary pen, the
 * pen used before it, and the pen in use when the buttons were set up (lastPauseTime). select
 * makes one the current pen and rebuilds the toolbar that shows it.
 */
public final class PenTools {
	private final FiiNote note;
	public Integer primaryTool;
	public Integer secondaryTool;
	public Integer lastPauseTime;

	public PenTools(FiiNote note) {
		this.note = note;
		int[] recent = note.brushPrefs.getRecentBrushes();
		primaryTool = note.brushPrefs.getPrimaryBrush();
		secondaryTool = recent.length > 1 ? recent[1] : primaryTool;
		lastPauseTime = note.brushPrefs.getPenStyle();
	}

	public final void select(Integer tool) {
		note.brushPrefs.setPenStyle(tool);
		note.drawerController.update();
	}
}
