package com.selrara.fiinote.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The camera that other apps see (IMAGE_CAPTURE): instead of a photo they get a note written in
 * FiiNoteIME, which this opens with the caller's intent and whose result goes straight back to the
 * caller. It is a component of its own so that the settings can switch it on and off.
 */
public class FiiNoteIMECamera extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, FiiNoteIME.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
