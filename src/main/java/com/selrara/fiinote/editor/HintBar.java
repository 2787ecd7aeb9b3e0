package com.selrara.fiinote.editor;

/**
 * Tips in FiiNote's message bar. Each request of the bar has an id; isPending tells whether the
 * tip of that id still shows.
 */
public final class HintBar {
	/** The id the bar shows these tips under. */
	private static final int TIP_ID = 13;

	private final FiiNoteBase host;

	public HintBar(FiiNoteBase host) {
		this.host = host;
	}

	/** Shows the string resId with an OK button that closes it; highlight marks the text. */
	public final void show(int resId, boolean highlight) {
		((FiiNote) host).messageBar.show(host.getString(resId), null, null, null, null, null, true, false, false, TIP_ID, highlight, false);
	}

	public final void hide() {
		if (host instanceof FiiNote && ((FiiNote) host).messageBar != null)
			((FiiNote) host).messageBar.hide(TIP_ID);
	}

	public final boolean isPending(int id) {
		return host instanceof FiiNote && ((FiiNote) host).messageBar != null && ((FiiNote) host).messageBar.getActiveId() == id;
	}
}
