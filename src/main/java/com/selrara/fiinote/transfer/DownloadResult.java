package com.selrara.fiinote.transfer;

/**
 * The update check's answer: the newest version and its changelog text.
 */
public final class DownloadResult {
	public int version;
	public String content;
}
