package com.selrara.fiinote.editor;

/**
 * The bars of the editor screen that the base's helpers reach: the toolbar and the tool panel.
 * FiiNote fills them; FiiNoteViewer and FiiNoteIME have none, so they stay null there.
 */
public final class EditorUi {
	public DrawerController toolbar;
	public PenPanel toolPanel;
}
