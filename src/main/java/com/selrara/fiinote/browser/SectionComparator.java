package com.selrara.fiinote.browser;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders tag names by the size of their sums, largest first, and by name when equal.
 */
final class SectionComparator implements Comparator<String> {
    final BrowserActivity activity;
    final HashMap<String, SectionTotal> totals;

    SectionComparator(BrowserActivity activity, HashMap<String, SectionTotal> totals) {
        this.activity = activity;
        this.totals = totals;
    }

    @Override
    public final int compare(String a, String b) {
        SectionTotal ta = totals.get(a.toLowerCase());
        SectionTotal tb = totals.get(b.toLowerCase());
        int result = Float.compare(tb == null ? 0.0F : Math.abs(tb.sum), ta == null ? 0.0F : Math.abs(ta.sum));
        return result != 0 ? result : a.compareToIgnoreCase(b);
    }
}
