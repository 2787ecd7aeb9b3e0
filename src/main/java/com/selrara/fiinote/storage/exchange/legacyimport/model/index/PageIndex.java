package com.selrara.fiinote.storage.exchange.legacyimport.model.index;

import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.MediaElement;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures of one legacy page, read from its "<id>05" file.
 */
public final class PageIndex {
    final ArrayList<PageIndexEntry> entries = new ArrayList<PageIndexEntry>();

    public final void add(PageIndexEntry entry) {
        entries.add(entry);
    }

    /**
     * The drawing layer of the imported note: one picture element per entry whose file exists in
     * the page's attachment folder, scaled by the note's text size in percent.
     */
    public final Layer createLayout(File backupPath, long id, int textSize) {
        Layer layer = new Layer();
        File dir = new File(backupPath, String.valueOf(id));
        float scale = textSize / 100f;
        for (PageIndexEntry e : entries) {
            if (!new File(dir, e.fileName).exists())
                continue;
            MediaElement le = new MediaElement();
            le.color = -8355712;
            le.pointCount = 4;
            le.path2 = e.fileName;
            le.pathWidth = e.width;
            le.pathHeight = e.height;
            le.rotation = e.rotation;
            le.points = new float[]{e.x * scale, e.y * scale, (e.x + e.width) * scale, (e.y + e.height) * scale};
            layer.add(le);
        }
        return layer;
    }
}
