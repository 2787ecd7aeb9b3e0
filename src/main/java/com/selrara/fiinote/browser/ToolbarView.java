/*
 * Paints a static picture of the note editor's top bar from shared AppSettings state. The
 * constructor loads the current folder's template to prepare the background and theme. onDraw
 * resolves the current note's entry once, then draws the background, plus tiles and separators
 * outside trash folders. It then adds the swipe hint, drawer icon, undo/confirm/redo labels on
 * wide windows, folder color stripes, and a title clipped short of the buttons.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.BackgroundRenderer;
import com.selrara.fiinote.commonviews.DrawUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.NoteSwipeHandler;
import com.selrara.fiinote.editor.core.SelectionToolbar;
import com.selrara.fiinote.editor.core.TileRenderer;
import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;
import com.selrara.fiinote.editor.topmenu.ScrollButtons;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;

public final class ToolbarView extends View {
    private Context context;
	public final BackgroundRenderer background;
    private Paint.FontMetrics fm;
    /**
     * Assigned only in onDraw while null, so the first resolved entry is reused on later draws.
     */
    private NoteEntry entry;

    public ToolbarView(Context context) {
    	super(context);
    	background = new BackgroundRenderer();
    	this.fm = new Paint.FontMetrics();
        this.context = context;
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        NoteFileHeader h = NoteStorage.storeForPath(AppSettings.currentFolder).getTemplate(NoteStorage.stripFolder(AppSettings.currentFolder));
        // The background is sized by the shorter screen side, so it does not change with
        // orientation.
        background.prepare(getContext(), h.fontName, h.color, h.density, Math.min(AppSettings.screenWidth, AppSettings.screenHeight));
        ThemePaints.applyTheme(h.penStyle == 1);
    }
    
    @Override
    public final boolean isOpaque() {
        return true;
    }
    
	@Override
	public final void onDraw(Canvas canvas) {
    	boolean useShadow;
    	Drawable startIcon;
    	int rx, ry;
    	float fontH, y, yOff, h;
    	String path, t;

		if (AppSettings.currentNote == null)
			return;

		path = AppSettings.currentFolder;

		// Lookup order is by page name in the current folder's store, then by the stripped storage
		// id in the notes store. Failing both, a placeholder is created under "##notes/##all" for
		// user folders or "##notes/<name>".
		if (entry == null) {
			entry = NoteStorage.findNote(AppSettings.currentNote.pageName, NoteStorage.storeForPath(path));
			if (entry == null) {
				t = NoteStorage.stripFolder(AppSettings.currentNote.storageId);
				entry = NoteStorage.getNotesStore().findByName(t);
				if (entry == null)
	        		entry = new NoteEntry("##notes/" + (NoteStorage.isUserFolder(t) ? "##all" : t), NoteEntry.randomKey(), null);
			}
		}

		// When the entry is not tagged with the current folder, its own folder drives the trash
		// check, the color and the title.
		if (!NoteStorage.matchesTag(entry, path)) {
			path = entry.folder;
		}

		canvas.drawColor(0xffd8d8d8);

		background.draw(canvas, getWidth(), getHeight());

		useShadow = false;
		// Trash folders get no tiles or separator icons, and the hint is drawn with useShadow
		// false.
		if (!NoteStorage.isTrashFolder(path)) {
	    	TileRenderer.draw(canvas, getWidth(), getHeight(), ThemePaints.defaultColor != 0xff000000);
			SelectionToolbar.drawSeparatorIcons(context, canvas, 0, 0, getWidth(), getHeight(), ThemePaints.defaultColor);
			useShadow = true;
		}
    	NoteSwipeHandler.drawHint(context, canvas, 0, 0, getHeight(), ThemePaints.defaultColor, useShadow);

		h = 47.0f * AppSettings.density;

        startIcon = context.getResources().getDrawable(ThemePaints.defaultColor == 0xff000000 ? R.drawable.ic_drawer_dark : R.drawable.ic_drawer_light);
        // The drawer icon is centred 22.5 dp from the right edge: width 1080 at density 3 gives rx
        // 1012 after truncation.
        rx = (int) (getWidth() - 45.0f * AppSettings.density / 2.0f);
        ry = (int) (h / 2.0f);
        startIcon.setBounds(rx - startIcon.getIntrinsicWidth() / 2, ry - startIcon.getIntrinsicHeight() / 2, rx + startIcon.getIntrinsicWidth() / 2, ry + startIcon.getIntrinsicHeight() / 2);
        startIcon.draw(canvas);
        
        // Three buttons show in landscape, or when the window is wider than 588 dp.
        boolean tripleShown = (AppSettings.windowWidth > AppSettings.windowHeight || AppSettings.windowWidth > AppSettings.density * 294.0f * 2.0f);

        if (ScrollButtons.textPaint == null) {
            ScrollButtons.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ScrollButtons.textPaint.setTextAlign(Paint.Align.CENTER);
            ScrollButtons.updateTextSize(context);
        }

        // Ascent is negative, so this baseline centres the glyph box in the 47 dp bar.
        yOff = (h - ScrollButtons.fontMetrics.descent - ScrollButtons.fontMetrics.ascent) / 2.0f;

        if (tripleShown) {
	        ScrollButtons.textPaint.setColor(ThemePaints.defaultColor);
	        final float startBtnW = 83.0f * AppSettings.density;
			// Three 83 dp cells start 294 dp from the right, leaving 45 dp for the icon. At
			// density 2 and width 1200, triplePos is 612 and the labels centre at 695, 861 and
			// 1027.
			final float triplePos = getWidth() - 294.0f * AppSettings.density;
			canvas.drawText(context.getString(R.string.undo), startBtnW / 2.0f + triplePos, yOff, ScrollButtons.textPaint);
			canvas.drawText(context.getString(R.string.confirm1), triplePos + startBtnW + startBtnW / 2.0f, yOff, ScrollButtons.textPaint);
			canvas.drawText(context.getString(R.string.redo), startBtnW / 2.0f + (triplePos + startBtnW + startBtnW), yOff, ScrollButtons.textPaint);
        }

		// fontH doubles as the title's left inset. At width 1200 and density 2, y is 554 with
		// buttons and 1052 without, so the clip ends at 582 or 1080.
		fontH = 14.0f * AppSettings.density;
		// right edge of the title area, leaving room for the buttons and the icon
		y = getWidth() - fontH - ((tripleShown ? 249 : 0) + 60) * AppSettings.density;

		canvas.save();
		canvas.clipRect(0.0f, 0.0f, fontH + y, h);

    	ThemePaints.smallTextPaint.getFontMetrics(fm);

    	float textW;
    	// Notes with a layout type show its name, standard for 1; in a FiiNote context, a non-zero
    	// calc result is appended in parentheses.
    	if (entry.layout > 0) {
			if (entry.layout == 1)
				t = context.getString(R.string.note_type_std);
			else
				t = FiiNote.getCalcTypeName(context, entry.layout);
	        if (context instanceof FiiNote && ((FiiNote)context).calcResult != 0.0) {
	        	t += "(" + CalcBlockEditor.getNumberFormat().format(((FiiNote)context).calcResult) + ")";
	        }
			textW = ThemePaints.smallTextPaint.measureText(t);
		} else {
	    	// Otherwise the folder label is shown, with the note count for user folders whose tag
	    	// does not start with "$$".
	    	String tag = NoteStorage.stripFolder(path);
	    	if (!tag.startsWith("$$") && NoteStorage.isUserFolder(tag))
	    		t = NoteStorage.folderLabel(getContext(), path) + "(" + NoteStorage.storeForPath(path).getNoteCount(path) + ")";
	    	else
	    	    t = NoteStorage.folderLabel(getContext(), path);
			textW = ThemePaints.smallTextPaint.measureText(t);
			// The allowed width is half of y minus fontH and 11 dp. On overflow the display name
			// is tried; after that, a bare name longer than 8 is cut to six characters, "..." and
			// its last character, e.g. "Shopping lists" becomes "Shoppi...s".
			float fw = (y - fontH - 11.0f * AppSettings.density) / 2.0f;
			if (textW > fw) {
		    	if (!tag.startsWith("$$") && NoteStorage.isUserFolder(tag)) {
		    		t = NoteStorage.displayName(getContext(), tag) + "(" + NoteStorage.storeForPath(path).getNoteCount(path) + ")";
		    	} else {
		    		t = NoteStorage.displayName(getContext(), tag);
		    	}
		    	textW = ThemePaints.smallTextPaint.measureText(t);
				if (textW > fw) {
			    	t = NoteStorage.displayName(getContext(), tag);
			    	if (t.length() > 8) {
			    		t = t.substring(0, 6) + "..." + t.substring(t.length() - 1);
			    	}
			    	textW = ThemePaints.smallTextPaint.measureText(t);
				}
	    	}
		}

		// folder color
		ThemePaints.fillPaint.setColor(NoteStorage.storeForPath(path).colorFor(NoteStorage.stripFolder(path)));
		// Three 11 dp wide stripes, each a fifth of the 12 dp block, with equal gaps, centred
		// vertically.
		float barH = 12.0f * AppSettings.density;
		float barStep = barH / 5.0f;
		float barY = (h - barH) / 2.0f;
		canvas.drawRect(0.0f, barY, 11.0f * AppSettings.density, barY + barStep, ThemePaints.fillPaint);
		canvas.drawRect(0.0f, barY + 2.0f * barStep, 11.0f * AppSettings.density, barY + 3.0f * barStep, ThemePaints.fillPaint);
		canvas.drawRect(0.0f, barY + 4.0f * barStep, 11.0f * AppSettings.density, barY + 5.0f * barStep, ThemePaints.fillPaint);

		// The title baseline sits half a dp above the centred baseline used for the label.
		yOff = (h - fm.descent - fm.ascent) / 2.0f - AppSettings.density / 2.0f;
		ThemePaints.smallTextPaint.setColor(ThemePaints.defaultColor);
        canvas.drawText(t, fontH, yOff, ThemePaints.smallTextPaint);
        yOff = (h - fm.descent - fm.ascent) / 2.0f;
        // The label starts 11 dp past the end of the title, gets text only for pinned entries, and
        // is translucent white unless the theme color is black.
        DrawUtils.drawLabel(context, canvas, entry.pinned ? entry.label : null, yOff, textW + fontH + 11.0f * AppSettings.density, ThemePaints.defaultColor != 0xff000000 ? 0x80ffffff : 0x80000000, entry.accessTime == 0L, entry.date);
        canvas.restore();
	}
}
