/*
 * Reads a backup's page settings with java.util.Properties into public fields plus a title list.
 * open starts from the defaults, replaces each numeric setting only when its value parses as an
 * int, and collects the titles by counting up from title.0 until the first index that is missing.
 */
package com.selrara.fiinote.storage.exchange.legacyimport.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The backup-wide page settings of a FreeNote 7.x backup, read from its "pref" file (key=value
 * lines: fontSize, textSize, fontFace, paperStyle, spanWidth, ipadPage, title.0, title.1, ...).
 * A missing or unreadable file gives the defaults.
 */
public final class LegacyPageSet {
    /**
     * Defaults that are kept when the file or the key is missing, or when the value does not
     * parse.
     */
    public int fontSize = 22;
    public int textSize = 22;
    public String fontFace;
    public int paperStyle;
    public int spanWidthPercent = 100;
    public int ipadPage = 1;
    /**
     * Starts as an empty array, so getTitles never returns null.
     */
    private String[] titles = new String[0];

    public static LegacyPageSet open(File file) {
        LegacyPageSet set = new LegacyPageSet();
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                // The stream is closed whether load succeeds or throws.
                in.close();
            }
        } catch (Exception e) {
            // Any read failure returns the untouched defaults, even if some properties had already
            // loaded.
            return set;
        }
        set.fontSize = intOf(p, "fontSize", set.fontSize);
        set.textSize = intOf(p, "textSize", set.textSize);
        // Null when the key is absent.
        set.fontFace = p.getProperty("fontFace");
        set.paperStyle = intOf(p, "paperStyle", set.paperStyle);
        set.spanWidthPercent = intOf(p, "spanWidth", set.spanWidthPercent);
        set.ipadPage = intOf(p, "ipadPage", set.ipadPage);
        ArrayList<String> list = new ArrayList<String>();
        // The scan stops at the first gap: with title.0, title.1 and title.3 present, only two
        // titles are read.
        for (int i = 0; p.getProperty("title." + i) != null; i++)
            list.add(p.getProperty("title." + i));
        set.titles = list.toArray(new String[0]);
        return set;
    }

    private static int intOf(Properties p, String key, int def) {
        try {
            // A missing key gives null and a NullPointerException, which falls back to def; " 18 "
            // parses as 18 after trim, while "18px" falls back to def.
            return Integer.parseInt(p.getProperty(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Returns the set's own array, so changes a caller makes to it show up in this set.
     */
    public final String[] getTitles() {
        return titles;
    }
}
