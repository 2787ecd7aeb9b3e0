/*
 * Stores the color picker's settings in the default SharedPreferences under cp_ keys, most of them
 * suffixed with a pen style or slot number. Slots 1 to 16 hold a fixed palette, which the
 * constructor seeds once. Slots from 100 up hold recent colors; while a recent slot is unset, it
 * falls back to a palette slot through INDEX_ORDER. The selected slot and the pen style are single
 * keys, and a most-recent-first brush list is kept as an encoded int string. Instance setters
 * write and save at once, while the static put helpers only stage a value on the caller's editor,
 * which the caller must then commit or apply.
 */
package com.selrara.fiinote.colorpicker;

import android.graphics.Color;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;

public final class ColorPickerPrefs {
    public SharedPreferences prefs;
    /**
     * Maps a recent slot (index minus 100) to its fallback palette slot, and its first entry, 8,
     * is also the default selected slot. With 16 entries, an unset recent slot must lie in 100 to
     * 115.
     */
    public static final int[] INDEX_ORDER = {8, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16};
    /**
     * Written in order to cp_color1 through cp_color16 by initDefaults.
     */
    private static final int[] PALETTE_COLORS = new int[]{-16733511, -256, -13749870, -7485633, -65536, -891614, -8355712, Color.BLACK, -16711936, -1245044, -10080879, -9090012, -9580297, -16733795, -8847360, -889475};
    /**
     * Brush list used while cp_recent_brush is unset; its first entry, 1, is also the default pen
     * style.
     */
    private static final int[] DEFAULT_BRUSH_ORDER = new int[]{1, 2, 5, 6, 12, 10, 7, 8, 3, 4, 11, 9};

    /**
     * The style number is appended to the key, so style 3 reads cp_paintsize3; the same pattern
     * holds for opacity, fill, line style and grid size.
     */
    public final float getPaintSize(int style, float defaultValue) {
        return prefs
                .getFloat("cp_paintsize" + style, defaultValue);
    }

    public final int getColor() {
        return getColorAt(getColorIndex());
    }

    /**
     * Example: index 101 with no stored cp_color101 falls back to INDEX_ORDER[1] = 1. It returns
     * cp_color1 passed through ThemePaints.resolveColor, because 1 is at most 8. Index 108 falls
     * back to slot 9 and returns it unchanged. A stored 0 counts as unset, so a recent slot that
     * holds 0 always shows its fallback.
     */
    public final int getColorAt(int index) {
        int color;
        if (index >= 100) {
            color = prefs.getInt("cp_color" + index, 0);
            if (color == 0) {
                index = INDEX_ORDER[index - 100];
                color = prefs.getInt("cp_color" + index,
                        Color.BLACK);
                if (index <= 8) {
                    color = ThemePaints.resolveColor(color);
                }
            }
        } else {
            color = prefs.getInt("cp_color" + index,
                    Color.BLACK);
        }
        return color;
    }

    public final int getOpacity(int style, int defaultValue) {
        return prefs.getInt("cp_opacity" + style,
                defaultValue);
    }

    /**
     * Writes the same key that getPaintSize(20, ...) reads.
     */
    public final void setPaintSize20(float size) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putFloat("cp_paintsize20", size);
        // SharedPreferences.Editor.apply only exists from API 9, so older devices save
        // synchronously with commit; newer ones save in the background with apply.
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public final boolean getFill(int style, boolean defaultValue) {
        return prefs.getBoolean("cp_fill" + style,
                defaultValue);
    }

    public final int getLineStyle(int style, int defaultValue) {
        return prefs.getInt(
                "cp_line_style" + style, defaultValue);
    }

    public final ColorItem getPenTool() {
        return (ColorItem) ColorRegistry.ColorPickerBinder.get(getPenStyle());
    }

    public final void setColorIndex(int index) {
        SharedPreferences.Editor editor = prefs.edit();
        putColorIndex(editor, index);
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Stages the pen style and moves it to the front of the recent-brush list, but does not save;
     * the caller commits. Example: with {1, 2, 5, ...} and style 5 the result is {5, 1, 2, ...}. A
     * style not yet in the list pushes out the last entry, because copying stops once the new
     * array is full.
     */
    public final void putPenStyle(SharedPreferences.Editor editor, int penStyle) {
        editor
                .putInt("cp_pen_style", penStyle);
        int[] recentBrushes = getRecentBrushes();
        // If the style is already first, the list is left as stored and not rewritten.
        if (recentBrushes[0] != penStyle) {
            int[] newBrushes = new int[recentBrushes.length];
            newBrushes[0] = penStyle;
            int index = 1;

            for (int i = 0; i < recentBrushes.length && index < recentBrushes.length; i++) {
                if (recentBrushes[i] != penStyle) {
                    newBrushes[index++] = recentBrushes[i];
                }
            }

            editor.putString("cp_recent_brush",
                    FileUtils.encodeInts(newBrushes));
        }
    }

    public final int getColorIndex() {
        return prefs.getInt("cp_color_index",
                INDEX_ORDER[0]);
    }

    public final int getGridSize(int style, int defaultValue) {
        return prefs.getInt("cp_grid_size" + style,
                defaultValue);
    }

    public final void setPenStyle(int penStyle) {
        SharedPreferences.Editor editor = prefs.edit();
        putPenStyle(editor, penStyle);
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Looks for the color among recent slots 100 up to 100 plus MenuScrollView.colorCount,
     * checking at least 3 slots. A match only selects that slot. Without a match, the color
     * overwrites slot 100 and slot 100 becomes selected; the other recent slots are not shifted.
     */
    public final void setRecentColor(int color) {
        int slot = Math.max(MenuScrollView.colorCount, 3);

        for (int i = 100; i < slot + 100; i++) {
            if (getColorAt(i) == color) {
                setColorIndex(i);
                return;
            }

        }
        SharedPreferences.Editor editor = prefs.edit();
        putColorIndex(editor, 100);
        putColor(editor, "100", color);
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void putColorIndex(SharedPreferences.Editor editor,
                                     int selected) {
        editor.putInt("cp_color_index", selected);
    }

    public static void putPaintSize(SharedPreferences.Editor editor,
                                    int style, float alpha) {
        editor.putFloat("cp_paintsize" + style, alpha);
    }

    public static void putLineStyle(SharedPreferences.Editor editor,
                                    int style, int alpha) {
        editor.putInt("cp_line_style" + style, alpha);
    }

    public static void putFill(SharedPreferences.Editor editor,
                               int style, boolean alpha) {
        editor.putBoolean("cp_fill" + style, alpha);
    }

    public static void putColor(SharedPreferences.Editor editor,
                                String style, int alpha) {
        editor.putInt("cp_color" + style, alpha);
    }

    public static void putGridSize(SharedPreferences.Editor editor,
                                   int style, int alpha) {
        editor.putInt("cp_grid_size" + style, alpha);
    }

    public static void putOpacity(SharedPreferences.Editor editor,
                                  int style, int alpha) {
        editor.putInt("cp_opacity" + style, alpha);
    }

    public ColorPickerPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // cp_init is only set by initDefaults, so the palette and defaults are seeded on the first
        // construction and later instances keep the stored values.
        if (!prefs.getBoolean("cp_init", false)) {
            initDefaults();
        }
    }

    public final void setColor(int index, int color) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("cp_color" + index, color);
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public final int[] getRecentBrushes() {
        String encoded = prefs.getString("cp_recent_brush",
                null);
        // Until a pen style has been pushed, the static DEFAULT_BRUSH_ORDER array itself is
        // returned rather than a copy.
        return encoded == null ? DEFAULT_BRUSH_ORDER : FileUtils.decodeInts(encoded);
    }

    /**
     * Returns the most recent brush other than style 2; if the list holds only 2s or is empty, it
     * returns 1.
     */
    public final int getPrimaryBrush() {
        int[] brushes = getRecentBrushes();

        for (int brush : brushes) {
            if (brush != 2) {
                return brush;
            }
        }

        return 1;
    }

    public final int getPenStyle() {
        return prefs.getInt("cp_pen_style",
                DEFAULT_BRUSH_ORDER[0]);
    }

    private void initDefaults() {
        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < 16; i++) {
            editor.putInt("cp_color" + (i + 1), PALETTE_COLORS[i]);
        }

        editor.putInt("cp_color_index", INDEX_ORDER[0]);
        editor.putInt("cp_pen_style",
                DEFAULT_BRUSH_ORDER[0]);
        editor.putBoolean("cp_init", true);
        // Uses commit on every API level, unlike the setters, which switch to apply from API 9.
        editor.commit();
    }

}
