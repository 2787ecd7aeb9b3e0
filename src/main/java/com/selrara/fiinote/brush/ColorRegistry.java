package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Paint;

import com.selrara.fiinote.colorpicker.ColorPickerPrefs;

/**
 * The painters of every element type, with the paints they share. Painters keep drawing state,
 * so each thread that draws has a registry of its own.
 */
public final class ColorRegistry {
	// The screen's painters. They carry the user's pen settings (bind).
	public static final ColorRegistry ColorPickerBinder = new ColorRegistry();
	// Renders off the screen: thumbnails, page images and exports.
	public static final ColorRegistry primary = new ColorRegistry();
	// Text previews.
	public static final ColorRegistry secondary = new ColorRegistry();

	public static final class RenderPaints {
		// Erasers paint with it; renderers set it to the page color before drawing a page.
		public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public final Paint selectionPaint = new Paint();

		RenderPaints() {
			backgroundPaint.setColor(0xFFFFFFFF);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setColor(0x8033B5E5);
			selectionPaint.setColor(0x2033B5E5);
		}
	}

	public final RenderPaints renderPaints = new RenderPaints();
	// Shape labels are drawn with it.
	public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ColorConstants[] painters = new ColorConstants[76];
	public final PenPainter pen;
	public final PenPainter simpleRenderer;
	public final EraserPainter current;
	public final ImageItemPainter mediaPainter;
	public final TextureBrush timedShapeItem;
	public final TextBoxPainter textPainter;
	public final GroupPainter groupPainter;

	private ColorRegistry() {
		simpleRenderer = (PenPainter)add(new PenPainter(0, 0, 0, 0, 255, false, 255));
		pen = (PenPainter)add(new PenPainter(1, 0.5f, 30, 2.4f, 255, true, 17));
		add(new ItemHighlighter(2));
		add(new ItemHighlighter(3));
		add(new ItemHighlighter(4));
		add(new PenPainter(5, 0.5f, 10, 1.5f, 200, false, 17));
		add(new PenPainter(6, 5, 40, 15, 100, false, 17));
		add(new PenPainter(7, 1, 40, 6, 255, true, 17));
		add(new PenPainter(8, 1, 20, 4, 255, true, 17));
		mediaPainter = (ImageItemPainter)add(new ImageItemPainter());
		add(new PenPainter(10, 2, 30, 8, 255, false, 17));
		add(new ItemHighlighter(11));
		timedShapeItem = (TextureBrush)add(new TextureBrush());
		add(new StampPainter());
		add(new ScrubberPainter());
		add(new DotLinePainter());
		add(new RulerPainter());
		add(new SpinnerPainter());
		add(new StickerPainter());
		current = (EraserPainter)add(new EraserPainter());
		textPainter = (TextBoxPainter)add(new TextBoxPainter());
		groupPainter = (GroupPainter)add(new GroupPainter(60));
		add(new GroupPainter(61));
		add(new PixelSampler());
		add(new PenPainter(75, 1, 20, 3, 255, true, 17));
		add(ColorConstants.markerRenderer);
	}

	private ColorConstants add(ColorConstants painter) {
		painters[painter.type] = painter;
		return painter;
	}

	/**
	 * The painter of a type; types without one get the thin stroke painter, whose type differs, so
	 * DrawElement.readElement skips their records.
	 */
	public ColorConstants get(int type) {
		if (type >= 0 && type < painters.length && painters[type] != null) {
			return painters[type];
		}
		return simpleRenderer;
	}

	/**
	 * Gives every pen its settings.
	 */
	public void bind(Context context, ColorPickerPrefs prefs) {
		for (ColorConstants painter : painters) {
			if (painter instanceof ColorItem) {
				((ColorItem)painter).applyColors(context, prefs);
			}
		}
	}
}
