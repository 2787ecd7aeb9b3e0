/*
 * Adapts a TouchRepeatAction callback so that each perform call runs the host's onFirstAction.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.TouchRepeatAction;

final class FirstActionListener implements TouchRepeatAction {

	final RepeatActionHost owner;
	
	FirstActionListener(RepeatActionHost owner) {
		this.owner = owner;
	}
	
	@Override
	public final void perform() {
		owner.onFirstAction();
	}
}
