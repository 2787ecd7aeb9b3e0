/*
 * Adapts a TouchRepeatAction callback so that each perform call runs the host's onSecondAction.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.TouchRepeatAction;

final class SecondActionListener implements TouchRepeatAction {

	final RepeatActionHost owner;
	
	SecondActionListener(RepeatActionHost owner) {
		this.owner = owner;

	}
	
	@Override
	public final void perform() {
		owner.onSecondAction();
	}

}
