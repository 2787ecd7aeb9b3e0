package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.FileUtils;

public class UploadBase {
	public int status;// 0 - ok, 3 - request failed, 4 - not logged in or cancelled

	/**
	 * Static scratch buffer that FormUploader copies file and reply bytes through.
	 */
	public static final byte[] buffer=new byte[32768];
	// 999 means the session is no longer valid on the server
	public static int resolveCode(int code){
		// The session is cleared once under the account lock, but 999 is still returned. Only a
		// missing account turns it into 4.
		if(code==999){
			Account acc = Account.current();
			if(acc==null)
				return 4;
			else {
				synchronized (acc.lock) {
					if(acc.token!=null){
						acc.token=null;
						acc.flush(true);
					}
				}
			}
			
		}
		return code;
	}
	/**
	 * An empty reply gives 4, and 3 or more bytes are decoded from offset 1. Null or a 1–2 byte
	 * reply gives 3.
	 */
	public static int parseResponse(byte[] raw){ 
		if(raw!=null){
			if(raw.length==0){
				return 4;
			} else if(raw.length>=3){
				return resolveCode(FileUtils.readShort(raw,1)); 
			}
		}
		return 3;
	}
}
