package com.selrara.fiinote.editor;

import com.selrara.fiinote.commonviews.MenuItemListener;

/**
 * Pick in the volume list: row i sets volumeSteps[i] on the recording service and on the button.
 */
final class VolumeSelectListener implements MenuItemListener {
		final VolumeMenuClickListener owner;

		VolumeSelectListener(VolumeMenuClickListener volumeMenuClickListener) {
			owner = volumeMenuClickListener;
		}

		@Override
		public final boolean onItemSelected(int index) {
			owner.recorder.volume = VoiceRecorder.volumeSteps[index];
			if (owner.recorder.service != null) {
				try {
					owner.recorder.service.setVolume(owner.recorder.volume);
				} catch (Exception e) {
				}
			}
			owner.button.setText(owner.recorder.volumeText());
			return true;
		}

		@Override
		public final void onDismiss() {
		}
	}
