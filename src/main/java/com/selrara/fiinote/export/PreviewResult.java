package com.selrara.fiinote.export;

/**
 * The first image or file written by a prepare pass, with its page size (0 when not measured).
 */
public final class PreviewResult {
    public final String path;
    public final int width;
    public final int height;

    public PreviewResult(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }
}
