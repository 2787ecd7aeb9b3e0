/*
 * Draws a single toolbar icon chosen by an integer state and animates state changes as a two-phase
 * 3D flip lasting 400 ms. setStateAnimated records the old and new states and the flip parameters.
 * onDraw then turns the old icon away and the new one in, and keeps scheduling redraws until the
 * time is up. State 5 hides the view instead of drawing.
 */
package com.selrara.fiinote.commonviews;

import android.graphics.Color;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.editor.core.RotationHelper;
import com.wallet.univer.R;

public class AddBtn extends View {
    private long animStartTime;
    private int prevState;
    public int state;
    private Camera camera = new Camera();
    private boolean reverse;
    private float pivotX;
    private float pivotY;
    private float depth;
    /**
     * Shared by every instance; onDraw resets it before each use.
     */
    private static Matrix matrix = new Matrix();
    private Context context;
    private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private Paint paint;
    private Drawable blackIcon;
    private Drawable whiteIcon;
    private Drawable offIcon;

    public AddBtn(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        setDrawingCacheEnabled(false);
        paint = new Paint();
        paint.setColor(0);
        paint.setStyle(Paint.Style.FILL);
        this.blackIcon = ctx.getResources().getDrawable(R.drawable.tb_plus_black);
        this.whiteIcon = ctx.getResources().getDrawable(R.drawable.tb_plus_white);
        this.offIcon = ctx.getResources().getDrawable(R.drawable.tb_pencil_cutter);
    }

    /**
     * Draws a 16 dp square icon centred vertically and 12 dp from the left, the middle of a 24 dp
     * slot; at density 2 its bounds run from x 8 to 40. Only states 3, 4 and 6 have icons, and 3
     * and 6 pick a variant by whether ThemePaints.defaultColor is black; any other state draws
     * nothing.
     */
    private void drawIcon(Canvas canvas, int index) {
        int height = getHeight();
        float offx = 0.0F;
        float w = 24.0F * AppSettings.density;
        float offy = (height - offx) / 2.0F;
        if (index == 4) {
            offx = w / 2.0F;
            this.offIcon.setBounds((int) (offx - 16.0F * AppSettings.density / 2.0F), (int) (offy - 16.0F * AppSettings.density / 2.0F), (int) (offx + 16.0F * AppSettings.density / 2.0F), (int) (offy + 16.0F * AppSettings.density / 2.0F));
            this.offIcon.draw(canvas);
        } else if (index == 6) {
            offx = w / 2.0F;
            Drawable d = getContext().getResources().getDrawable(ThemePaints.defaultColor == Color.BLACK ? R.drawable.abc_ic_go_search_api_material : R.drawable.abc_ic_commit_search_api_mtrl_alpha);
            d.setBounds((int) (offx - 16.0F * AppSettings.density / 2.0F), (int) (offy - 16.0F * AppSettings.density / 2.0F), (int) (offx + 16.0F * AppSettings.density / 2.0F), (int) (offy + 16.0F * AppSettings.density / 2.0F));
            d.draw(canvas);
        } else if (index == 3) {
            offx = w / 2.0F;
            Drawable drawIcon = ThemePaints.defaultColor == Color.BLACK ? this.blackIcon : this.whiteIcon;
            drawIcon.setBounds((int) (offx - 16.0F * AppSettings.density / 2.0F), (int) (offy - 16.0F * AppSettings.density / 2.0F), (int) (offx + 16.0F * AppSettings.density / 2.0F), (int) (offy + 16.0F * AppSettings.density / 2.0F));
            drawIcon.draw(canvas);
        }
    }

    public final void setState(int idx) {
        setStateAnimated(idx, false, false);
    }

    public final void setStateAnimated(int index, boolean animate, boolean inverse) {
        // Repeating the current state is a no-op, so a running flip is not restarted.
        if (this.state != index) {
            boolean doAnim = animate;
            if (index == 5) {
                this.prevState = this.state;
                this.state = index;
                // Hiding skips invalidate, and reverse and animStartTime keep their old values.
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                // With no height yet there is nothing to pivot on, so the change is shown without
                // animating.
                if (getHeight() == 0) {
                    doAnim = false;
                }

                this.prevState = this.state;
                this.state = index;
                this.reverse = inverse;
                if (doAnim) {
                    this.animStartTime = System.currentTimeMillis();
                    // The pivot is the icon's centre, and the camera depth is twice the view
                    // height.
                    this.pivotX = 24.0F * AppSettings.density / 2.0F;
                    this.pivotY = getHeight() / 2;
                    this.depth = -getHeight() * 2;
                } else {
                    // Zero makes onDraw see a huge elapsed time and draw the new icon statically.
                    this.animStartTime = 0L;
                }

                invalidate();
            }

        }
    }

    public final void setIconColor(int color) {
        this.paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float progress;
        float end;
        float start;
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - this.animStartTime;
        // After 400 ms, or when animStartTime is 0, only the current icon is drawn and no further
        // frames are requested.
        if (elapsedTime > 400L) {
            this.drawIcon(canvas, this.state);
        } else {
            // Asks for the next frame about every 60 ms while the flip runs.
            postInvalidateDelayed(60L);
            // first part of the animation turns the old icon away, the rest turns the new one in
            if (elapsedTime < 266.66666F) {
                // Phase one maps 0 to 266.67 ms onto progress 0 to 1 and draws the previous
                // state's icon.
                progress = (currentTime - this.animStartTime) / 266.66666F;
                if (this.reverse) {
                    start = 0.0F;
                    end = 90.0F;
                } else {
                    start = 360.0F;
                    end = 270.0F;
                }
                matrix.reset();
                RotationHelper.applyRotation(this.camera, start, end, pivotX, pivotY, depth, progress, matrix, true);
                canvas.concat(matrix);
                this.drawIcon(canvas, this.prevState);
            } else {
                boolean oppositeReverse = !this.reverse;
                // Maps 266.67 to 400 ms onto 0 to 1; for example 333.33 ms gives 333.33 / 133.33 -
                // 2 = 0.5, clamped at 1, where no rotation is applied.
                float localProgress = (currentTime - this.animStartTime) / 133.33333F - 2.0F;
                if (localProgress > 1.0F) {
                    progress = 1.0F;
                } else {
                    progress = localProgress;
                }
                if (progress < 1.0F) {
                    // Phase two continues the turn in the same direction: a reversed flip goes 0
                    // to 90 and then 270 to 360, a normal one 360 to 270 and then 90 to 0.
                    if (oppositeReverse) {
                        start = 90.0F;
                        end = 0.0F;
                    } else {
                        start = 270.0F;
                        end = 360.0F;
                    }
                    matrix.reset();
                    RotationHelper.applyRotation(this.camera, start, end, pivotX, pivotY, depth, progress, matrix, false);
                    canvas.concat(matrix);
                }
                this.drawIcon(canvas, this.state);
            }
        }
    }
}
