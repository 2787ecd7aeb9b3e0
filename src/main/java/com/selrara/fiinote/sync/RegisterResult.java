package com.selrara.fiinote.sync;

/**
 * The answer to a login or a registration: an error code (0 when signed in) and the account the
 * server signed in.
 */
public final class RegisterResult {
	public int errorCode;
	public String userName;
	public String sessionKey;
	public boolean premiumServer;
	public String nickname;
	public int accountType;
	public long vipExpiry;
	public int quota;
	public int usedSpace;
	public int maxNotes;
	public int maxAttachment;
	public String customServer;
	public String customServerUrl;
	public String customUser;
	public String customPassword;
	public int syncInterval;
	public boolean resetSync;

	public RegisterResult(int errorCode) {
		this.errorCode = errorCode;
	}
}
