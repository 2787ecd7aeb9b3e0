/*
 * Shows the sign-in dialog, keeps one reusable instance in a static field, and carries a
 * successful login through account switching to the first sync. showDialog skips the dialog for a
 * recent login, or else reuses, rebuilds or creates the instance. After show, the OK and Cancel
 * handlers are put on the button views. submit validates the fields and hands the credentials to
 * SyncTask behind a progress dialog. switchAccount parks or restores per-account note folders,
 * copies the server's answer into Account under its lock and sets the server address. It then
 * either refreshes and opens ImportDialog or syncs through runWithProgress.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.sync.RegisterResult;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;

public final class LoginDialog{
	public final Activity activity;
	/**
	 * Set by the caller. Mode 2 adds the sync-now button and a confirmation on cancel, mode 1 in
	 * FiiNote leads to ImportDialog, and modes 0 and 3 may skip the dialog.
	 */
	int mode;
	AlertDialog dialog;
	private EditText accountField;
	private EditText passwordField;
	/**
	 * Dialog that showDialog can show again. startSync, resetLoginState, finishLogin and a
	 * non-mode-2 cancelLogin clear it, so the next call builds a fresh one.
	 */
	static LoginDialog instance;
	private LoginDialog(Activity activity, int mode){
		this.activity = activity;
		this.mode = mode;

		View title = ViewInflater.inflate4(this.activity, R.layout.sign_in);
		((TextView)title.findViewById(R.id.NumPadKeyboard)).setText(R.string.login_desc);
		title.findViewById(R.id.chtext).setVisibility(View.GONE);
		// The title's extra button stays hidden except in mode 2, where StartSyncListener syncs
		// with the account already on the device.
		if(mode == 2){
			title.findViewById(R.id.chtext).setVisibility(View.VISIBLE);
			((Button)title.findViewById(R.id.chtext)).setText(R.string.sync_now);
			((Button)title.findViewById(R.id.chtext)).setOnClickListener(new StartSyncListener(this));
		}
		View view = ViewInflater.inflate4(activity, R.layout.login);
		((EditText)view.findViewById(R.id.SHIFT)).setHint(this.activity.getString(R.string.sign_on_key)+"/"+this.activity.getString(R.string.category));
		// setCancelable(false) stops Back from cancelling the dialog. The listeners given here are
		// displaced once bindDialogButtons puts its own handlers on the button views.
		dialog = new AlertDialog.Builder(activity)
			.setCustomTitle(title)
			.setView(view)
			.setNegativeButton(android.R.string.cancel, new ResetNegativeListener(this))
			.setPositiveButton(android.R.string.ok, new ResetPositiveListener(this))
			.setCancelable(false)
			.setOnCancelListener(new LoginCancelListener(this))
			.create();
		
		view.findViewById(R.id.NumberBaseConversionSystemUtils).setOnClickListener(new ForgotPasswordListener(this));
		view.findViewById(R.id.FMBandPlayer).setOnClickListener(new FinishLoginListener(this));
		
		accountField = (EditText)view.findViewById(R.id.SHIFT);
		passwordField = (EditText)view.findViewById(R.id.SCTV);
		// A remembered user name is filled in and focus goes to the password; with none, the
		// account field gets focus.
		String oldAccount = Account.getInstance().userName;
		if(oldAccount == null)
			accountField.requestFocus();
		else{
			accountField.setText(oldAccount);
			passwordField.requestFocus();
		}
	}
	/**
	 * The validity window is 1000L*60*60*24*30 = 2,592,000,000 ms, or thirty days; the long
	 * literal keeps the product from overflowing int. A same-activity, same-mode instance is
	 * reshown with its typed text kept. A mode change on that activity dismisses and rebuilds it,
	 * and any other activity gets a new instance.
	 */
	public static final void showDialog(final Activity activity, int mode){
		// modes 0 and 3 skip the dialog while a recent login is still valid
		if((mode == 0 || mode == 3) && Account.getInstance().userName != null && !Account.getInstance().isExpired(1000L*60*60*24*30))
			FileUtils.checkNetwork(activity, AppSettings.getInstance(activity).wifiOnly, new DelayedRetryRunnable(activity, mode));
		else{
			if(instance != null && instance.activity == activity){
				if(instance.mode == mode)
					instance.dialog.show();
				else{
					instance.dialog.dismiss();
					instance = new LoginDialog(activity, mode);
					instance.display();
				}
			}else{
				instance = new LoginDialog(activity, mode);
				instance.display();
			}
		}
	}
	/**
	 * Syncs the stored account behind a progress dialog with maximum 100. The one NetworkCondition
	 * is handed to both the cancel button's AcceptListener and SyncResultTask.
	 */
	static final void runWithProgress(final Activity activity, final int mode, final boolean wifi_only){
		final TaskProgressDialog progressDialog = new TaskProgressDialog<>(activity, R.string.signing_on, 100, null);
		final NetworkCondition wd = new NetworkCondition(activity, wifi_only);
		DialogUtils.addCancelButton(activity, progressDialog, new AcceptListener(wd, progressDialog));
		progressDialog.setTask(new SyncResultTask(mode, progressDialog, wd, activity, wifi_only));
		progressDialog.show();
	}
	public static final void switchAccount(final Activity activity, Account account, RegisterResult result, int mode){
		// True only when no user is signed in and no parked folder sync/@name exists for the new
		// user. Such a login keeps the current local notes in place instead of swapping folders.
		boolean newFolderMissing = account.userName==null && !new File(StoragePaths.getSyncDir(), "@"+result.userName).exists();
		synchronized(account.lock){
			// The folder is checked again under the lock. If an offline device still has no
			// folder, the swap is skipped and only the fields below change.
			if(!newFolderMissing || new File(StoragePaths.getSyncDir(), "@"+result.userName).exists()){
				// For the same user the data stays put. A switch from a to b saves and resets
				// storage and moves the live fiinote and third-party directories into a wiped
				// sync/@a. If sync/@b exists, its copies are moved back.
				if(account.userName == null || !account.userName.equals(result.userName)){
					// park the current account's data and bring in the new account's data, if it was parked before
					NoteStorage.saveAll(activity);
					NoteStorage.resetStorage(false);
					File curFolder = new File(StoragePaths.getSyncDir(), account.userName==null?"offline":("@"+account.userName));
					// An older parked copy is deleted first, so the renames below land in an empty
					// folder.
					FileUtils.deleteRecursively(curFolder);
					curFolder.mkdirs();
					FileUtils.prepareDir(StoragePaths.getSyncFile());
					new File(StoragePaths.getFiinoteDir()).renameTo(new File(curFolder, "fiinote"));
					new File(StoragePaths.getThirdPartyDirectory()).renameTo(new File(curFolder, "fiinote_3rdparty"));
					File newFolder = new File(StoragePaths.getSyncDir(), "@"+result.userName);
					if(newFolder.exists()){
						new File(newFolder, "fiinote").renameTo(new File(StoragePaths.getFiinoteDir()));
						new File(newFolder, "fiinote_3rdparty").renameTo(new File(StoragePaths.getThirdPartyDirectory()));
					}
					// The live directory is recreated in case the new account had nothing parked.
					new File(StoragePaths.getFiinoteDir()).mkdirs();
					FileUtils.prepareDir(new File(StoragePaths.getFiinoteDir()));
					// A non-zero result from initStorage restarts the app and returns before any
					// account field is written.
					if(NoteStorage.initStorage(activity, false) != 0){
						FileUtils.restartApp(activity, true);
						return;
					}
					// Account is fetched again after the storage reinit, and the writes below go
					// to that object; null also restarts the app.
					account = Account.getInstance();
					if(account == null){
						FileUtils.restartApp(activity, true);
						return;
					}
				}
			}
			account.userName = result.userName;
			// The token joins the current time in milliseconds, the letter a and the session key.
			// Time 1000 with key k gives 1000ak.
			account.token = System.currentTimeMillis()+"a"+result.sessionKey;
			account.premiumServer = result.premiumServer;
			account.nickname = result.nickname;
			account.accountType = result.accountType;
			account.vipExpiry = result.vipExpiry;
			account.quota = result.quota;
			account.used = result.usedSpace;
			account.maxNotes = result.maxNotes;
			account.maxAttachment = result.maxAttachment;
			account.customServer = result.customServer;
			account.customServerUrl = result.customServerUrl;
			account.customUser = result.customUser;
			account.customPassword = result.customPassword;
			account.loggedOut = false;
			// A zero or negative interval from the server keeps the stored one.
			if(result.syncInterval > 0)
				account.syncInterval = result.syncInterval;
			// A reset forgets every sync timestamp and pending list, so the next sync starts from
			// nothing.
			if(result.resetSync){
				account.lastSyncTime = 0L;
				account.lastPullTime = 0L;
				account.lastPushTime = 0L;
				account.lastFileSyncTime = 0L;
				account.pendingDeletes.clear();
				account.pendingUploads.clear();
				account.pendingDownloads.clear();
				account.syncedItems.clear();
			}
			// A premium server uses index 1 of serverHosts, otherwise index 0. A custom URL is
			// used only when both customServer and customServerUrl are set; otherwise the URL is
			// https plus the host.
			AppSettings.serverHost = AppSettings.serverHosts[account.premiumServer?1:0];
			if(account.customServer!=null && account.customServerUrl!=null)
				AppSettings.serverUrl = account.customServerUrl;
			else
				AppSettings.serverUrl = "https://"+AppSettings.serverHost;
			account.flush(true);
		}
		// Mode 1 in the editor refreshes and opens ImportDialog. Every other case syncs, or
		// offers a retry when no suitable network is available.
		if(activity instanceof FiiNote && mode == 1){
			refreshAfterLogin(activity, mode);
			new ImportDialog((FiiNote)activity, null).show();
		}else{
			// With no network allowed by the wifi-only setting, a retry dialog is shown instead.
			// Its listeners receive the activity and mode.
			ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(!FileUtils.isNetworkAvailable(cm, AppSettings.getInstance(activity).wifiOnly)){
				FileUtils.newDialogBuilder(activity)
					.setOnCancelListener(new ActivityCancelListener2(activity, mode))
					.setPositiveButton(R.string.action_retry, new ActivityRetryListener(activity, mode))
					.setNegativeButton(R.string.cancel, new CancelClickListener2())
					.setCancelable(true)
					.setTitle(R.string.alert_title_data_error)
					.setMessage(R.string.alert_info_network)
					.show();
			}else
				runWithProgress(activity, mode, AppSettings.getInstance(activity).wifiOnly);
		}
	}
	/**
	 * Mode 2 restarts the app. Other modes drop cached pages and reload the category view the
	 * activity type has, with animation off during the reload.
	 */
	static final void refreshAfterLogin(Activity activity, int mode){
		if(mode == 2)
			FileUtils.restartApp(activity, true);
		else{
			PageLoader.getInstance().clearPages();
			if(activity instanceof FiiNote){
				if(((FiiNote)activity).categoryController.isLoaded()){
					((FiiNote)activity).categoryController.setAnimated(false);
					((FiiNote)activity).categoryController.reload();
					((FiiNote)activity).categoryController.setAnimated(true);
				}
				// The editor forgets its current note and opens none.
				AppSettings.currentNote = null;
				((FiiNote)activity).openNote((NoteEntry)null, false);
			}else if(activity instanceof BrowserActivity){
				if(((BrowserActivity)activity).categories.isLoaded()){
					((BrowserActivity)activity).categories.setAnimated(false);
					((BrowserActivity)activity).categories.reload();
					((BrowserActivity)activity).categories.setAnimated(true);
				}
				((BrowserActivity)activity).reloadList(true, true);
			}else if(activity instanceof HomeActivity){
				((HomeActivity)activity).categoryController.setAnimated(false);
				((HomeActivity)activity).categoryController.reload();
				((HomeActivity)activity).categoryController.setAnimated(true);
			}
		}
	}
	/**
	 * Sync now: closes the login and syncs with the account already on the device.
	 */
	static final void startSync(LoginDialog owner){
		owner.clearFields();
		// Clearing instance makes a later showDialog build a new dialog instead of reshowing this
		// dismissed one.
		instance = null;
		owner.dialog.dismiss();
		runWithProgress(owner.activity, owner.mode, AppSettings.getInstance(owner.activity).wifiOnly);
	}
	// The next showDialog builds a new dialog.
	static final void resetLoginState(){
		instance = null;
	}
	/**
	 * Mode 2 asks for confirmation and leaves the login dialog open underneath; other modes close
	 * it and forget the instance.
	 */
	final void cancelLogin(){
		clearFields();
		if(mode == 2){
			AlertDialog confirm = new AlertDialog.Builder(activity)
				.setPositiveButton(android.R.string.ok, new MoveFilesListener(this))
				.setNegativeButton(android.R.string.cancel, new ConfirmSkipCancelListener(this))
				.setOnCancelListener(new NoOpCancelListener(this))
				.setCancelable(true)
				.setTitle(R.string.alert_title_data_error)
				.setMessage(R.string.login_data_error)
				.create();
			// OnShowListener needs API level 8. Below that, the button colour is set right after
			// show(), once the button exists.
			if(Build.VERSION.SDK_INT >= 8)
				confirm.setOnShowListener(new ButtonColorListener(confirm));
			confirm.show();
			if(Build.VERSION.SDK_INT < 8)
				confirm.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-8355712);
		}else{
			instance = null;
			dialog.dismiss();
		}
	}
	/**
	 * Buttons exist only after show(). From API 8 they are bound in LoginShowListener; on older
	 * versions, right after show().
	 */
	private void display(){
		if(Build.VERSION.SDK_INT >= 8){
			dialog.setOnShowListener(new LoginShowListener(this));
		}
		dialog.show();
		if(Build.VERSION.SDK_INT<8)
			bindDialogButtons();
	}
	/**
	 * The new listeners replace the AlertDialog's own button handling, so OK and Cancel run
	 * SyncButtonListener and LoginNegativeListener.
	 */
	final void bindDialogButtons(){
		DialogUtils.styleDialogButtons(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SyncButtonListener(this));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new LoginNegativeListener(this));
	}
	/**
	 * Only hides the soft keyboard for both fields; their text stays.
	 */
	final void clearFields(){
		FileUtils.hideSoftInput(accountField);
		FileUtils.hideSoftInput(passwordField);
	}
	public final void finishLogin(){
		clearFields();
		instance = null;
		dialog.dismiss();
		new RegisterDialog(activity, mode).show4();
	}
	/**
	 * Clears the password and shows a toast: error 3 gives the banned message, 999 the
	 * username_is_empty string, and anything else the invalid-account message.
	 */
	public final void showError(int errorType){
		passwordField.setText("");
		passwordField.requestFocus();
		Toast.makeText(activity, errorType==3?R.string.sync_status_account_banned:(errorType==999?R.string.username_is_empty:R.string.invalid_account_and_password), Toast.LENGTH_LONG).show();
	}
	/**
	 * Checks run in the order password, account, network, so only the first problem is flagged. A
	 * blank field gets focus and an inline error.
	 */
	public final void submit(){
		String password = passwordField.getText().toString().trim();
		if(password.length()==0){
			passwordField.requestFocus();
			passwordField.setError(activity.getString(R.string.username_is_empty));
			return;
		}
		String account = accountField.getText().toString().trim();
		if(account.length()==0){
			accountField.requestFocus();
			accountField.setError(activity.getString(R.string.no_account));
			return;
		}
		// Called without wifi-only and without a retry runnable; a false result just stops here.
		if(!FileUtils.checkNetwork(activity, false, null))
			return;
		clearFields();
		// CancelProgressListener marks the NetworkCondition accepted, and SyncTask receives the
		// same object with the trimmed account and password.
		final TaskProgressDialog<Object> progressDialog = new TaskProgressDialog<Object>(activity, R.string.signing_on, -1, null);
		final NetworkCondition currently_cancelled = new NetworkCondition(activity, false);
		DialogUtils.addCancelButton(activity, progressDialog, new CancelProgressListener(this, currently_cancelled, progressDialog));
		progressDialog.setTask(new SyncTask(this, account, password, currently_cancelled));
		progressDialog.show();
	}
}
