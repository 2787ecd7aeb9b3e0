/*
 * Serves two jobs for the editor. show, draw and clearItem manage a highlighted TextBox2 item:
 * show stores it and scrolls it toward the centre, and draw paints it over the editor canvas until
 * it is cleared. showMessage and hide manage a message panel with OK and cancel buttons, inflated
 * from a ViewStub on first use and shown or hidden with a 70 ms vertical scale animation. An
 * animated hide finishes in HintPanelHideListener, and the animating flag keeps isShowing false
 * while it runs.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.TextBox2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;

public final class HintPanel {
      /**
       * Null until initViews first inflates the stub; hide and isShowing treat null as never
       * shown.
       */
      View panel;
      private final FiiNote activity;
     
      private TextView messageView;
      public Button okButton;
      public Button cancelButton;
      private final Path outlinePath;
      private TextBox2 item;
      private int itemX;
      private int itemY;
      /**
       * Passed unchanged to the text painter's drawItem together with the item and its
       * coordinates.
       */
      private boolean fitToItem;
      private final View.OnClickListener defaultClickListener;
      /**
       * True only while an animated hide runs; showMessage and HintPanelHideListener reset it.
       */
      boolean animating;
      final Editor editor;

      public HintPanel(final FiiNote activity, final Editor editor) {
            super();
            this.outlinePath = new Path();
            // Cancel listener used when showMessage gets none; it hides the panel with animation.
            this.defaultClickListener = new HintPanelCloseListener(this);
            this.activity = activity;
            this.editor = editor;
      }


    /**
     * Inflates and looks up the views only while panel is null, so repeated calls reuse the same
     * views.
     */
    private void initViews() {
        // 初始化分离的视图
        if(this.panel == null) {
            ViewInflater.inflate2((ViewStub)this.activity.findViewById(R.id.hint_panel_stub), R.layout.hint_panel);
            panel = this.activity.findViewById(R.id.hint_panel);
            messageView = (TextView) this.activity.findViewById(R.id.message_text);
            okButton = (Button) this.activity.findViewById(R.id.ok_button);
            cancelButton = (Button) this.activity.findViewById(R.id.cancel_button);
        }
    }

      /**
       * Draws nothing without an item. Otherwise the canvas is shifted right by the zoomed padding
       * plus 14, all times density, and up by the loaded ratio times both zooms, then scaled by
       * editor zoom times zoom.
       */
      public final void draw(final Canvas canvas, final float zoom) {
            if (this.item != null) {
                  canvas.save();
                  canvas.translate((this.editor.zoom * AppSettings.currentNote.computePadding() * zoom + 14.0f) * AppSettings.density, 0.0f * AppSettings.density - AppSettings.currentNote.getLoadedRatio() * this.editor.zoom * zoom);
                  canvas.scale(this.editor.zoom * zoom, this.editor.zoom * zoom);
                  ColorRegistry.ColorPickerBinder.textPainter.drawItem(canvas, this.item, zoom, AppSettings.currentNote.rtl, AppSettings.currentNote.getSpacingBottom(), this.fitToItem, this.itemX, this.itemY, this.outlinePath);
                  canvas.restore();
            }
      }

      /**
       * Stores the item for draw, then computes the scroll that would put the item's centre in the
       * middle of the visible area, in zoomed pixels.
       */
      public final void show(final TextBox2 item, final int itemX, final int itemY, final boolean fitToItem) {
            this.item = item;
            this.itemX = itemX;
            this.itemY = itemY;
            this.fitToItem = fitToItem;
            final float scale = AppSettings.currentNote.scaleFactor(activity.viewWidth);
            final float centerX = (item.bounds.centerX() + AppSettings.currentNote.computePadding() * AppSettings.density) * scale;
            final float centerY = item.bounds.centerY() * scale;
            final float horizontalExtent = this.editor.computeHorizontalScrollExtent();
            final float visibleWidth = this.editor.zoom * horizontalExtent;
            final float verticalExtent = this.editor.computeVerticalScrollExtent();
            // The write panel's height is subtracted when it is showing; the badge panel's height
            // counts only when the write panel is hidden.
            final float visibleHeight = this.editor.zoom * verticalExtent - (this.activity.editor.writeController.isShowing() ? this.activity.editor.writeController.getPanelHeight() : (this.activity.editor.badgeController.isShowing() ? this.activity.editor.badgeController.getPanelHeight() : 0));
            final int targetX = (int)(centerX * this.editor.zoom - visibleWidth / 2.0f);
            final int targetY = (int)(centerY * this.editor.zoom - visibleHeight / 2.0f);
            // scroll only when the item is noticeably off the centre of the visible area
            if (Math.abs(this.editor.getScrollX() * this.editor.zoom - targetX) > visibleWidth / 8.0f || Math.abs(this.editor.getScrollY() * this.editor.zoom + AppSettings.currentNote.getLoadedRatio() * scale * this.editor.zoom - targetY) > visibleHeight / 8.0f) {
                  // move takes unzoomed coordinates, so targets are divided by zoom and the
                  // loaded-ratio offset added in the check is taken out again.
                  this.editor.move((int)(targetX / this.editor.zoom), (int)(targetY / this.editor.zoom - scale * AppSettings.currentNote.getLoadedRatio()), true);
            }
            // Redraws even when no scroll happened, so draw shows the new item.
            this.editor.invalidate();
      }

      public final void showMessage(final CharSequence message, final View.OnClickListener messageListener, final String okText, final View.OnClickListener okListener, final String cancelText, final View.OnClickListener cancelListener) {
          initViews();
          // A null okText or cancelText falls back to a string resource of the activity; a null
          // cancelListener falls back to the hiding listener.
          this.okButton.setText((CharSequence)((okText == null) ? this.activity.getString(17039370) : okText));
          this.okButton.setOnClickListener(okListener);
          this.cancelButton.setText((CharSequence)((cancelText == null) ? this.activity.getString(17039360) : cancelText));
          this.cancelButton.setOnClickListener((cancelListener == null) ? this.defaultClickListener : cancelListener);
          this.messageView.setText(message);
          this.messageView.setOnClickListener(messageListener);
          this.messageView.setClickable(true);
          this.initViews();
          // Clears any animation on the panel, including a hide in progress, and resets animating
          // so isShowing can report the panel visible again.
          this.panel.clearAnimation();
          this.animating = false;
          this.editor.magnifier.dismiss();
          if (this.activity instanceof FiiNote) {
              activity.quickBar.setVisible(false);
          }
          if (this.panel.getVisibility() != View.VISIBLE) {
              // The show animation starts only if the panel is not already visible, so calling
              // again just swaps texts and listeners; showing the message drops the highlighted
              // item.
              this.clearItem();
              // Grows from zero to full height over 70 ms while the width stays the same.
              final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
              scaleAnimation.setDuration(70L);
              this.panel.startAnimation((Animation)scaleAnimation);
              this.panel.setVisibility(View.VISIBLE);
          }
      }

      /**
       * Returns early if the panel was never inflated or is already gone. The item is cleared and
       * any running animation cancelled; with animate, a 70 ms shrink runs and
       * HintPanelHideListener sets GONE at its end, otherwise the panel goes at once, and either
       * way the editor re-lays out.
       */
      public final void hide(final boolean animate) {
            if (this.panel == null || this.panel.getVisibility() == View.GONE) {
                  return;
            }
            this.clearItem();
            // Animation.cancel exists only from API level 8, so older systems skip the cancel.
            if (Build.VERSION.SDK_INT >= 8) {
                  final Animation animation = this.panel.getAnimation();
                  if (animation != null) {
                        animation.cancel();
                  }
                  this.animating = false;
            }
              if (animate) {
                  this.animating = true;
                  final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
                  scaleAnimation.setDuration(70L);
                  this.panel.startAnimation((Animation) scaleAnimation);
                  scaleAnimation.setAnimationListener( new HintPanelHideListener(this));
              }
              else {
                  this.panel.setVisibility(View.GONE);
                  this.animating = false;
                  this.editor.requestLayout();
              }
      }

      /**
       * False while the hide animation runs, even though the view is still VISIBLE.
       */
      public final boolean isShowing() {
            return this.panel != null && !this.animating && this.panel.getVisibility() == View.VISIBLE;
      }

      public final void clearItem() {
            // Does nothing without an item, so repeated calls do not redraw the editor.
            if (this.item != null) {
                  this.item = null;
                  this.itemX = 0;
                  this.itemY = 0;
                this.activity.editor.invalidate();
            }
      }

    public final void dismiss() {
        this.hide(true);
    }

}
