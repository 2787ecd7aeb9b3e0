package com.selrara.fiinote.wxapi;

/**
 * Host that also owns the handwriting cursor handle and its panel.
 */
public interface ExtendedInputHost extends InputHost {
    void setState(int state);
    /**
     * Sets the note background colour (0 for none); getBackgroundColor reads it. (Named setTheme
     * in the first commit, which clashes with Context.setTheme.)
     */
    void setBackgroundColor(int theme);
    /**
     * The pen style index that the handwriting draws with; setTextSize sets it.
     */
    int getTextSize();
    void setTextSize(int penStyle);
    int getBackgroundColor();
    int getCurrentPage();
    /**
     * The eraser size, 0 while the eraser is off; setPanelHeight sets it.
     */
    int getEraserMode();
    /**
     * HomeClickListener reaches hidePanel() through this interface from the cursor handle's home
     * button.
     */
    CursorHandle getCursorHandle();
    void showPanel();
    void hidePanel();
    void showSettings();
    /**
     * Sets the eraser size (5, 20 or 40); getEraserMode reads it.
     */
    void setPanelHeight(int viewWidth);
    /**
     * Hands the note on as an image: to the app that started the IME, or into the keyboard's
     * editor.
     */
    void sendNote();
}
