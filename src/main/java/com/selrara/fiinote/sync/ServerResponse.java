package com.selrara.fiinote.sync;

/**
 * The answer to sharing a note: a status code and, when it is 0, the link to the shared note.
 */
public final class ServerResponse {
	public final int code;
	public final String url;

	public ServerResponse(int code, String url) {
		this.code = code;
		this.url = url;
	}
}
