/*
 * Collects the text of usernameField, a confirmation, an email and a title, then checks them. On
 * success it stores a hash of the usernameField text and the email, and applies that text to
 * notes. The builder's button handlers are empty; bindDialogButtons, run after show, puts
 * SignUpSubmitListener and SignUpCancelListener on the button views, so submit decides when the
 * dialog closes. In the editor the current note is encrypted in place. In the browser the work
 * runs as SignUpTask behind a progress dialog.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class SignUpDialog{
	AlertDialog dialog;
	final Activity activity;
	private View view;
	private CheckedTextView agreeCheck;
	private EditText titleField;
	private EditText usernameField;
	private EditText passwordField;
	/**
	 * Package-private so that SuggestionClickListener can fill it.
	 */
	EditText emailField;
	/**
	 * In submit, its visibility decides whether the confirmation must be typed.
	 */
	private View passwordRow;
	private View optionRow;
	private TextView hintText;
	/**
	 * callback and labels go unchanged to NoteStorage.renameNotes through SignUpTask.
	 */
	NoteFolder callback;
	String[] labels;
	
	@SuppressWarnings("deprecation")
	public SignUpDialog(final Activity activity, NoteFolder callback, String[] labels, boolean isBuildNew){
		this.activity = activity;
		this.callback = callback;
		this.labels = labels;
		view = ViewInflater.inflate4(this.activity, R.layout.signup);
		agreeCheck = (CheckedTextView)view.findViewById(R.id.agree_check);
		agreeCheck.setOnClickListener(new AgreeToggleListener(this));
		titleField = (EditText)view.findViewById(R.id.NumberKeyboard);
		usernameField = (EditText)view.findViewById(R.id.username_field);
		passwordField = (EditText)view.findViewById(R.id.password_field);
		emailField = (EditText)view.findViewById(R.id.email_field);
		passwordRow = view.findViewById(R.id.RemammMixerWindow);
		optionRow = view.findViewById(R.id.Preference);
		hintText = (TextView)view.findViewById(R.id.hintext);
		// optionRow is only ever made visible here; otherwise it keeps the layout's visibility.
		if(isBuildNew)
			optionRow.setVisibility(View.VISIBLE);
		// A saved email is offered as underlined, link-coloured text; tapping it copies the text
		// into emailField.
		String customHint = AppSettings.getInstance((Context)null).savedEmail;
		if(customHint == null)
			hintText.setVisibility(View.GONE);
		else{
			hintText.setVisibility(View.VISIBLE);
			customHint = AppSettings.getInstance((Context)null).savedEmail;
			hintText.getPaint().setUnderlineText(true);
			hintText.setTextColor(AppSettings.getInstance(activity).linkColor);
			hintText.setText(customHint);
			hintText.setSelected(true);
			hintText.setOnClickListener(new SuggestionClickListener(this, customHint));
		}
		dialog = new AlertDialog.Builder(activity)
			.setView(view)
			.setTitle(R.string.sign_on)
			.setNegativeButton(android.R.string.cancel, new SignUpNoOpCancelListener(this))
			.setPositiveButton(android.R.string.ok, new SignUpOkListener(this))
			.setCancelable(true)
			.setOnCancelListener(new SignUpDismissListener(this))
			.create();
		usernameField.requestFocus();
	}
	/**
	 * Called after show, when getButton returns the buttons. View listeners here leave the dialog
	 * open unless submit or SignUpCancelListener dismisses it.
	 */
	final void bindDialogButtons(){
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SignUpSubmitListener(this));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new SignUpCancelListener(this));
	}
	final void hideKeyboard(){
		FileUtils.hideSoftInput(titleField);
		FileUtils.hideSoftInput(usernameField);
		FileUtils.hideSoftInput(passwordField);
		FileUtils.hideSoftInput(emailField);
	}
	/**
	 * Below API 8 there is no OnShowListener, so the buttons are bound right after show(). The
	 * window height is 350 density-scaled pixels, or 700 px at density 2.0.
	 */
	public final void show3(){
		if(Build.VERSION.SDK_INT >= 8){
			dialog.setOnShowListener(new SignUpShowListener(this));
		}
		dialog.show();
		if(Build.VERSION.SDK_INT<8)
			bindDialogButtons();
		Window window = dialog.getWindow();
		if(window != null){
			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.height = (int)(AppSettings.density*350);
			window.setAttributes(attrs);
		}
	}
	/**
	 * Checks run in order: usernameField non-empty, emailField non-empty, then the two must differ
	 * ignoring case. An email of Key with key KEY is rejected.
	 */
	public final void submit(){
		String title = titleField.getText().toString().trim();
		String username = usernameField.getText().toString().trim();
		if(username.length()==0){
			usernameField.requestFocus();
			usernameField.setError(activity.getString(R.string.username_is_empty));
			return;
		}
		String email = emailField.getText().toString().trim();
		if(email.length()==0){
			emailField.requestFocus();
			emailField.setError(activity.getString(R.string.email_is_empty));
			return;
		}
		if(email.equalsIgnoreCase(username)){
			emailField.requestFocus();
			emailField.setError(activity.getString(R.string.error_same_email));
			return;
		}
		if(AppSettings.isPremium(activity)){
			// The hash is made a string so it can be compared with the stored keyHash.
			String keyHash = "" + FileUtils.hash(username);
			// a key that differs from the stored one has to be typed a second time
			if(!keyHash.equals(AppSettings.getInstance(activity).keyHash) && passwordRow.getVisibility() == View.GONE){
				// The first press with a new key only reveals the confirmation row; nothing is
				// saved until a later press.
				passwordRow.setVisibility(View.VISIBLE);
				passwordField.requestFocus();
				passwordField.setError(activity.getString(R.string.sign_on_please_input_key_again));
			}else{
				// Once the row is visible, its text must be non-empty and equal the key exactly,
				// case included.
				if(passwordRow.getVisibility() == View.VISIBLE){
					String key = passwordField.getText().toString().trim();
					if(key.length()==0){
						passwordField.requestFocus();
						passwordField.setError(activity.getString(R.string.sign_on_please_input_key_again));
						return;
					}
					if(!username.equals(key)){
						passwordField.requestFocus();
						passwordField.setError(activity.getString(R.string.sign_on_keys_does_not_match));
						return;
					}
				}
				hideKeyboard();
				// An unticked agreement is ticked for the user, scrolled into view and announced
				// by a toast. The dialog stays open, and the next OK press goes on.
				if(!agreeCheck.isChecked()){
					agreeCheck.setChecked(true);
					if(view instanceof ScrollView){
						titleField.clearFocus();
						usernameField.clearFocus();
						passwordField.clearFocus();
						emailField.clearFocus();
						agreeCheck.setFocusableInTouchMode(true);
						agreeCheck.requestFocus();
						((ScrollView)view).fullScroll(View.FOCUS_DOWN);
					}
					Toast.makeText(activity, R.string.sign_on_agreement_should_be_agreed, Toast.LENGTH_SHORT).show();
				}else{
					// Key hash and email are stored before any note is touched, so they remain
					// even if saving the note fails.
					AppSettings.setKeyHash(keyHash);
					AppSettings.setKeyEmail(email);
					if(activity instanceof FiiNote){
						// Only an open, unencrypted note is changed, and a read-only one gets a
						// conflict message. With no open note, the dialog just closes.
						if(AppSettings.currentNote!=null && !AppSettings.currentNote.encrypted){
							if(AppSettings.currentNote.readOnly)
								((FiiNote)activity).showMessage(R.string.sync_conflict_resolve, 1);
							else
								try{
									AppSettings.currentNote.encryptWith(username);
									// The title is cleared unless the note has a font file. The
									// email becomes the cipher salt, and the dirty flags are set
									// so saveNote writes the note again.
									if(!AppSettings.currentNote.hasFontFile)
										AppSettings.currentNote.title = null;
									AppSettings.currentNote.cipherSalt = email;
									AppSettings.currentNote.encrypted = true;
									AppSettings.currentNote.unlockKey = null;
									AppSettings.currentNote.dirtyText = AppSettings.currentNote.dirty = AppSettings.currentNote.body.layoutDirty = true;
									// A failed save returns with the dialog still open.
									if(!AppSettings.currentNote.saveNote(activity, false, true, true))
										return;
									// currentNote is cleared and a reload is flagged before the
									// note from getCurrentNote is reopened.
									AppSettings.needsReload = true;
									AppSettings.currentNote = null;
									((FiiNote)activity).openNote(((FiiNote)activity).getCurrentNote(), 0, -1, null, -1, false, true);
								}catch(Exception e){
									Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
									return;
								}
						}
					}else if(activity instanceof BrowserActivity){
						// In the browser, SignUpTask's onResult dismisses this dialog, so
						// returning here keeps it open until the task finishes. The title text is
						// SignUpTask's second argument.
						new TaskProgressDialog<Boolean>(activity, R.string.signing_on, -1, new SignUpTask(this, title, username, email)).show();
						return;
					}
					// An exception during encryption is reported and keeps the dialog open.
					dialog.dismiss();
				}
			}
		}else{
			// Without premium, no key hash is compared or stored; the agreement rule matches the
			// premium path.
			hideKeyboard();
			if(!agreeCheck.isChecked()){
				agreeCheck.setChecked(true);
				if(view instanceof ScrollView){
					titleField.clearFocus();
					usernameField.clearFocus();
					passwordField.clearFocus();
					emailField.clearFocus();
					agreeCheck.setFocusableInTouchMode(true);
					agreeCheck.requestFocus();
					((ScrollView)view).fullScroll(View.FOCUS_DOWN);
				}
				Toast.makeText(activity, R.string.sign_on_agreement_should_be_agreed, Toast.LENGTH_SHORT).show();
			}else{
				EditorIntentHandler.launchKeyAction(activity, true);
			}
		}
	}
}
