/*
 * Static helpers that build and show the app's alert dialogs: upgrade and price prompts,
 * storage-failure and help messages, confirmations and choices, plus a text-to-Base64 helper. All
 * but showPriceDialog get their builder from FileUtils.newDialogBuilder. Most cancel-style buttons
 * call cancel() instead of dismiss(), so each dialog's OnCancelListener decides what happens next,
 * whether the user pressed the button or Back; in showMessageDialog that means finishing the
 * activity. showHelpDialog and showConfirmDialog(Activity, int) take the same storage state
 * numbers, so a new state needs a branch in both.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Locale;

public final class DialogUtils {
    /**
     * Returns the Base64 form of the text's bytes in the charset named by from, not text
     * re-encoded into that charset. An unknown charset name falls back to the platform default
     * charset, while a null text or null charset name throws NullPointerException rather than
     * falling back.
     */
    public static String convertEncoding(String text, String from) {
        String encoded;
        try {
            byte[] buf = text.getBytes(from);
            encoded = Base64Codec.encode(buf, false);
        }
        catch(UnsupportedEncodingException e) {
            // Unknown charset: fall back to the platform default
            byte[] buf = text.getBytes();
            encoded = Base64Codec.encode(buf, false);
        }
        return encoded;
    }

    /**
     * Shows the upgrade prompt with the custom dialog_message header as its title. The header's
     * dialog_bar is hidden, and the message carries the price text.
     */
    public final static void showPriceDialog(final Activity context)
    {
        View view = ViewInflater.inflate4(context, R.layout.dialog_message);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_upgrade);
        String text;
        // Price tier 1 gets the locale-formatted price from getFormattedPriceText; every other
        // tier gets the fixed text from getPriceText.
        if(AppSettings.getInstance(context).priceTier == 1)
            text = DialogUtils.getFormattedPriceText(context);
        else
            text = DialogUtils.getPriceText(context);
        view.findViewById(R.id.dialog_bar).setVisibility(View.GONE);
        
        // setCancelable(false) means Back does nothing, so the dialog closes only through one of
        // its two buttons. No cancel listener is set, so Cancel just closes it.
        new AlertDialog.Builder(context).setCustomTitle(view).setMessage(text).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.cancel();
                
            }}).setPositiveButton(R.string.dialog_purchase, new EditorSettingsClickListener(context)).show();
        
    }
    /**
     * Tells the user which storage file to reset for a failed state, wrapping the path in braces
     * with blank lines around it. For example, state 7 gives the reset hint, then "{", a blank
     * line, the root dir plus "notes/index.nti", a blank line and "}". States 5 and 6 name only
     * the root dir. Any other state, including 4, shows the reset-all question instead. Because
     * each branch goes through showMessageDialog, closing the dialog also finishes the activity.
     */
    public final static void showHelpDialog(final Activity context, int state)
    {
        if(state == 1)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "pref.ntp\n\n" + "}");
        else if(state == 10)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "alarm.nta\n\n" + "}");
        else if(state == 13)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "sync.nts\n\n" + "}");
        else if(state == 15)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "calendar/index.cti\n\n" + "}");
        else if(state == 11)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "shortcuts.txt\n\n" + "}");
        else if(state == 12)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "symbols.txt\n\n" + "}");
        else if(state == 5)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "\n\n" + "}");
        else if(state == 6)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "\n\n" + "}");
        else if(state == 7)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "notes/index.nti\n\n" + "}");
        else if(state == 8)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "archive/index.nti\n\n" + "}");
        else if(state == 9)
            DialogUtils.showMessageDialog(context, context.getString(R.string.txt_help), context.getString(R.string.reset_file_hint) + "{\n\n" + StoragePaths.getRootDir() + "trash/index.nti\n\n" + "}");
        else
            DialogUtils.showMessageDialog(context, context.getString(R.string.reset_all), context.getString(R.string.really_reset_all));
    }
    
    /**
     * OK cancels the dialog, and Back cancels it too, so both reach the cancel listener and finish
     * the activity. The dialog suits screens that cannot go on once the message is read.
     */
    public static void showMessageDialog(final Activity context, final String title, final String message)
    {
        FileUtils.newDialogBuilder((Context) context)
        .setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface paramDialogInterface) {
                context.finish();
            }})
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface,
                    int paramInt) {
                paramDialogInterface.cancel();
            }
        }).setCancelable(true).setTitle(title).setMessage(message).show();
    }
    // Stretches the dialog's buttons so they share the row equally.
    public final static void styleDialogButtons(AlertDialog dlg) {
        // Buttons the dialog lacks come back null and are skipped. The catch also swallows a
        // ClassCastException if the parent is not a LinearLayout; any button changed before the
        // failure stays changed.
        try {
            Button btnPositive = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnNegative = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button btnNeutral = dlg.getButton(DialogInterface.BUTTON_NEUTRAL);
            if(null != btnPositive) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                // Each present button keeps the width of its word; weight 1 shares out the rest
                // of the row.
                layoutParams.weight = 1;
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                btnPositive.setLayoutParams(layoutParams);
            }
            if(null != btnNegative) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
                layoutParams.weight = 1;
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                btnNegative.setLayoutParams(layoutParams);
            }
            if(null != btnNeutral) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnNeutral.getLayoutParams();
                layoutParams.weight = 1;
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                btnNeutral.setLayoutParams(layoutParams);
            }
        }
        catch(Throwable t) {
            // Styling is optional; leave the buttons as they are
        }
    }
    /**
     * String.replace changes every "US$17" in the message and leaves it unchanged if there is
     * none. The China-specific text applies only when both language zh and country CN match;
     * otherwise the default replacement stays.
     */
    public static String getPriceText(Context context)
    {
        String pricetxt = context.getString(R.string.dialog_upgrade_message2).replace("US$17", "US$ 6"); 
        try {
            if("zh".equals(Locale.getDefault().getLanguage()) && "CN".equals(Locale.getDefault().getCountry()))
                pricetxt = context.getString(R.string.dialog_upgrade_message2).replace("US$17", "31元");
        }
        catch(Exception e) {
            // Keep the default price text
        }
        return pricetxt;
    }
    /**
     * Uses exactly two fraction digits in the default locale's number format, so 2.99 becomes "US$
     * 2.99" in en_US and "US$ 2,99" in de_DE.
     */
    public static String getFormattedPriceText(Context context)
    {
        NumberFormat fmt = NumberFormat.getNumberInstance();
        fmt.setMaximumFractionDigits(2);
        fmt.setMinimumFractionDigits(2);
        return context.getString(R.string.dialog_upgrade_message3).replace("US$17", "US$ " + fmt.format(2.99));
    }

    /**
     * In quiet mode the notice is a short toast, through the editor's own showMessage when the
     * context is a FiiNote activity. Otherwise a cancelable dialog appears.
     */
    public final static void showUpgradeNotice(final Context context)
    {
        if(AppSettings.getInstance(context).quietUpgradeNotice)
        {
            if (context instanceof FiiNote) {
                FiiNote activity = (FiiNote)context;
                activity.showMessage((CharSequence) context.getString(R.string.need_upgrade), Toast.LENGTH_SHORT);
            }
            else {
                Toast toast = Toast.makeText(context, R.string.need_upgrade, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        else {

            // The reset button goes through ResetAndCancelListener, which clears the
            // upgrade-prompt setting before cancelling.
            FileUtils.newDialogBuilder(context)
            .setPositiveButton(android.R.string.ok, new DialogCancelListenerA())
            .setNegativeButton(R.string.dialog_reset, new ResetAndCancelListener())
            .setCancelable(true).setTitle(R.string.dialog_upgrade).setMessage(R.string.need_upgrade).show();
        }
    }


    /**
     * When called with an Activity, Java picks the more specific showConfirmDialog(Activity, int)
     * overload, which treats the int as a storage state, not a title id. Callers holding an
     * Activity must cast to Context to reach this one.
     */
    public final static void showConfirmDialog(Context context, int titleid)
    {
        final AlertDialog alert = FileUtils.newDialogBuilder(context).setTitle(titleid).setCancelable(true)
        .setPositiveButton(R.string.confirm, new StatusConfirmListener(context))
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface,
                    int paramInt) {
                paramDialogInterface.cancel();
                
            }
        }).setOnCancelListener(new NoOpCancelListener4()).create();
        // create() is needed here because setCanceledOnTouchOutside is a method of the dialog, not
        // the builder. An outside touch cancels like the Cancel button, into the no-op listener.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * A NoteStorage.initStorage code as a message that says what failed. The screen cannot run
     * without its storage, so every exit closes it.
     */
    public final static void showConfirmDialog(Activity context, int state)
    {
        int msgid;
        switch(state) {
            case 1: msgid = R.string.storage_formats_failed; break;
            case 4: msgid = R.string.storage_unmounted; break;
            case 5: msgid = R.string.storage_templates_failed; break;
            case 6: msgid = R.string.storage_create_failed; break;
            case 7: msgid = R.string.storage_notes_failed; break;
            case 8: msgid = R.string.storage_archive_failed; break;
            case 9: msgid = R.string.storage_trash_failed; break;
            case 10: msgid = R.string.storage_alarms_failed; break;
            case 11: msgid = R.string.storage_shortcuts_failed; break;
            case 12: msgid = R.string.storage_symbols_failed; break;
            case 13: msgid = R.string.storage_account_failed; break;
            case 15: msgid = R.string.storage_calendar_failed; break;
            // Codes without a case of their own, such as 2, 3 and 14, fall here.
            default: msgid = R.string.unknown_error;
        }
        showMessageDialog(context, context.getString(R.string.storage_unavailable), context.getString(msgid));
    }

    /**
     * The single OK sits in the negative slot and only cancels. No cancel listener is set, so
     * nothing follows the close.
     */
    public final static void showInfoDialog(Context context, int titleid, CharSequence message)
    {
        FileUtils.newDialogBuilder(context).setTitle(titleid)
        .setMessage(message)
        .setCancelable(true)
        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface,
                    int paramInt) {
                paramDialogInterface.cancel();
                
            }
        }).show();
    }

    /**
     * The title id is resolved to a string first, and the positive button runs the caller's
     * listener with the given option label.
     */
    public final static void showChoiceDialog(Context context, int titleid, CharSequence message, int optionid, DialogInterface.OnClickListener clickListener)
    {
        String title = context.getString(titleid);
        AlertDialog.Builder builder = FileUtils.newDialogBuilder(context);
        // A delete option pairs with the app's own cancel string; any other option uses the
        // platform cancel. The Cancel button and back both reach ShareInCancelListenerA through
        // cancel.
        builder.setPositiveButton(optionid, clickListener)
        .setNegativeButton(optionid == R.string.delete ? R.string.cancel : android.R.string.cancel, new CancelClickListener6())
        .setOnCancelListener(new ShareInCancelListenerA(context))
        .setCancelable(true).setTitle(title).setMessage(message).show();
        
    }
    
    /**
     * Below API level 8 this does nothing, so the dialog gets no cancel button. Otherwise the
     * cancel label goes in the positive slot with the caller's callback, and DialogShowListener is
     * attached with the same dialog and callback.
     */
    public static void addCancelButton(Context context, TaskProgressDialog<?> dlg, DialogInterface.OnClickListener callback) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.cancel), callback);
            dlg.setOnShowListener(new DialogShowListener(dlg, callback));
        }
    }

    public final static void showConfirmActionDialog(Context context, String name, String pkg)
    {
        // Every "%s" in the message is replaced literally with name, not through String.format.
        String message = context.getString(R.string.please_find_app).replace("%s", name);
        AlertDialog.Builder builder = FileUtils.newDialogBuilder(context);
        // Confirm hands the package name to MarketLinkClickListener. Cancel, Back and an outside
        // touch all cancel and reach ShareInCancelListenerB.
        AlertDialog dialog = builder.setTitle(R.string.dialog_upgrade).setMessage(message).setCancelable(true)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface,
                    int paramInt) {
                paramDialogInterface.cancel();
                
            }
        }).setOnCancelListener(new ShareInCancelListenerB(context))
        .setPositiveButton(R.string.confirm, 
        new MarketLinkClickListener(pkg, context)).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
