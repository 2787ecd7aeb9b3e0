/*
 * Builds a new SpanUpdateTask for the note, keeps it in note.post, and starts it through
 * FileUtils.executeTask with an empty argument array.
 */
package com.selrara.fiinote.storage;

import com.selrara.fiinote.util.FileUtils;

final class AsyncStarter implements Runnable {
	final NoteDocument note;
	
	AsyncStarter(NoteDocument note) {
		this.note = note;
	}
	
	@Override
	public void run() {
		note.post = new SpanUpdateTask(note);
		FileUtils.executeTask(note.post, new Boolean[0]);
	}
}
