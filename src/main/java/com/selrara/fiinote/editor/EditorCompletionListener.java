/*
 * Media player completion callback that ties one ListMarkerSpan track to its editor and passes
 * that finished track to FiiNoteEditor.onTrackCompleted.
 */
package com.selrara.fiinote.editor;

import android.media.MediaPlayer;

import com.selrara.fiinote.text.ListMarkerSpan;

final class EditorCompletionListener implements MediaPlayer.OnCompletionListener {
	final FiiNoteEditor owner;
	final ListMarkerSpan track;

	EditorCompletionListener(FiiNoteEditor fiiNoteEditor, ListMarkerSpan listMarkerSpan) {
		owner = fiiNoteEditor;
		track = listMarkerSpan;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		FiiNoteEditor.onTrackCompleted(owner, track);
	}
}
