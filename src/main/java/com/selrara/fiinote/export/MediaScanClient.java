/*
 * Reports when an exported image has been media-scanned. Once the scanner connects, it queues the
 * image file and then the preview file. When a completion arrives for any path other than the
 * preview, it disconnects the scanner and posts that path to the owner's handler.
 */
package com.selrara.fiinote.export;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.selrara.fiinote.wxapi.FiiKeyboard;

import java.io.File;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	    final File imageFile;
	    final File previewFile;
	    final FiiKeyboard keyboard;
	    final KeyboardImageExporter owner;

	    MediaScanClient(KeyboardImageExporter owner, File imageFile, File previewFile, FiiKeyboard keyboard) {
	        this.owner = owner;
	        this.imageFile = imageFile;
	        this.previewFile = previewFile;
	        this.keyboard = keyboard;
	    }

	    @Override
	    public void onMediaScannerConnected() {
	        try {
	            owner.scanner.scanFile(this.imageFile.getAbsolutePath(), "image/jpeg");
	        } catch (Exception e) {
	            // If queueing the image throws, the connection is dropped, so its completion may
	            // never be posted. The preview scan is still attempted below.
	            try {
	                owner.scanner.disconnect();
	            } catch (Exception ignored) {
	            }
	        }
	        try {
	            owner.scanner.scanFile(this.previewFile.getAbsolutePath(), "image/jpeg");
	        } catch (Exception ignored) {
	        }
	    }

	    @Override
	    public void onScanCompleted(String path, Uri uri) {
	        // The preview's own completion is ignored, so only the image path reaches the handler.
	        if (!path.equals(this.previewFile.getAbsolutePath())) {
	            try {
	                owner.scanner.disconnect();
	            } catch (Exception ignored) {
	            }
	            // The message code is 3 when the keyboard's exportMode is 2, otherwise 2. The
	            // scanned path is the message object.
	            owner.handler.sendMessage(
	                    owner.handler.obtainMessage(this.keyboard.exportMode == 2 ? 3 : 2, path));
	        }
	    }

	}
