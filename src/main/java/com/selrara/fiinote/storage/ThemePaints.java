/*
 * Holds the drawing Paints, colors and mask filters shared across the app as static fields. The
 * static block sets styles, caps, joins, transfer modes and fixed colors once at class load.
 * applyScale sets every size that depends on AppSettings.density, strokeWidth or baseWidth, and
 * applyTheme switches the default, line and grid colors and recolors barPaints. Because the
 * objects are shared, each call changes drawing wherever they are used, and applyScale needs those
 * settings to be known first.
 */
package com.selrara.fiinote.storage;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;

public final class ThemePaints {
	
	public static final Paint roundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint roundFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint thickStrokePaint = new Paint();
	public static final TextPaint titleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public static final TextPaint smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public static final TextPaint largeCenteredTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint dashedLinePaint = new Paint();
	public static final Paint hairlinePaint = new Paint();
	public static final Paint outlinePaint = new Paint();
	public static final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint joinedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	public static final Paint srcPaint = new Paint();
	public static final Paint clearPaint = new Paint();
	public static Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static int defaultColor = 0xFF000000;
	public static int lineColor = 0xFFD0D0D0;
	public static int gridColor = 0xFF333333;
	public static MaskFilter blurFilter; 
	public static MaskFilter embossFilter; 
	
	public static final Paint dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint zeroStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint dashShortPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The margin line left of the text on ruled paper. */
	public static final Paint marginPaint = new Paint();
	/** Link lines between a selection and its target. */
	public static int accentColor = 0xFF33B5E5;
	public static final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	public static final TextPaint captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public static Paint blurredStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint[] barPaints = {new Paint(), new Paint(), new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(), new Paint()};
	
	/**
	 * Only opaque pure black is swapped for defaultColor, so black ink follows the theme; every
	 * other color passes through.
	 */
	public static int resolveColor(int color)
	{
		int resolvedColor = color;
		if (resolvedColor == Color.BLACK)
			resolvedColor = ThemePaints.defaultColor;
		return resolvedColor;
	}

	public static void applyScale(AppSettings settings)
	{
		
		// Both filters are replaced on each call and sized by density.
		blurFilter = new BlurMaskFilter(2.0f * AppSettings.density, BlurMaskFilter.Blur.OUTER);
		embossFilter = new EmbossMaskFilter(new float[]{1.0815712E9f, 1.6184421E9f, 1.6027834E9f},0.3f, 8, AppSettings.density);
		
		// ========================================
		// Stroke Paints
		// ========================================

		cornerPaint.setStrokeWidth(AppSettings.strokeWidth);
		// Dash and gap each equal twice the stroke width; with strokeWidth 3 that is 6 px on and 6
		// px off.
		cornerPaint.setPathEffect(new DashPathEffect(new float[] { AppSettings.strokeWidth * 2.0f, AppSettings.strokeWidth * 2.0f }, 0));

		edgePaint.setStrokeWidth(AppSettings.strokeWidth);

		dashShortPaint.setStrokeWidth(AppSettings.strokeWidth);

		thickStrokePaint.setStrokeWidth(AppSettings.strokeWidth * 2.0f);

		dashedLinePaint.setStrokeWidth(AppSettings.strokeWidth);

		// Nine stroke widths wide, for example 27 px when strokeWidth is 3.
		shadowPaint.setStrokeWidth(AppSettings.strokeWidth * 9.0f);

		dashedPaint.setStrokeWidth(1.0f * AppSettings.density);

		marginPaint.setStrokeWidth(1.0f * AppSettings.density);

		outlinePaint.setStrokeWidth(1.5f * AppSettings.density);
		// The outline color is read from settings on each call, so it is refreshed along with the
		// sizes.
		outlinePaint.setColor(AppSettings.get((Context) null).outlineColor);

		// ========================================
		// Path Effects
		// ========================================

		DashPathEffect dashPath = new DashPathEffect(new float[] { 7.0f * AppSettings.density, 11.0f * AppSettings.density }, 0.0f);
		// dashedPaint and dashedLinePaint share one effect of 7 dp dashes and 11 dp gaps; at
		// density 2 that is 14 px on and 22 px off.
		dashedPaint.setPathEffect(dashPath);
		dashShortPaint.setPathEffect(new DashPathEffect(new float[] { 2.0f * AppSettings.density, 3.0f * AppSettings.density }, 0));
		dashedLinePaint.setPathEffect(dashPath);

		// ========================================
		// Bar Paints
		// ========================================

		barPaints[1].setStrokeWidth(settings.baseWidth * AppSettings.density);
		// Bar widths scale from baseWidth: index 1 is the base, index 0 the base divided by 1.7,
		// and index 4 the base times 1.2. Example: baseWidth 5 at density 2 gives 10, about 5.88
		// and 12 px.
		barPaints[0].setStrokeWidth((settings.baseWidth * AppSettings.density) / 1.7f);

		Paint rubberBandPaint = barPaints[2];
		// barPaints[2] gets a fixed 2 dp width and 2 dp on, 2 dp off dashes instead of baseWidth
		// scaling.
		rubberBandPaint.setStrokeWidth(2.0f * AppSettings.density);
		rubberBandPaint.setPathEffect(new DashPathEffect(new float[] { 2.0f * AppSettings.density, 2.0f * AppSettings.density }, 0.0f));

		barPaints[3].setStrokeWidth(AppSettings.density);
		barPaints[4].setStrokeWidth((settings.baseWidth * AppSettings.density) * 1.2f);

		// ========================================
		// Text Paints
		// ========================================

		textPaint.setTextSize(15.0f * AppSettings.density);
		// Metrics are read after the size is set, so fontMetrics matches the 15 dp textPaint;
		// reading them first would give the old size.
		textPaint.getFontMetrics(fontMetrics);

		selectionPaint.setStrokeWidth(AppSettings.density);

		titleTextPaint.setTextSize(15.0f * AppSettings.density);
		smallTextPaint.setTextSize(13.0f * AppSettings.density);

		captionPaint.setTextSize(13.0f * AppSettings.density);

		largeCenteredTextPaint.setTextSize(16.0f * AppSettings.density);

		blurredStrokePaint.setStrokeWidth(2.0f * AppSettings.density);
		BlurMaskFilter softBlur = new BlurMaskFilter(3.0f * AppSettings.density, BlurMaskFilter.Blur.OUTER);
		// A 3 dp outer blur around a 2 dp stroke, separate from blurFilter.
		blurredStrokePaint.setMaskFilter(softBlur);
	}
	public static void applyTheme(boolean isDark) {
		// Dark mode takes its default color from settings, and light mode restores the values the
		// fields start with.
		if (isDark) {
			defaultColor = AppSettings.get((Context) null).darkDefaultColor;
			lineColor = 0xFF282828;
			gridColor = 0xFFCCCCCC;
		} else {
			defaultColor = 0xFF000000;
			lineColor = 0xFFD0D0D0;
			gridColor = 0xFF333333;
		}

		// Only barPaints take defaultColor here; other paints keep their colors, and lineColor and
		// gridColor are only stored.
		for (Paint barPaint : barPaints) {
			barPaint.setColor(defaultColor);
		}
	}

	static {

		// Width 0 makes Android draw a one-pixel hairline at any canvas scale; hairlinePaint uses
		// the same setting.
		zeroStrokePaint.setStrokeWidth(0.0f);
		zeroStrokePaint.setStyle(Paint.Style.STROKE);

		cornerPaint.setStyle(Paint.Style.STROKE);
		cornerPaint.setStrokeJoin(Paint.Join.ROUND);
		cornerPaint.setStrokeCap(Paint.Cap.ROUND);

		edgePaint.setStyle(Paint.Style.STROKE);

		dashShortPaint.setStyle(Paint.Style.STROKE);

		// Every bar paint strokes, and its width and color come later from applyScale and
		// applyTheme.
		for (int i = 0; i < barPaints.length; i++) {
			barPaints[i].setStyle(Paint.Style.STROKE);
		}

		dashedPaint.setStyle(Paint.Style.STROKE);

		thickStrokePaint.setStyle(Paint.Style.STROKE);

		dashedLinePaint.setColor(0xFF717171);
		dashedLinePaint.setStyle(Paint.Style.STROKE);

		shadowPaint.setColor(0x28023D9F);
		shadowPaint.setStyle(Paint.Style.STROKE);

		hairlinePaint.setStrokeWidth(0.0f);
		hairlinePaint.setStyle(Paint.Style.STROKE);

		marginPaint.setColor(0xFFE8A0A0);
		marginPaint.setStyle(Paint.Style.STROKE);

		outlinePaint.setStyle(Paint.Style.STROKE);

		joinedStrokePaint.setStyle(Paint.Style.STROKE);
		joinedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		joinedStrokePaint.setStrokeCap(Paint.Cap.ROUND);

		fillPaint.setStyle(Paint.Style.FILL);

		roundFillPaint.setStyle(Paint.Style.FILL);
		roundFillPaint.setStrokeCap(Paint.Cap.ROUND);
		roundFillPaint.setStrokeJoin(Paint.Join.ROUND);
		roundStrokePaint.setStyle(Paint.Style.STROKE);
		roundStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		roundStrokePaint.setStrokeJoin(Paint.Join.ROUND);

		// SRC replaces destination pixels including alpha, and CLEAR on clearPaint erases them to
		// transparent.
		srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(Color.BLUE);

		titleTextPaint.setColor(0xFF888888);

		captionPaint.setTextAlign(Paint.Align.CENTER);

		largeCenteredTextPaint.setTextAlign(Paint.Align.CENTER);

		blurredStrokePaint.setStyle(Paint.Style.STROKE); 
	}
}
