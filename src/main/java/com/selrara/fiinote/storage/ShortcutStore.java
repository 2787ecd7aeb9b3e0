/*
 * Holds the user's list of text shortcuts as a singleton backed by shortcuts.txt in the fiinote
 * folder, and turns a shortcut into styled text for insertion. loadShortcuts creates and loads the
 * instance. Each edit method builds a new list from getLines, folds a result equal to the defaults
 * into null and passes it to saveShortcuts, which stores it and stamps the account's
 * shortcutsTime. A null lines field means the built-in defaults are in use, and joinLines is the
 * common filter that drops blank entries and entries starting with "##".
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.text.ListMarkerSpan;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public final class ShortcutStore extends BaseState
{
    // Builds the text inserted for a shortcut: a "##" suffix is cut off,
    // $TIME:format$ and $TAG:name$ are expanded, and plain text may become a tag.
    public static FiiSpannableStringBuilder toSpannable(String string, boolean prefTag) {
        // A "##" anywhere but at the very end truncates the text there and turns off prefTag:
        // "Milk##shop" becomes "Milk", while "Milk##" is kept whole.
        int tmp = string.lastIndexOf("##");
        if(tmp != -1 && tmp != (string.length() - 2)) {
            string = string.substring(0, tmp);
            prefTag = false;
        }

        String s1;
        // $TIME: is checked first, so a text holding both markers gets only its time expanded.
        tmp = string.indexOf("$TIME:");
        if(tmp != -1) {
            try {
                // The closing '$' is searched after the six-character marker and must leave a
                // non-empty pattern; for "At $TIME:HH$" the marker is at 3, the '$' at 11 and the
                // pattern is "HH".
                int s2 = string.indexOf('$', tmp + 1 + 5);
                if(s2 > (tmp + 1 + 5)) {
                    // With nothing after the closing '$', a single space follows the time;
                    // otherwise the rest of the text follows it.
                    if(s2 < (string.length() - 1))
                        s1 = string.substring(s2 + 1);
                    else
                        s1 = " ";
                    string = string.substring(0, tmp) + (new SimpleDateFormat(string.substring(tmp + 6, s2)).format(new Date())) + s1;
                    FiiSpannableStringBuilder s = new FiiSpannableStringBuilder(string);
                    // The float span covers only the formatted time, from the marker's index to
                    // just before the trailing text.
                    SpanUtils.addFloatSpan(s, tmp, s.length() - s1.length(), 70, 0.0F);
                    return s;
                }
            } catch(Exception e) {
            }
            // Reached when the pattern is empty, the closing '$' is missing or SimpleDateFormat
            // rejects the pattern; the text is then returned without expansion.
            return new FiiSpannableStringBuilder(string);
        }
        tmp = string.indexOf("$TAG:");
        if(tmp != -1) {
            try {
                // For "Go $TAG:work$ now" the marker is at 3 and the closing '$' at 12, giving the
                // name "work" and the trailing text " now".
                int s3 = string.indexOf('$', tmp + 1 + 4);
                if(s3 > (tmp + 1 + 4)) {
                    if(s3 < (string.length() - 1))
                        s1 = string.substring(s3 + 1);
                    else
                        s1 = "";
                    // The result is the text before the marker, then "#work", then an
                    // object-replacement character carrying a ListMarkerSpan, then the trailing
                    // text or a single space.
                    FiiSpannableStringBuilder s2 = new FiiSpannableStringBuilder((tmp == 0) ? "" : string.substring(0, tmp));
                    string = string.substring(tmp + 5, s3);
                    s2.append('#').append(string);
                    s2.append('\ufffc');
                    s2.setSpan(new ListMarkerSpan(6, 0, null), s2.length() - 1, s2.length(), 33);
                    // The tag span runs from the marker through the replacement character and
                    // carries the key "0_" plus the trimmed name; the float span stops before that
                    // character.
                    SpanUtils.applySpan(s2, tmp, s2.length(), 1, "0_" + string.trim());
                    SpanUtils.addFloatSpan(s2, tmp, s2.length() - 1, 70, 0.0F);
                    if(s1.length() == 0)
                        s2.append(' ');
                    else
                        s2.append(s1);
                    return s2;
                }
            } catch(Exception e) {
            }
            // Reached when the name is empty or the closing '$' is missing.
            return new FiiSpannableStringBuilder(string);
        }

        // With no markers and prefTag still set, the whole text becomes a tag built the same way
        // and followed by a space: "work" gives "#work", the marker character and a space.
        if(prefTag) {
            FiiSpannableStringBuilder s3 = new FiiSpannableStringBuilder("#" + string);
            s3.append('\ufffc');
            s3.setSpan(new ListMarkerSpan(6, 0, null), s3.length() - 1, s3.length(), 33);
            SpanUtils.applySpan(s3, 0, s3.length(), 1, "0_" + string.trim());
            SpanUtils.addFloatSpan(s3, 0, s3.length() - 1, 70, 0.0F);
            s3.append(' ');
            return s3;
        }

        return new FiiSpannableStringBuilder(string);
    }

    public final boolean loadFromText(String text) {
        synchronized(dataCache) {
            // Empty or null text clears the list so the defaults apply; a parse failure is
            // swallowed, and in both cases the file is written and save's result is returned.
            if(text != null && text.length() != 0) {
                try {
                    parseBytes(null, text.getBytes("UTF-8"));
                } catch(Exception e) {
                }
            } else {
                lines = null;
            }
            return save(StoragePaths.getFiinoteDir(), StoragePaths.getFiinoteDir() + "shortcuts.txt", "shortcuts");
        }
    }

    public final String getText() {
        synchronized(dataCache) {
            String s;
            if(lines == null) {
                s = null;
            } else {
                // The title goes on the first line, ahead of the filtered entries; with no custom
                // entries, null is returned.
                s = title + '\n' + joinLines(lines);
            }
            return s;
        }
    }

    public final String[] getLines() {
        String[] s = lines;
        // Returns the stored array or the shared default array itself, not a copy.
        return s == null ? AppSettings.DEFAULT_SHORTCUTS : s;
    }

    // Trims the lines and joins the non-empty ones that do not start with "##".
    public static String joinLines(String[] shortcuts) {
        // An array whose entries are all blank or start with "##" yields an empty string, not
        // null.
        if(shortcuts == null || shortcuts.length == 0)
            return null;
        else {
            StringBuilder stringbuilder = new StringBuilder();
            int i;
            // Only entries up to and including the first kept one are trimmed, in place in the
            // caller's array; later entries are tested and appended untrimmed. Example: {" ",
            // "##x", " a", "b "} gives "a\nb ".
            for(i = 0; i < shortcuts.length; i++) {
                shortcuts[i] = shortcuts[i].trim();
                if(shortcuts[i].length() > 0 && !shortcuts[i].startsWith("##")) {
                    stringbuilder.append(shortcuts[i]);
                    break;
                }
            }
            for(i = i + 1; i < shortcuts.length; i++)
                if(shortcuts[i].length() > 0 && !shortcuts[i].startsWith("##"))
                    stringbuilder.append('\n').append(shortcuts[i]);
            return stringbuilder.toString();
        }
    }

    // Saves the shortcut text and marks the settings as changed.
    private void saveShortcuts(Context context, String s) {
        // Locks are taken in a fixed order, the account's cache first and then this store's;
        // without an account nothing is stored and the failure toast appears.
        Account account = Account.getInstance();
        if(account != null) {
            synchronized(account.dataCache) {
                synchronized(dataCache) {
                    if (s == null || s.length() == 0) {
                        lines = null;
                    } else {
                        // Splitting on runs of newlines drops blank lines; the list changes in
                        // memory before save and stays changed if save fails.
                        lines = s.split("\\n+");
                    }
                    if (save(StoragePaths.getFiinoteDir(), StoragePaths.getFiinoteDir() + "shortcuts.txt", "shortcuts")) {
                        // Only a successful save stamps shortcutsTime and flushes the account;
                        // every other path falls through to the toast.
                        account.shortcutsTime = System.currentTimeMillis();
                        account.flush(true);
                        return;
                    }
                }
            }
        }
        Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }

    // Removes checked items by index, joins remaining into text.
    // If result equals defaults, saves null (reset to default).
    public final void removeItems(Context context, SparseBooleanArray spareboolArray) {
        ArrayList arraylist = new ArrayList();
        String[] as = getLines();
        for(String s1 : as)
            arraylist.add(s1);
        // Walks from the end so that removing one index does not shift those still to be checked;
        // the array's keys are positions in getLines().
        for(int j = arraylist.size() - 1; j >= 0; j--)
            if(spareboolArray.get(j))
                arraylist.remove(j);
        String s = joinLines((String[])arraylist.toArray(new String[0]));
        String defaultText = joinLines(com.selrara.fiinote.storage.AppSettings.DEFAULT_SHORTCUTS);
        // A result that matches the defaults, ignoring case, is saved as null so the list falls
        // back to the built-in defaults.
        if(s != null && defaultText.equalsIgnoreCase(s))
            s = null;
        saveShortcuts(context, s);
    }

    // Moves checked items to a target position in the list.
    public final void moveItems(Context context, SparseBooleanArray spareboolArray, int pos) {
        ArrayList arraylist = new ArrayList();
        String[] as = getLines();
        for(String s1 : as)
            arraylist.add(s1);
        int j = arraylist.size();
        LinkedList linkedlist = new LinkedList();
        // Checked items are taken from the end and added at the front, which keeps their original
        // order; pos indexes the list after they are removed, and a pos past its size makes addAll
        // throw IndexOutOfBoundsException. Example: {a,b,c,d} with 1 and 3 checked and pos 0 gives
        // {b,d,a,c}.
        for(int k = j - 1; k >= 0; k--)
            if(spareboolArray.get(k)) {
                linkedlist.addFirst(arraylist.get(k));
                arraylist.remove(k);
            }
        arraylist.addAll(pos, linkedlist);
        String s = joinLines((String[])arraylist.toArray(new String[0]));
        String defaultText = joinLines(com.selrara.fiinote.storage.AppSettings.DEFAULT_SHORTCUTS);
        if(s != null && defaultText.equalsIgnoreCase(s))
            s = null;
        saveShortcuts(context, s);
    }

    // Replaces all shortcuts with new text (trimmed, compared to defaults).
    public final void replaceText(Context context, String s) {
        if(s != null) {
            // Blank text becomes an empty string, which saveShortcuts stores as a cleared list;
            // null passes straight through as a reset.
            s = joinLines(s.trim().split("\\n+"));
            String defaultText = joinLines(com.selrara.fiinote.storage.AppSettings.DEFAULT_SHORTCUTS);
            if(s != null && defaultText.equalsIgnoreCase(s))
                s = null;
        }
        saveShortcuts(context, s);
    }

    // Adds text at the beginning of the shortcuts list.
    public final void prependShortcut(Context context, String s) {
        String as[] = getLines();
        // The new entry goes ahead of the current list, defaults included when none is stored, and
        // joinLines drops it if it is blank or starts with "##".
        String newShortcuts[] = new String[as.length + 1];
        System.arraycopy(as, 0, newShortcuts, 1, as.length);
        newShortcuts[0] = s;
        String text = joinLines(newShortcuts);
        String defaultText = joinLines(com.selrara.fiinote.storage.AppSettings.DEFAULT_SHORTCUTS);
        if(text != null && defaultText.equalsIgnoreCase(text))
            text = null;
        saveShortcuts(context, text);
    }

    public static boolean loadShortcuts(Context context) {
        // The instance is created lazily; a failed load clears it so the next call starts over,
        // and title is set only after a successful load.
        if(instance == null)
            instance = new ShortcutStore();
        synchronized(instance.dataCache) {
            if(!instance.load(context, new File(StoragePaths.getFiinoteDir() + "shortcuts.txt"))) {
                instance = null;
                return false;
            } else {
                instance.title = context.getString(R.string.shortcut_default_title);
                return true;
            }
        }
    }

    @Override
    protected final void parseBytes(Context context, byte[] bytes) throws UnsupportedEncodingException {
        String text = (new String(bytes, "UTF-8")).trim();
        // Lines are split, filtered through joinLines, then split again; text with no surviving
        // entry leaves lines null.
        lines = (text.length() <= 0 ? null : text.split("\\n+"));
        String s = joinLines(lines);
        lines = (s == null || s.length() == 0 ? null : s.split("\\n+"));
    }

    @Override
    protected final void reset(Context context) {
        lines = null;
    }

    @Override
    protected final byte[] toBytes() {
        // Encodes getText as UTF-8, title line included; returns null when the defaults are in
        // use.
        String s = getText();
        if(s != null)
            try
            {
                return s.getBytes("UTF-8");
            }
            catch(Exception exception) { }
        return null;
    }

    public static ShortcutStore getInstance() {
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    private static ShortcutStore instance;
    /**
     * Written by getText as the first line, ahead of the shortcuts; loadShortcuts sets it from
     * resources.
     */
    public String title;

    // Like toSpannable, but without the tag marker: cuts off a "##" suffix
    // and expands $TIME:format$ and $TAG:name$.
    public static FiiSpannableStringBuilder toSpannableNoEmphasis(String string) {
        // Same "##" rule as toSpannable, except that there is no prefTag to turn off.
        int tmp = string.lastIndexOf("##");
        if(tmp != -1 && tmp != (string.length() - 2))
            string = string.substring(0, tmp);
        String s1;
        tmp = string.indexOf("$TIME:");
        if(tmp != -1) {
            try {
                int s2 = string.indexOf('$', tmp + 1 + 5);
                if(s2 > (tmp + 1 + 5)) {
                    if(s2 < (string.length() - 1))
                        s1 = string.substring(s2 + 1);
                    else
                        s1 = " ";
                    string = string.substring(0, tmp) + (new SimpleDateFormat(string.substring(tmp + 6, s2)).format(new Date())) + s1;
                    FiiSpannableStringBuilder s = new FiiSpannableStringBuilder(string);
                    // The float span here gets 1.0F where toSpannable passes 0.0F; the range is
                    // the same.
                    SpanUtils.addFloatSpan(s, tmp, s.length() - s1.length(), 70, 1.0F);
                    return s;
                }
            } catch(Exception e) {
            }
            return new FiiSpannableStringBuilder(string);
        }
        tmp = string.indexOf("$TAG:");
        if(tmp != -1) {
            try {
                int s3 = string.indexOf('$', tmp + 1 + 4);
                if(s3 > (tmp + 1 + 4)) {
                    if(s3 < (string.length() - 1))
                        s1 = string.substring(s3 + 1);
                    else
                        s1 = "";
                    FiiSpannableStringBuilder s2 = new FiiSpannableStringBuilder((tmp == 0) ? "" : string.substring(0, tmp));
                    string = string.substring(tmp + 5, s3);
                    // No marker character, ListMarkerSpan or tag span is added here, only a float
                    // span from the marker to the end of "#name".
                    s2.append('#').append(string);
                    SpanUtils.addFloatSpan(s2, tmp, s2.length(), 70, 1.0F);
                    if(s1.length() == 0)
                        s2.append(' ');
                    else
                        s2.append(s1);
                    return s2;
                }
            } catch(Exception e) {
            }
            return new FiiSpannableStringBuilder(string);
        } else {
            return new FiiSpannableStringBuilder(string);
        }
    }

    /**
     * Custom shortcut entries; null means the defaults from AppSettings are in use.
     */
    private String[] lines;
}
