package com.selrara.fiinote.util;

/**
 * A screen whose pending input ScrollFrameLayout stops before it opens a side panel.
 */
public interface PanelHost {
	InputState getInputState();
}
