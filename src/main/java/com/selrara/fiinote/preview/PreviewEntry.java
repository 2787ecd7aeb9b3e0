/*
 * List node caching one note's preview; getEntry compares modified with the note's modification
 * time to detect staleness.
 */
package com.selrara.fiinote.preview;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.util.ItemNode;

public class PreviewEntry extends ItemNode{

    public String path;
    public FiiSpannableStringBuilder preview;
    public String thumbnailPath;
    public boolean locked;
    public long modified;
}
