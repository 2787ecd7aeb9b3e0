/*
 * Draws a short voice-recording overlay over the editor and moves the recorder through a small
 * state machine kept in state. start() sets state 0. Each draw() in states 0 to 2 paints an
 * "importing audio" banner, advances the state and reposts a 60 ms refresh, so the third such
 * frame reaches 3 and starts the recorder. In state 3 draw() shows the mic icon with level bars
 * and repaints every 100 ms; requestCancel() and resumeRecording() switch to and from the cancel
 * prompt in state 4. finish() hands the file to the editor or deletes it, then reset() returns to
 * -1.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.VoiceSeekBar;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiirecorder.RecordService;
import com.selrara.fiirecorder.Recorder;

import java.io.File;

/**
 * 짧은 음성 녹음 오버레이.
 *
 * <p>에디터 위에 녹음 준비 / 녹음 중 / 취소 상태를 그린다.
 */
public final class ShortRecordOverlay {

    private FiiNote activity;
    private Editor editor;
    /** -1=비활성, 0~2=녹음 시작 대기(프레임 단위), 3=녹음중, 4=취소 대기 */
    private int state = -1;
    private Drawable icon;
    /**
     * Bar widths in dp for the level display, indexed by level - 1; an amplitude percent of 99
     * maps to level (98 / 14) + 1 = 8, the last entry.
     */
    private static final float[] levelHeights = new float[]{9.5f, 13.0f, 16.0f, 17.5f, 21.5f, 25.0f, 29.0f, 32.5f};
    private Recorder recorder;
    /**
     * One shared Runnable, so each postDelayed in draw() queues the same refresh object.
     */
    private Runnable refreshTask = new OverlayRefreshTask(this);
    /**
     * Scratch rectangle reused for the panel, the level bars and the cancel button, so its value
     * changes within one draw() call.
     */
    private RectF bounds = new RectF();
    private TextPaint textPaint;
    private Paint.FontMetrics fontMetrics;

    protected ShortRecordOverlay(FiiNote activity1, Editor editor) {
        activity = activity1;
        this.editor = editor;
    }

    /**
     * Marks the 186 dp square panel as dirty so the editor redraws it; the drawing itself happens
     * later in draw().
     */
    final void invalidateOverlay() {
        int centerX;
        if (AppSettings.getInstance((Context) null).alignRight)
            centerX = (int) (editor.getWidth() - 186.0f * AppSettings.density / 2.0f + editor.getScrollX());
        else
            centerX = (int) (186.0f * AppSettings.density / 2.0f + editor.getScrollX());
        // The panel's bottom edge sits 65 dp above the view bottom; with density 2 the center is
        // viewHeight - 130 - 186 + scrollY.
        int centerY = (int) (activity.viewHeight - 65.0f * AppSettings.density - 186.0f * AppSettings.density / 2.0f + editor.getScrollY());
        editor.superInvalidate((int) (centerX - 186.0f * AppSettings.density / 2.0f), (int) (centerY - 186.0f * AppSettings.density / 2.0f), (int) (centerX + 186.0f * AppSettings.density / 2.0f), (int) (centerY + 186.0f * AppSettings.density / 2.0f));
    }

    /**
     * 녹음기를 멈추고 오버레이를 즉시 비활성화.
     */
    public final void reset() {
        // Stops and rewinds the recorder before hiding; the redraw is requested only when the
        // state actually changes.
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
        }

        if (state != -1) {
            state = -1;
            invalidateOverlay();
        }

    }

    /**
     * 오버레이 렌더링.
     * state 에 따라 녹음 준비 / 녹음 중 / 취소 UI 를 그린다.
     *
     * @param c 현재 Canvas
     */
    public final void draw(Canvas c) {
        // Inactive overlays draw nothing and post no refresh, which ends the repaint loop.
        if (state == -1)
            return;

        int iconSize = (int) (105.0f * AppSettings.density);
        // Loaded once on first draw and kept for later frames.
        if (icon == null)
            icon = activity.getResources().getDrawable(R.drawable.micmute);

        if (state >= 3) {
            // Keeps the theme's default RGB and replaces its alpha with 0xcc for a translucent
            // panel.
            ThemePaints.fillPaint.setColor(0xcc000000 + (ThemePaints.defaultColor & 0xffffff));

            int centerX;
            if (AppSettings.getInstance((Context) null).alignRight)
                centerX = (int) (editor.getWidth() - 186.0f * AppSettings.density / 2.0f + editor.getScrollX() * editor.zoom);
            else
                centerX = (int) (186.0f * AppSettings.density / 2.0f + editor.getScrollX() * editor.zoom);
            int centerY = (int) (activity.viewHeight - 65.0f * AppSettings.density - 186.0f * AppSettings.density / 2.0f + editor.getScrollY() * editor.zoom);
            bounds.set((int) (centerX - 186.0f * AppSettings.density / 2.0f), (int) (centerY - 186.0f * AppSettings.density / 2.0f), (int) (centerX + 186.0f * AppSettings.density / 2.0f), (int) (centerY + 186.0f * AppSettings.density / 2.0f));
            c.drawRoundRect(bounds, 8.0f * AppSettings.density, 8.0f * AppSettings.density, ThemePaints.fillPaint);

            // Created once; the cached font metrics are used to center text vertically in a 40 dp
            // band.
            if (textPaint == null) {
                textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(0xffffffff);
                textPaint.setTextSize(AppSettings.textScale * 15.f);
                textPaint.setTextAlign(Paint.Align.CENTER);
                fontMetrics = new Paint.FontMetrics();
                textPaint.getFontMetrics(fontMetrics);
            }

            if (state == 3) {
                AppSettings.setIdle(false);

                icon.setAlpha(255);
                icon.setBounds(centerX - iconSize / 2, (int) (bounds.top + 20.0f * AppSettings.density), iconSize / 2 + centerX, (int) (bounds.top + 20.0f * AppSettings.density + iconSize));
                icon.draw(c);
                // The baseline centers the label in a 40 dp band ending 11 dp above the panel
                // bottom; ascent is negative, so adding it raises the line.
                c.drawText(activity.getString(R.string.recordsound), centerX, bounds.bottom - 11.0f * AppSettings.density - (40.0f * AppSettings.density + fontMetrics.descent + fontMetrics.ascent) / 2.0f, textPaint);

                // Groups the percent into bars of 14: 0 gives none, 1 to 14 gives 1, 15 to 28
                // gives 2.
                int level = VoiceSeekBar.positionToPercent(recorder.getAmplitude());
                if (level == 0)
                    level = 0;
                else
                    level = (level - 1) / 14 + 1;

                if (level > 0) {
                    ThemePaints.fillPaint.setColor(0xffffffff);
                    // Bars start 69 dp right of the icon's left edge.
                    float cX = centerX - iconSize / 2 + 69.0f * AppSettings.density;
                    // cY is the bottom of the top bar; each loop step moves 10 dp down, so the
                    // lowest bar ends 10.5 dp above the icon bottom. The top bar uses the widest
                    // entry, levelHeights[level - 1].
                    float cY = bounds.top + 20.0f * AppSettings.density + iconSize - (10.5f * AppSettings.density + 10.0f * AppSettings.density * (level - 1));

                    while (level > 0) {
                        bounds.set(cX, cY - 6.5f * AppSettings.density, levelHeights[level - 1] * AppSettings.density + cX, cY);
                        c.drawRoundRect(bounds, 2.0f * AppSettings.density, 2.0f * AppSettings.density, ThemePaints.fillPaint);
                        cY += 10.0f * AppSettings.density;
                        --level;
                    }
                }

                // Keeps repainting every 100 ms while recording so the level bars follow the
                // amplitude.
                editor.postDelayed(refreshTask, 100L);
            } else {
                // Cancel prompt: no refresh is posted here, so this frame stays until another
                // state change invalidates it.
                Drawable i2 = activity.getResources().getDrawable(R.drawable.refresh);
                i2.setBounds(centerX - iconSize / 2, (int) (bounds.top + 20.0f * AppSettings.density), iconSize / 2 + centerX, (int) (bounds.top + 20.0f * AppSettings.density + iconSize));
                i2.draw(c);

                // Computed before bounds is overwritten, because it reads the panel's bottom.
                float _y = bounds.bottom - 11.0f * AppSettings.density - (40.0f * AppSettings.density + fontMetrics.descent + fontMetrics.ascent) / 2.0f;
                ThemePaints.fillPaint.setColor(0xcc933432);
                // A 160 dp red button filling the same 40 dp band the label is centered in.
                bounds.set((int) (centerX - 160.0f * AppSettings.density / 2.0f), (int) (bounds.bottom - 11.0f * AppSettings.density - 40.0f * AppSettings.density), (int) (centerX + 160.0f * AppSettings.density / 2.0f), (int) (bounds.bottom - 11.0f * AppSettings.density));
                c.drawRoundRect(bounds, 4.0f * AppSettings.density, 4.0f * AppSettings.density, ThemePaints.fillPaint);
                c.drawText(activity.getString(R.string.cancelrecord), centerX, _y, textPaint);
            }
        } else {
            // The state advances before painting, so draws at 0, 1 and 2 leave 1, 2 and 3.
            ++state;
            String message = activity.getString(R.string.importaudio) + "...";
            float _x;
            int _yl = (int) (activity.viewHeight - 80.0f * AppSettings.density + editor.getScrollY() * editor.zoom);
            float _w = ThemePaints.largeCenteredTextPaint.measureText(message);

            if (AppSettings.getInstance((Context) null).alignRight)
                _x = editor.getWidth() - 12.0f * AppSettings.density - _w + editor.getScrollX() * editor.zoom;
            else
                _x = 2.0f * AppSettings.density + editor.getScrollX() * editor.zoom;
            bounds.set(_x, _yl - 24.0f * AppSettings.density, _w + (10.0f * AppSettings.density + _x), _yl);
            ThemePaints.outlinePaint.setColor(0xffc20500);
            Paint.FontMetrics fm = ThemePaints.largeCenteredTextPaint.getFontMetrics();
            c.drawRoundRect(bounds, 2.0f * AppSettings.density, 2.0f * AppSettings.density, ThemePaints.outlinePaint);
            ThemePaints.largeCenteredTextPaint.setColor(0xffc20500);
            c.drawText(message, bounds.centerX(), (-24.0f * AppSettings.density - fm.descent - fm.ascent) / 2.0f + _yl, ThemePaints.largeCenteredTextPaint);
            // Posted before the recorder starts, so the frame after reaching state 3 draws the
            // recording panel.
            editor.postDelayed(refreshTask, 60L);

            // Only the frame that moved the state to 3 starts recording.
            if (state == 3) {
                // If the separate record service is running, the overlay is dismissed instead of
                // starting a second recording.
                RecordService.checkRunning();
                if (RecordService.running) {
                    reset();
                    return;
                }

                // The recorder is created once on the fixed short-record path; later runs reuse it
                // and refresh the format from settings.
                if (recorder == null)
                    recorder = new Recorder(StoragePaths.getRootDir() + "fiirecorder/shortrecord.mp3", null, null, null, 0, AppSettings.getInstance((Context) null).recordFormat);
                else {
                    recorder.setFormat(AppSettings.getInstance((Context) null).recordFormat);
                    recorder.reset();
                }

                recorder.start();
            }
        }
    }

    /** True while the overlay is not shown: no countdown, recording or cancel prompt. */
    public final boolean isIdle() {
        return state == -1;
    }

    /**
     * 오버레이 표시 시작.
     *
     * <p>패널이 떠 있지 않고 녹음이 가능한 상태일 때만 동작.
     */
    public final void start() {
        // Proceeds only when no side panel is showing and recording is permitted.
        if ((!(activity instanceof FiiNote) || activity.sidePanel == null || !activity.sidePanel.isVisible()) && FileUtils.canRecord(activity)) {
            // Playback is stopped so it does not overlap the recording.
            activity.player.stop();

            // Restarting mid-session first stops the recorder and clears the old state.
            if (state != -1)
                reset();

            state = 0;
            invalidateOverlay();
        }
    }

    /**
     * 취소 대기 상태(4)를 해제하고 녹음 상태(3)로 되돌린다.
     */
    public final void resumeRecording() {
        // Only the cancel prompt can be left this way; other states are unchanged.
        if (state == 4) {
            state = 3;
            invalidateOverlay();
        }
    }

    /**
     * 취소 대기 상태로 전환.
     *
     * @return 녹음 중이었으면 true
     */
    public final boolean requestCancel() {
        // Countdown and inactive states cannot be cancelled and report false.
        if (state < 3)
            return false;

        state = 4;
        invalidateOverlay();
        return true;
    }

    /**
     * 녹음 종료 및 결과 처리.
     *
     * <p>녹음 상태이면 녹음 파일을 에디터에 추가하고, 아니면 파일을 삭제한다.
     *
     * @return 녹음 또는 취소 대기 상태였으면 true
     */
    public final boolean finish() {
        boolean finished = false;
        if (recorder != null) {
            // Whole seconds, truncated: a 900 ms take gives 0.
            int seconds = (int) (recorder.getDuration() / 1000L);

            // An empty take in state 3 is reset to state 0, so the code below cancels the
            // recorder, deletes the file and returns false.
            if (seconds <= 0 && state == 3) {
                state = 0;
                Toast.makeText(activity, R.string.recordfilenotexists, Toast.LENGTH_SHORT).show();
            }

            // stop keeps the recorded file for the editor; cancel discards the take.
            if (state == 3)
                recorder.stop();
            else
                recorder.cancel();

            File f = new File(StoragePaths.getRootDir() + "fiirecorder/shortrecord.mp3");

            // True for both a kept recording (3) and a cancel prompt (4).
            if (state >= 3)
                finished = true;

            // Only a completed recording is attached, with its length in seconds; every other path
            // deletes the file.
            if (state == 3)
                activity.editor.categoryController.addAudio(f, seconds);
            else
                f.delete();
        }
        // Hides the overlay, also in a countdown before any recorder was made.
        reset();
        return finished;
    }
}
