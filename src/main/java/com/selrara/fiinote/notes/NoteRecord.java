package com.selrara.fiinote.notes;

import com.selrara.fiinote.storage.NoteStorage;

/**
 * A folder or tag of a store, by its name inside the store ("##Work", "##Group/Work", a tag
 * "work" or a tag filter "$$a;b").
 */
public final class NoteRecord {
    public final String name;
    public int position;
    public String note;
    public int level;
    public boolean flag;

    public NoteRecord(String name, int position) {
        this.name = name;
        this.position = position;
    }

    /**
     * A tag or a tag filter: these are listed on the category panel's second page.
     */
    public final boolean isRecent() {
        return NoteStorage.isUserFolder(name);
    }

    /**
     * A single tag.
     */
    public final boolean isTag() {
        return NoteStorage.isNotInternal(name);
    }
}
