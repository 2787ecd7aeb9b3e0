/*
 * Builds the account registration dialog with name, email and password fields, a terms link and an
 * optional region spinner, and submits the form under a progress dialog. submit checks the fields
 * in order and stops at the first failure with an inline error. When every check passes, it starts
 * a RegisterTask that shares a cancel token with the progress dialog's cancel button. Both buttons
 * get their real listeners only after the dialog is shown, and the task reports server error codes
 * back through showError.
 */
package com.selrara.fiinote.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

import java.util.Locale;
import java.util.regex.Pattern;

public final class RegisterDialog {

	/**
	 * Accepts 1 to 256 letters, digits or + . _ % - before the @, then a label of up to 65
	 * letters, digits or hyphens that starts with a letter or digit, then one or more dot-led
	 * labels of up to 26 such characters.
	 */
	public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Only letters, digits and underscores, neither first nor last an underscore; e.g. ab_c
	 * matches, while _abc and abc_ do not. Length is checked in submit.
	 */
	public static final Pattern USERNAME_PATTERN = Pattern.compile("^(?!_)(?!.*?_$)[a-zA-Z0-9_]+$");

	final Activity activity;

	/**
	 * Only passed on to LoginDialog, when switching to login or after a successful registration.
	 */
	int origin;
	
	AlertDialog dialog;

	private EditText nameField;

	private EditText emailField;

	private EditText passwordField;

	private TextView termsLink;

	Spinner regionSpinner;

	public RegisterDialog(Activity activity, int origin) {
		this.activity = activity;
		this.origin = origin;

		View content = ViewInflater.inflate4(this.activity, R.layout.dialog_register);

		nameField = (EditText) content.findViewById(R.id.input_name);
		emailField = (EditText) content.findViewById(R.id.input_email);
		passwordField = (EditText) content.findViewById(R.id.input_password);
		termsLink = (TextView) content.findViewById(R.id.link_terms);
		final SpannableStringBuilder terms = new SpannableStringBuilder(this.activity.getString(R.string.terms));
		// Each placeholder is two characters long, so pos to pos + 2 covers it; $2 is searched for
		// after $1 is replaced, because the replacement shifts its index.
		int pos = TextUtils.indexOf(terms, "$1");
		terms.replace(pos, pos + 2, SpanUtils.toLink(this.activity.getString(R.string.cyton_terms)));
		pos = TextUtils.indexOf(terms, "$2");
		terms.replace(pos, pos + 2, SpanUtils.toLink(this.activity.getString(R.string.privacy_policy)));
		termsLink.setText(terms);
		termsLink.setOnClickListener(new TermsClickListener(this));

		regionSpinner = (Spinner) content.findViewById(R.id.region);
		// Item 0 is a hint drawn in the name field's hint color and counts as no choice; items 1
		// and 2 are the regions, which submit maps to modes 0 and 1.
		SelectableArrayAdapter<CharSequence> regionAdapter = new SelectableArrayAdapter<CharSequence>(this.activity, R.layout.simple_spinner_item, android.R.id.text1, new CharSequence[] { SpanUtils.colored(this.activity.getString(R.string.portal_option) + "...", nameField.getCurrentHintTextColor()), this.activity.getString(R.string.region_gl) + "(global.example)", "随手写中国站(cn.example)" });
		regionSpinner.setAdapter(regionAdapter);
		boolean china = "CN".equals(detectCountry(this.activity));
		// The spinner is shown for a zh language with country CN, a detected device country of CN,
		// or the saved showRegion setting. It preselects item 2 only when the settings country is
		// CN and the hint otherwise, so the user has to choose.
		if (("zh".equals(AppSettings.language) && "CN".equals(AppSettings.country)) || china || AppSettings.load(activity).showRegion) {
			regionSpinner.setSelection("CN".equals(AppSettings.country) ? 2 : 0);
			regionSpinner.setVisibility(View.VISIBLE);
		} else {
			regionSpinner.setSelection(0);
			regionSpinner.setVisibility(View.GONE);
		}

		View title = ViewInflater.inflate4(this.activity, R.layout.dialog_login_title);
		TextView tv = (TextView) title.findViewById(R.id.title);
		tv.setText(R.string.register);
		title.findViewById(R.id.select_all).setVisibility(View.GONE);

		dialog = (new AlertDialog.Builder(activity)).setView(content).setCustomTitle(title).//
				setNegativeButton(R.string.login, new NegativeNoopClickListener(this)).setPositiveButton(R.string.register, new PositiveNoopClickListener(this)).//
				setCancelable(true).setOnCancelListener(new LoginCancelListener2(this)).create();// 注册页面取消直接退出

		nameField.requestFocus();
	}

	/**
	 * Uses the SIM country code, or on non-CDMA phones the network country code, each only if it
	 * is two characters long, and upper-cases it; anything else, an exception included, gives US.
	 */
	private static String detectCountry(Context context) {
		String code = "US";
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String sim = tm.getSimCountryIso();
			if (sim == null || sim.length() != 2) {
				if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
					String network = tm.getNetworkCountryIso();
					if (network != null && network.length() == 2) {
						return network.toUpperCase(Locale.US);
					}
				}
				return "US";
			} else {
				return sim.toUpperCase(Locale.US);
			}
		} catch (Exception e) {
		}
		return code;
	}

	/**
	 * Must run after show, because getButton only returns the buttons then;
	 * RegisterDialogShowListener calls it, and on old platforms show4 calls it directly.
	 */
	final void bindButtons() {
		// 注册按钮点击后不自动关闭对话框
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SubmitClickListener(this));
		// 登录按钮单独设置

		Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		// 设置为灰色字体
		btn.setTextColor(-8355712);
		btn.setOnClickListener(new SkipClickListener(this));
	}

	final void clearErrors() {
		FileUtils.clearError(nameField);
		FileUtils.clearError(emailField);
		FileUtils.clearError(passwordField);
	}

	@SuppressLint("NewApi")
	public final void show4() {
		if (Build.VERSION.SDK_INT >= 8) {
			dialog.setOnShowListener(new RegisterDialogShowListener(this));
		}
		dialog.show();
		if (Build.VERSION.SDK_INT < 8) {// Android 2.2 以下
			bindButtons();
		}
	}

	/**
	 * Maps result codes to feedback: 101 and 102 mark the name field, 103 and 104 mark the email
	 * field, and 105 resets the region and reopens the spinner at its hint; any other code shows a
	 * toast, network error for 3 and server error for the rest.
	 */
	public final void showError(int code) {
		if (code == 102 || code == 101) {
			nameField.requestFocus();
			nameField.setError(activity.getString(R.string.name_length));
		} else if (code == 103) {
			emailField.requestFocus();
			emailField.setError(activity.getString(R.string.email_length_error));
		} else if (code == 104) {
			emailField.requestFocus();
			emailField.setError(activity.getString(R.string.email_conflict));
		} else if (code == 105) {
			AppSettings.resetRegion();
			regionSpinner.setVisibility(View.VISIBLE);
			regionSpinner.setSelection(0);
			regionSpinner.post(new FocusSpinnerRunnable(this));
		} else {
			Toast.makeText(activity, code == 3 ? R.string.network_error : R.string.server_error, Toast.LENGTH_LONG).show();
		}
	}

	public final void submit() {
		String username = nameField.getText().toString().trim();
		// The trimmed name must be 3 to 200 characters and match USERNAME_PATTERN.
		if (!(username != null && username.length() >= 3 && username.length() <= 200 && USERNAME_PATTERN.matcher(username).matches())) {
			nameField.requestFocus();
			nameField.setError(activity.getString(R.string.tip3));
			return;
		}
		String email = emailField.getText().toString().trim();
		if (!(email != null && EMAIL_PATTERN.matcher(email).matches())) {
			emailField.requestFocus();
			emailField.setError(activity.getString(R.string.email_length_error));
			return;
		}
		String password = passwordField.getText().toString().trim();
		// The password is trimmed before the check, so at least 6 characters must remain.
		if (!(password != null && password.length() >= 6)) {
			passwordField.requestFocus();
			passwordField.setError(activity.getString(R.string.password_error));
			return;
		}
		int mode = 0;
		if (regionSpinner.getVisibility() != View.GONE) {
			// Position 0, the hint, gives -1 and an error mark; positions 1 and 2 give modes 0 and
			// 1.
			mode = regionSpinner.getSelectedItemPosition() - 1;
			if (-1 == mode) {
				regionSpinner.setFocusable(true);
				regionSpinner.setFocusableInTouchMode(true);
				regionSpinner.requestFocus();
				try {
					TextView et = (TextView) regionSpinner.getSelectedView().findViewById(android.R.id.text1);
					et.setError("");// 错误提示符
					// Setting the text back as a plain String drops any span styling, so the red
					// color applies.
					CharSequence cs = et.getText().toString();
					et.setText(cs);
					et.setTextColor(Color.RED);
				} catch (Exception e) {
				}
				return;
			}
		}

		// 检查网络
		if (!com.selrara.fiinote.util.FileUtils.checkNetwork(activity, false, null)) {
			return;
		}

		// True only when the spinner is hidden; RegisterTask receives it as skipRegion.
		boolean access = regionSpinner.getVisibility() == View.GONE;

		clearErrors();
		// A max of -1 makes the progress dialog indeterminate, and the task is set before show
		// because show starts it only when a task is present.
		final TaskProgressDialog progressDialog = new TaskProgressDialog(activity, R.string.signing_up, -1, null);
		// 网络取消令牌
		final NetworkCondition cancelToken = new NetworkCondition(activity, false);
		DialogUtils.addCancelButton(activity, progressDialog, new ConfirmClickListener(this, cancelToken, progressDialog));
		progressDialog.setTask(new RegisterTask(this, mode, username, email, password, access, cancelToken));
		progressDialog.show();
	}

}
