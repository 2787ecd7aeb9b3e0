/*
 * Runnable that shows ShareIn's file notice, reading sharedFile and sourcePath when it runs, not
 * when it is created.
 */
package com.selrara.fiinote.editor;

final class RefreshTask implements
														Runnable {
		final ShareIn activity;
	
		RefreshTask(ShareIn shareIn) {
			activity = shareIn;
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			ShareIn.showFileNotice(activity, activity.sharedFile, activity.sourcePath);
		}
	};
