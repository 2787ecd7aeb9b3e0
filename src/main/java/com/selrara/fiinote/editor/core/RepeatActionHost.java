package com.selrara.fiinote.editor.core;

/**
 * A pair of repeating buttons: each repeat of the first or the second one is handed here.
 */
interface RepeatActionHost {
	void onFirstAction();

	void onSecondAction();
}
