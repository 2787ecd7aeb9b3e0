package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.transfer.Downloader;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Asks the server whether an upload of size bytes fits the account's quota. On 0 the reply
 * carries the quota and the used space (kilobytes), which are kept in the account.
 */
public final class SizeRequest {

	public static int send(long size, byte[] buf, CancelCheck cancel) {
		Account account = Account.current();
		if (account == null)
			return 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		synchronized (account.dataCache) {
			if (account.userName == null || account.isExpired(2592000000L))
				return 4;
			try {
				out.write(0);
				FileUtils.writeString(out, account.token);
				FileUtils.writeString(out, account.getToken());
				FileUtils.writeLong(out, size, buf);
			} catch (IOException e) {
			}
		}
		byte[] reply = Downloader.request(AppSettings.serverUrl + "/sync/size2_2.jsp", out.toByteArray(), cancel, UploadBase.buffer);
		int status = UploadBase.parseResponse(reply);
		if (status != 0)
			return status;
		if (reply.length < 11)
			return 3;
		account = Account.current();
		if (account == null)
			return 4;
		synchronized (account.dataCache) {
			account.quota = FileUtils.readInt(reply, 3);
			account.used = FileUtils.readInt(reply, 7);
			account.flush(true);
		}
		return 0;
	}
}
