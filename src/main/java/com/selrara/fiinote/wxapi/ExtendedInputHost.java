package com.selrara.fiinote.wxapi;

/**
 * Host that also owns the handwriting cursor handle and its panel.
 */
public interface ExtendedInputHost extends InputHost {
    void setState(int state);
    void setTheme(int theme);
    int getTextSize();
    int getPadding();
    int getCurrentPage();
    /**
     * HomeClickListener reaches hidePanel() through this interface from the cursor handle's home
     * button.
     */
    CursorHandle getCursorHandle();
    void showPanel();
    void hidePanel();
    void setPanelHeight(int viewWidth);
}
