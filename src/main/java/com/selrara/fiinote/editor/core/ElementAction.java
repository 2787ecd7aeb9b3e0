package com.selrara.fiinote.editor.core;

/**
 * An action offered for a page element; execute runs it.
 */
interface ElementAction {
	void execute();
}
