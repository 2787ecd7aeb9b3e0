/*
 * Holds the user's symbol set as a singleton char array backed by symbols.txt in the fiinote
 * folder, falling back to AppSettings.DEFAULT_SYMBOLS when nothing is stored. loadSymbols creates
 * and loads the instance. loadFromText replaces the content from text and writes the file, and
 * saveSymbols does the same for edits while stamping the account's symbolsTime. A null array
 * stands for the defaults.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.storage.account.Account;

import java.io.File;
import java.io.UnsupportedEncodingException;

public final class SymbolStore extends BaseState
{
    public final boolean loadFromText(String text) {
        synchronized(dataCache) {
            if(text != null && text.length() != 0) {
                try {
                    parseBytes(null, text.getBytes("UTF-8"));
                } catch(Exception e) {
                }
            } else {
                symbols = null;
            }
            // The file is written even when parsing failed, and save's result is returned.
            return save(StoragePaths.getFiinoteDir(), StoragePaths.getFiinoteDir() + "symbols.txt", "symbols");
        }
    }

    public static SymbolStore getInstance() {
        return instance;
    }

    public final String getText() {
        // Builds a new String from the array, so later changes to the array do not affect it.
        return symbols == null ? null : new String(symbols);
    }

    // Saves the symbols and marks the settings as changed.
    public final void saveSymbols(Context context, String symbols) {
        // Blank text, or text equal to the defaults after trimming (compared case-sensitively,
        // unlike ShortcutStore), is stored as null.
        if(symbols != null) {
            symbols = symbols.trim();
            if(symbols.length() == 0)
                symbols = null;
            else if((new String(AppSettings.DEFAULT_SYMBOLS)).equals(symbols))
                symbols = null;
        }
        Account account = Account.getInstance();
        if(account != null) {
            // Locks in the same order as ShortcutStore, the account's cache first and then this
            // store's; without an account, or when save fails, the toast appears.
            synchronized(account.dataCache) {
                synchronized(dataCache) {
                    if (symbols == null || symbols.length() == 0) {
                        this.symbols = null;
                    } else {
                        this.symbols = symbols.toCharArray();
                    }
                    if (save(StoragePaths.getFiinoteDir(), StoragePaths.getFiinoteDir() + "symbols.txt", "symbols")) {
                        account.symbolsTime = System.currentTimeMillis();
                        account.flush(true);
                        return;
                    }
                }
            }
        }
        Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    protected final void parseBytes(Context context, byte[] bytes) throws UnsupportedEncodingException {
        String symbolsStr = (new String(bytes, "UTF-8")).trim();
        if(symbolsStr.length() == 0)
            symbols = null;
        else
            symbols = symbolsStr.toCharArray();
    }

    @Override
    protected final void reset(Context context) {
        symbols = null;
    }

    @Override
    protected final byte[] toBytes() {
        String s = getText();
        if(s != null)
            try
            {
                return s.getBytes("UTF-8");
            }
            catch(Exception exception) { }
        return null;
    }

    public final char[] getSymbols() {
        char[] ac = symbols;
        // Returns the stored array or the shared default array itself, not a copy.
        return ac == null ? AppSettings.DEFAULT_SYMBOLS : ac;
    }

    public static boolean loadSymbols(Context context) {
        if(instance == null)
            instance = new SymbolStore();
        // Unlike loadShortcuts, no lock on dataCache is held around the load; a failed load clears
        // the instance so the next call starts over.
        if(!instance.load(context, new File(StoragePaths.getFiinoteDir() + "symbols.txt"))) {
            instance = null;
            return false;
        } else {
            return true;
        }
    }

    public static void reset() {
        instance = null;
    }

    private static SymbolStore instance;
    private char symbols[];
}
