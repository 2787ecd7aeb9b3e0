/*
 * Draws the seek bar's track itself as horizontal line segments, gray for the whole length and
 * yellow for the played part, then lets SeekBar draw its usual parts on top. On every draw it
 * reads markers, markerIndex and duration from the player of the FiiNote that created the view. It
 * breaks the track at each marker position, so markers appear as small gaps. All sizes are
 * unscaled values multiplied by AppSettings.scale, which is read once in the constructor.
 */
package com.selrara.fiirecorder.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

import java.util.List;

public class PlaySeekBar extends SeekBar
{
    /**
     * Taken by casting the constructor's Context, so the view only works inside a FiiNote; any
     * other Context throws ClassCastException.
     */
    private FiiNote fiiNote;
    private float scale;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float trackHeight = 32.0f;
    /**
     * Left and right margin before scaling; with scale 2 the track starts 32 px in from each side.
     */
    private int sidePadding = 16;
    private float lineY = 16.5f;
    /**
     * Every segment except the last gray one is shortened by this much (scaled) at its end, which
     * leaves the visible gap at each marker.
     */
    private int endInset = 3;

    public PlaySeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        fiiNote = (FiiNote) context;
        this.scale = AppSettings.scale;
        setDrawingCacheEnabled(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.4f * scale);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // With a 1000 px wide view and scale 2, width is 1000 - 64 = 936.
        float width = (int) (getWidth() - sidePadding * 2 * scale);
        List<Long> markers = fiiNote.player.markers;
        float progress = getProgress();
        int markerIndex = fiiNote.player.markerIndex;
        float startX = (sidePadding) * scale;
        float startX1 = (sidePadding) * scale;

        int duration = fiiNote.player.duration;
        float len = 0, len1 = 0;
        // Without markers, one gray line spans the track and one yellow line ends at
        // progress/duration of it; progress 250 of 1000 with width 936 ends 234 px in, minus the
        // inset.
        if (markers.size() == 0)
        {
            // 未播放轨道
            paint.setColor(Color.GRAY);
            canvas.drawLine(startX, lineY * scale, startX + width - endInset * scale, lineY * scale, paint);
            // 已播放轨道
            paint.setColor(Color.YELLOW);
            canvas.drawLine(startX1, lineY * scale, startX1 + progress / ((float) duration) * width - endInset * scale, lineY * scale, paint);
        }
        else
        {
            // 按断层分段绘制未播放轨道
            for (int i = 1; i < markers.size(); i++)
            {// 断层轨道绘画
                paint.setColor(Color.GRAY);
                len = (float) (markers.get(i) - markers.get(i - 1)) / (float) duration * width;
                canvas.drawLine(startX, lineY * scale, startX + len - endInset * scale, lineY * scale, paint);
                startX += len;
            }
            if (markers.size() == 0)
                return;
            // 最后一个断层到声音结尾处的轨道
            if (duration - markers.get(markers.size() - 1) > 0)
            {
                paint.setColor(Color.GRAY);
                len = (float) (duration - markers.get(markers.size() - 1)) / (float) duration * width;
                canvas.drawLine(startX, lineY * scale, startX + len, lineY * scale, paint);

                paint.setColor(Color.YELLOW);

            }
            // 描绘已播放轨道
            for (int i = 1; i <= markerIndex; i++)
            {// 断层轨道描绘
                paint.setColor(Color.YELLOW);
                len1 = (float) (markers.get(i) - markers.get(i - 1)) / (float) duration * width;
                canvas.drawLine(startX1, lineY * scale, startX1 + len1 - endInset * scale, lineY * scale, paint);
                startX1 += len1;
            }

            // 当前播放轨道
            {
                paint.setColor(Color.YELLOW);
                // Played part of the current interval: progress minus its starting marker, scaled;
                // marker 400 and progress 550 give 150/1000*936 = 140.4 px.
                len = progress / (float) duration * width -  markers.get(markerIndex) / (float) duration * width;
                canvas.drawLine(startX1, lineY * scale, startX1 + len - endInset * scale, lineY * scale, paint);
            }

        }
        // Called last so the standard progress drawable and thumb are painted over the custom
        // lines.
        super.onDraw(canvas);
    }
}
