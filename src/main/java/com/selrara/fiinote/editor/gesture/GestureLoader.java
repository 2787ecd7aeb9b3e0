package com.selrara.fiinote.editor.gesture;

import android.content.Context;

import com.wallet.univer.R;

/**
 * A gesture is stored in the library under "type:value". Types are the 1-based positions of
 * typeLabels: 1 to 7 take a count, 8 a web address, 9 a text, 18 an app as
 * "package;activity;label", and the others no value.
 */
public final class GestureLoader {
    public final String[] typeLabels;

    public GestureLoader(Context context) {
        typeLabels = context.getResources().getStringArray(R.array.gesture_types);
    }

    /** The library name for type and value, or null when the value does not suit the type. */
    public static String buildName(int type, String value) {
        if (type >= 1 && type <= 7) {
            try {
                final int count = Integer.parseInt(value);
                return count > 0 ? type + ":" + count : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (type == 8 || type == 9 || type == 18) {
            return value == null || value.length() == 0 ? null : type + ":" + value;
        }
        return type + ":";
    }

    /** The type of a library name, 0 when it has none. */
    public static int parseType(String name) {
        final int colon = name == null ? -1 : name.indexOf(':');
        if (colon <= 0) {
            return 0;
        }
        try {
            return Integer.parseInt(name.substring(0, colon));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value of a library name, null when it has none. */
    public static String parseValue(String name) {
        final int colon = name == null ? -1 : name.indexOf(':');
        if (colon < 0 || colon == name.length() - 1) {
            return null;
        }
        return name.substring(colon + 1);
    }

    /** The list text of a library name: the type's label and, if any, its value (an app by label). */
    final String describe(String name) {
        final int type = parseType(name);
        if (type < 1 || type > typeLabels.length) {
            return name;
        }
        String value = parseValue(name);
        if (value != null && type == 18) {
            value = value.substring(value.lastIndexOf(';') + 1);
        }
        return value == null ? typeLabels[type - 1] : typeLabels[type - 1] + ": " + value;
    }
}
