/*
 * Uploads files to a server as one multipart/form-data POST and turns the binary reply into a
 * FormUploader holding a status and, on success, three result fields. upload first reads the user
 * name and token from the current account under its lock. It then builds the text fields, measures
 * the exact body length, streams each file through the shared buffer while polling the
 * CancelCheck, and parses the reply. Status 4 means no usable account or a cancel, 3 means an
 * exception or a non-200 reply, and other values are the reply's code after resolveCode.
 */
package com.selrara.fiinote.sync;

import android.os.Build;

import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FormUploader extends UploadBase {
	/**
	 * These three fields are set only when the reply code resolves to 0: resultFlag from byte 3,
	 * resultId from bytes 4 to 7 and resultSize from bytes 8 to 11 of the reply.
	 */
	public int resultId;
	public int resultFlag;
	public int resultSize;
	
	/**
	 * Error results carry only a status, so the result fields stay 0.
	 */
	private FormUploader(int errorCode){
		status=errorCode;
	}
	// posts the account credentials and the given files as one multipart form
	public static FormUploader upload(String rootURL,String thirdPartyId,String parentId,UploadItem[] files,CancelCheck chk){ 
		HttpURLConnection connection = null;
		
		String u=null;
		String tok=null;
		
		Account acc = Account.current();
		if(acc==null){
			return new FormUploader(4);	
		}
		 
		
		// Name and token are read together under acc.lock. A null user name, or isExpired being
		// true for 2592000000 ms (30 days), returns status 4 before any connection is opened.
		synchronized (acc.lock) {
			u=acc.userName;
			tok=acc.getToken();
			if(u==null ||  acc.isExpired(2592000000L)){
				return new FormUploader(4);
			}
		}
			
		// Every part and the closing delimiter use this one boundary, and it must match the
		// Content-Type header set below.
		final String boundary="--------------------------2slde3sdls4sd";
		StringBuilder sb=new StringBuilder();
		OutputStream out=null;
		InputStream  in = null;
		FileInputStream fi=null;
		try {
			connection =(HttpURLConnection) new URL(rootURL).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "text/plain");
			connection.setRequestProperty("Charset", "UTF-8");
			
			// This replaces the text/plain Content-Type set just above, because setRequestProperty
			// overwrites a key's earlier value.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Four text fields go first, in the order u, tok, pid, tid, each written as a boundary
			// line, a Content-Disposition header, a blank line, the value and CRLF.
			sb.append("--");
			sb.append(boundary);
			sb.append("\r\n");
			sb.append( "Content-Disposition:form-data; name=\"u\"\r\n\r\n");
			sb.append(u);
			sb.append("\r\n");
			
			sb.append("--");
			sb.append(boundary);
			sb.append("\r\n");
			sb.append ( "Content-Disposition:form-data; name=\"tok\"\r\n\r\n");
			sb.append(tok);
			sb.append("\r\n");
			
			sb.append("--");
			sb.append(boundary);
			sb.append("\r\n");
			sb.append ( "Content-Disposition:form-data; name=\"pid\"\r\n\r\n");
			sb.append(parentId);
			sb.append("\r\n");
			
			sb.append("--");
			sb.append(boundary);
			sb.append("\r\n");
			sb.append ( "Content-Disposition:form-data; name=\"tid\"\r\n\r\n");
			sb.append(thirdPartyId);
			sb.append("\r\n");
			// The text fields are encoded once into head, so their UTF-8 byte length rather than
			// their char count feeds the declared length.
			byte[] head=sb.toString().getBytes("utf-8");
			
			byte[] end=("\r\n--"+boundary+"--\r\n").getBytes("utf-8");
			// This first pass only measures each file's header bytes plus file.length(). The
			// second loop must build byte-for-byte the same headers or the declared length will
			// not match.
			int bodyLen=0;
			for(int i=0;i<files.length;i++){
				sb.setLength(0);
				sb.append("--");
				sb.append(boundary);
				sb.append("\r\n");
				// The part name joins item name and hash with a bar, so name a and hash b give
				// name="a|b".
				sb.append("Content-Disposition:form-data; name=\""+files[i].name+"|"+files[i].hash+"\"; filename=\""+files[i].file.getName()+"\"\r\n");
				sb.append("Content-Type:application/octet-stream\r\n\r\n");
				bodyLen+=files[i].file.length()+sb.toString().getBytes("utf-8").length;
			}
			// On API 19 and above the exact total is declared, so the body streams without being
			// buffered whole in memory.
			if(Build.VERSION.SDK_INT>=19)
				connection.setFixedLengthStreamingMode(head.length+bodyLen+end.length);
			out = connection.getOutputStream();
			// A cancel seen after the stream opens but before any byte is written drops the
			// connection and returns status 4.
			if(chk.isCancelled()){
				connection.disconnect();
				return new FormUploader(4);
			}
			out.write(head);
			for(int i=0;i<files.length;i++){
				sb.setLength(0);
				sb.append("--");
				sb.append(boundary);
				sb.append("\r\n");
				sb.append(
				"Content-Disposition:form-data; name=\""+files[i].name+"|"+files[i].hash+"\"; filename=\""+files[i].file.getName()+"\"\r\n");
				sb.append("Content-Type:application/octet-stream\r\n\r\n"); 
				out.write(sb.toString().getBytes("utf-8"));
				
				fi = new FileInputStream(files[i].file);
				
				// Each file is copied in chunks of up to 32768 bytes through the static
				// UploadBase.buffer, checking for a cancel after every chunk; an early return
				// leaves fi for the finally block to close.
				do{
					int len = fi.read(buffer);
					if(len==-1) break;
					out.write(buffer,0,len);
					if(chk.isCancelled()){
						connection.disconnect();
						return new FormUploader(4);
					}
				} while(true);
				// Nulling fi after closing it keeps the finally block from closing it again.
				fi.close();
				fi=null;
			}
			out.write(end);
			out.flush();
			out.close();
			out=null;

			// Any response code other than 200 skips parsing and ends in status 3.
			if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
				
				in = connection.getInputStream(); 
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				int c=0;
				do{
					c=in.read(buffer);
					if(c>0) 
					bout.write(buffer,0,c);
				} while(c!=-1);
				byte[] resp = bout.toByteArray();
				// Bytes 1 and 2 hold the reply code. resolveCode clears the stored token when it
				// is 999, and returns 4 instead only when no account is current.
				int code = resolveCode(FileUtils.readShort(resp,1)) ;
				FormUploader ud = new FormUploader(code);
				if(code==0){
					ud.resultFlag=resp[3];
					ud.resultId=FileUtils.readInt(resp, 4);
					ud.resultSize=FileUtils.readInt(resp, 8);
				}
				return ud;
			}
			 
		} catch (Exception e) {
			// Any exception disconnects and ends in status 3.
			if(connection!=null) connection.disconnect();
		}   
		finally{
			// Each stream is closed on every exit path, and close errors are ignored so one
			// failure does not skip the rest.
			if(out!=null)
				try {
					out.close();
				} catch (Exception e2) {
					 
				}
			if(in!=null)
				try {
					in.close();
				} catch (Exception e2) {
					 
				}
			if(fi!=null)
				try {
					fi.close();
				} catch (Exception e2) {
					 
				}
			 
		}
		return new FormUploader(3);
	}    
	

}
