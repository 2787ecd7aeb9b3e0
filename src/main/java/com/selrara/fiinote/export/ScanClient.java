/*
 * Media scanner callback for a file saved by shareFromIme: it asks the connected scanner to index
 * the file, then disconnects and posts the resulting uri to the exporter's handler as message code
 * 1.
 */
package com.selrara.fiinote.export;

import com.wallet.univer.R;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.wxapi.FiiNoteIME;

import java.io.File;

final class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    final File file;
    final KeyboardImageExporter outer;
    final FiiNoteIME ime;

    ScanClient(KeyboardImageExporter outer, File file, FiiNoteIME ime) {
        this.outer = outer;
        this.file = file;
        this.ime = ime;
    }

    @Override
    public final void onMediaScannerConnected() {
        try {
            // If the scan request throws, the connection is closed and a toast shown, and no
            // message is posted.
            outer.scanner.scanFile(file.getAbsolutePath(), "image/jpeg");
        } catch (Exception ignored) {
            try {
                outer.scanner.disconnect();
            } catch (Exception ignored2) {
            }

            Toast.makeText(ime, R.string.no_app_found, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        try {
            outer.scanner.disconnect();
        } catch (Exception ignored) {
        }

        // Code 1 reaches ResultHandler's uri branch, where a null uri only hides the panel.
        outer.handler.sendMessage(outer.handler.obtainMessage(1, uri));
    }
}
