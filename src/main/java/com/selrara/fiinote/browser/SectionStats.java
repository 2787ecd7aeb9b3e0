package com.selrara.fiinote.browser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The tags that lines of one calculation type name themselves, not only through the line above.
 * Names compare without case.
 */
final class SectionStats {
    private final ArrayList<String> names = new ArrayList<>();

    final void reset() {
        names.clear();
    }

    final void add(String[] items, int count) {
        for (int i = 0; i < count; i++) {
            if (!contains(items[i])) {
                names.add(items[i]);
            }
        }
    }

    final boolean contains(String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    final void setComparator(Comparator<String> comparator) {
        Collections.sort(names, comparator);
    }
}
