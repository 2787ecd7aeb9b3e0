package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import com.selrara.fiinote.leftmenu.ReadingSettingsPanel;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.InputHost;

/**
 * Opens the input options of a host: the editor's writing settings panel, as its toolbar button
 * does, or the settings of the keyboard hosts.
 */
public final class InputController {
	private final InputHost host;

	public InputController(InputHost host) {
		this.host = host;
	}

	public final void showOptions() {
		if (host instanceof FiiNote) {
			((FiiNote) host).dataCache.showPanel(R.layout.reading_settings_panel, true, true, null);
			new ReadingSettingsPanel((FiiNote) host);
		} else if (host instanceof ExtendedInputHost) {
			((ExtendedInputHost) host).showSettings();
		}
	}
}
