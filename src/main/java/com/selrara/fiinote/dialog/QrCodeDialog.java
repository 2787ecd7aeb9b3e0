/*
 * Shows a QR code of the given text, the text itself, two clickable views and Open/Cancel buttons.
 * The image is set and made visible only when a bitmap is produced. A WriterException is ignored,
 * leaving the image view as the layout defines it. Each listener gets this dialog as owner. The
 * dialog closes by back key, outside touch or Cancel.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.QrCodeGenerator;
import com.google.zxing.WriterException;
import com.wallet.univer.R;

public final class QrCodeDialog {
    FiiNoteBase activity;
    AlertDialog dialog;
    
    public QrCodeDialog(FiiNoteBase base, String text) {
        activity = base;
        View qrView = ViewInflater.inflate4(base, R.layout.qr_code_dialog);
        ImageView qrIcon = (ImageView) qrView.findViewById(R.id.clip_horizontal);
        try {
            Bitmap bitmap = QrCodeGenerator.generate(text);
            if (bitmap != null) {
                qrIcon.setImageBitmap(bitmap);
                qrIcon.setVisibility(View.VISIBLE);
            }
        } catch (WriterException e) {
        }
        ((TextView) qrView.findViewById(R.id.collapseActionView)).setText(text);
        qrView.findViewById(R.id.clip_vertical).setOnClickListener(new NoteLinkClickListener(this, base, text));
        qrView.findViewById(R.id.content).setOnClickListener(new FirstLineClickListener(this, text, base));
        View titleView = ViewInflater.inflate4(activity, R.layout.dialog_title);
        ((TextView) titleView.findViewById(R.id.title_text)).setText(R.string.title_qr_code);
        // INVISIBLE keeps the button's space in the title, unlike GONE.
        titleView.findViewById(R.id.title_button).setVisibility(View.INVISIBLE);
        dialog = new AlertDialog.Builder(base).setCustomTitle(titleView).setView(qrView)
                .setCancelable(true)
                .setOnCancelListener(new DismissCancelListener2(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener5(this))
                .setPositiveButton(R.string.open_label, new NewNoteClickListener(this, text)).create();
        dialog.setCanceledOnTouchOutside(true);
    }
    
    public final void show() {
        dialog.show();
    }
}
