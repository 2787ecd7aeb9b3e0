/*
 * List node for the back stack, pairing an intent with its navigation kind.
 */
package com.selrara.fiinote.storage;

import android.content.Intent;

import com.selrara.fiinote.util.ItemNode;

final class NavEntry extends ItemNode {
	Intent intent;
	int kind;
	
	public NavEntry(Intent intent, int kind) {
		this.intent = intent;
		this.kind = kind;
	}
}
