package com.selrara.fiinote.transfer;

/**
 * Asked by long-running work (sync, transfers, storage moves) whether it should stop.
 */
public interface CancelCheck {
	boolean isCancelled();
}
