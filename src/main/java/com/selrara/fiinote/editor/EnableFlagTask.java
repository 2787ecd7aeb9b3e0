/*
 * Runnable that calls ShareIn.startImport on its activity with the flag set to true.
 */
package com.selrara.fiinote.editor;

final class EnableFlagTask implements
														Runnable {
		final ShareIn activity;
	
		EnableFlagTask(ShareIn shareIn) {
			activity = shareIn;
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			ShareIn.startImport(activity, true);
		}
	};
