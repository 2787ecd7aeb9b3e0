/*
 * Draws an attachment bitmap in place of one object character in editor text. Its width is size in
 * dp times density, scaled by the span's own scale and by a font-metrics factor. readFrom and
 * writeTo share one binary layout: a type marker, the scale in percent, an option bitmask with an
 * optional extra int, size, file name, then a nested DrawElement. readFrom also derives basePath,
 * which loadImage joins with fileName to fetch the bitmap from BitmapCache.loader, always while
 * holding that loader's lock. getSize and draw apply the same scaling, so the width reserved in
 * the line matches the image drawn upward from the baseline.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.PicView;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.Bounded;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class AttachmentSpan extends PlaceholderSpan implements Bounded, EditorCallback, Scalable, ActionSpan, NoteSpanHandler, FormatElement {

	/**
	 * Static scratch objects shared by every instance and reused on each call to avoid allocation;
	 * every use resets them first (setScale, getClipBounds), so they carry no state between calls.
	 */
	private static Matrix scaleMatrix = new Matrix();
	private static Rect clipRect = new Rect();

	/**
	 * Relative to basePath; when null, loadImage returns null and the span falls back to size-only
	 * geometry.
	 */
	String fileName;
	private transient boolean highlighted = false;
	public float scale = 1f;
	private transient String basePath;
	/**
	 * Display width in dp; every pixel measure multiplies it by AppSettings.density.
	 */
	private int size;
	public DrawElement content;
	/**
	 * Persisted only when non-zero, flagged by bit 32 in the option mask.
	 */
	private int extra;
	private boolean pinned;
	private boolean locked;
	
	private final transient int fontId;
	/**
	 * When non-null, these metrics set the font scale factor; when null, EditorDefaults' default
	 * metrics and textPercent are used instead.
	 */
	private final Paint.FontMetricsInt fontMetrics;

	/**
	 * Leaves content, size and file fields unset; readFrom is expected to fill them.
	 */
	protected AttachmentSpan(final int id, final Paint.FontMetricsInt fontMetrics) {
		this.fontId = id;
		this.fontMetrics = fontMetrics;
	}
	
	public AttachmentSpan(final String path, final String fileName, final DrawElement element, int size) {
		this.basePath = path;
		this.fileName = fileName;
		this.content = element;
		this.size = size;
		this.fontId = 0;
		this.fontMetrics = null;
	}

	private AttachmentSpan(String basePath, String fileName, DrawElement content, int size, int extra, float scale,
			boolean pinned, boolean locked, Paint.FontMetricsInt fontMetrics, int fontId) {
		this.basePath = basePath;
		this.fileName = fileName;
		this.content = content;
		this.size = size;
		this.extra = extra;
		this.scale = scale;
		this.pinned = pinned;
		this.locked = locked;
		this.fontMetrics = fontMetrics;
		this.fontId = fontId;
	}

	/**
	 * True when content has type 9, or when content has type 60 and any direct child has type 9;
	 * content must be non-null.
	 */
	public final boolean containsPicture() {
		if(content.type == 9) return true;
		if(content.type==60) {
			Iterator<DrawElement> iterator = ((GroupElement)content).children.iterator();
			while(iterator.hasNext())
				if(iterator.next().type==9)
					return true;
		}
		return false;		
	}

	// Draws attachments whose line starts below the clip but whose image reaches up into it.
	public static void drawSpans(Canvas c, Layout layout, int x,  int y, float scale) {
		// Only lines whose top lies below the clip are handled here; a line at or above the clip
		// bottom is skipped.
		if(layout==null) return;
		CharSequence text=layout.getText();
		if(text==null || !(text instanceof Spannable) || text.length()==0) return;
		Spannable span=(Spannable)text;
		AttachmentSpan[] taskSpans = span.getSpans(0, span.length(), AttachmentSpan.class);
		if(taskSpans.length<=0 || !c.getClipBounds(clipRect)) return;
		for(AttachmentSpan taskSpan : taskSpans) {
			int spanoffs = span.getSpanStart(taskSpan);
			if(spanoffs==-1) continue;
			int line=layout.getLineForOffset(spanoffs);
			int top=layout.getLineTop(line);
			if(top>clipRect.bottom) {
				int baseline=layout.getLineBaseline(line);
				// Skips the span when the image top (baseline minus scaled height) still sits at
				// or below the clip, e.g. clip bottom 500, baseline 540, height 100 at scale 1
				// gives 440, so it is drawn.
				if(baseline-taskSpan.getPixelHeight()*scale*taskSpan.scale>=clipRect.bottom)
					continue;
				// Text and paint are passed as null, which the draw override below does not read;
				// y1 and y2 both get the shifted baseline, which draw uses as the image bottom.
				taskSpan.draw(c, null, spanoffs, spanoffs+1, x+layout.getPrimaryHorizontal(spanoffs), top+y, y+baseline, y+baseline, null);
			}
		}

	}

	private AttachmentSpan copy2() {
		// Shares the same content reference; highlighted is not carried over, so the copy starts
		// unhighlighted.
		return new AttachmentSpan(basePath, fileName, content, size, extra, this.scale, pinned, locked, this.fontMetrics, this.fontId);
	}

	/**
	 * Keeps the bitmap's aspect ratio at a width of size*density: a 400x200 bitmap with size 100
	 * and density 2 gives 200*100*2/400 = 100. Without a bitmap it returns the width itself. The
	 * span's scale is not applied.
	 */
	public int getPixelHeight() {
		synchronized (BitmapCache.loader) {
			CachedBitmap bitmap = loadImage();
			if(bitmap==null)
				return (int)(size*AppSettings.density);
			return (int)(bitmap.bitmap.getHeight()*size*AppSettings.density/bitmap.bitmap.getWidth());
		}
	}

	private CachedBitmap loadImage() {
		// Callers here all hold the BitmapCache.loader lock around this call.
		if(fileName!=null) return BitmapCache.loader.load(new File(basePath + fileName), Integer.MAX_VALUE, AppSettings.memoryLimit(Integer.MAX_VALUE),null);
		return null;
	}

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final int readFrom(String path, String prefix, int version, boolean embedded, DataReader in,
							  DrawContext context, int[] sizeBuffer)
			throws IOException {
		int type = in.readInt();
		// Scale is stored as an integer percent, so 150 reads back as 1.5.
		this.scale = in.readInt()/100f;
		int opts = in.readInt();
		this.pinned = (opts&1)==1;
		this.locked = (opts&2)==2;
		if ((opts & 32) == 32) this.extra = FileUtils.readInt(in);
		this.size=in.readInt();
		this.fileName = in.readString();
		// A leading type of 1 selects read mode 1 for the nested element; any other value selects
		// mode 0.
		this.content=(DrawElement)DrawElement.readElement(type==1?1:0, path, prefix, in, version,embedded,context,new float[9],this.fontId, this.fontMetrics);
		// basePath is set only when there is a file name or the content has images, and a note
		// path is known. A prefix resolves the note's folder, falling back to "##notes/##unfiled"
		// when no note is found; without a prefix a temporary "show/" directory is used.
		if((fileName!=null || Layer.collectImages(content,null,false,null,true)) && path!=null) {
			if(prefix!=null) {
				NoteEntry note=NoteStorage.findNote(path, NoteStorage.storeForPath(prefix));
				String rootPath = note!=null?note.folder:"##notes/##unfiled";
				this.basePath = StoragePaths.getFiinoteDir() + NoteStorage.rootDir(rootPath) + path + ".notz/" + "attach/";
			}
			else
				this.basePath = StoragePaths.getTempDir() + "show/" + path + ".notz/attach/";
		}
		return 0;
	}

	@Override
	public final File resolveFile(NoteDocument doc) {
		return new File(this.basePath+this.fileName);
	}

	@Override
	public final void applyScale(float newScale, Matrix m) {
		this.scale=newScale;
	}

	@Override
	public final void setPosition(int pos) {
		extra = pos;
	}

	@Override
	public final void draw(Context context, ColorRegistry colorRegistry,  Canvas c, String templatePath, String videoUrl) {
		synchronized (BitmapCache.loader) {
			CachedBitmap bitmap = loadImage();
			if(bitmap!=null) {
				float scale=(float)size*AppSettings.density/(float)bitmap.bitmap.getWidth();
				scaleMatrix.setScale(scale, scale);
				c.drawBitmap(bitmap.bitmap, scaleMatrix, ThemePaints.maskPaint);
			}
		}
	}

	@Override
	public final void setMatrix(Matrix m) {
		extra = 0;
		this.scale = 1f;
		pinned = false;
		locked = false;
	}

	@Override
	public final void applyStyle(FiiSpannableStringBuilder sb, boolean selected) {
		// Read by draw, which overlays a grey rectangle while set.
		highlighted=selected;
	}

	@Override
	public final void applyNote(FiiNote activity, FiiSpannableStringBuilder sb) {
		PicView.showPicDialog(activity, AppSettings.currentNote, this, false);
	}

	@Override
	public final void applyNoteFlag(FiiNote activity, FiiSpannableStringBuilder sb, boolean remove) {
		// Reserve enough blank lines above the object character to fit the image height
		int h=(int)((AppSettings.currentNote.scaleFactor(activity.viewWidth)*this.getPixelHeight()*this.scale-1)/activity.editor.getLineHeight());
		FiiSpannableStringBuilder ssb;
		if(h>0) {
			char[] chars=new char[h+2];
			for(int i=0;i<h;i++) chars[i]='\n';
			chars[h]='\uFFFC';
			chars[h+1]='\n';
			ssb=new FiiSpannableStringBuilder(new String(chars));
		} else ssb=new FiiSpannableStringBuilder("\n\uFFFC\n");
		// Covers only the object character, which is second from last, before the trailing
		// newline.
		ssb.setSpan(this.copy2(), ssb.length()-2,ssb.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		activity.sectionItems.copyNoteText(AppSettings.currentNote.getAttachDir(), ssb, !remove);
		// After copying, removal selects the span and its reserved lines in sb through clearNote.
		if(remove) clearNote(activity, sb);
	}

	@Override
	public final void writeTo(DataWriter out) throws IOException {
		// Always writes 1, so readFrom reads content written here in mode 1.
		out.writeInt(1);
		// Rounds to the nearest percent: 1.5 becomes 150.
		out.writeInt((int)(this.scale*100f+0.5f));
		// Fields after this point must stay in the order readFrom reads them.
		int opts=0;
		if(this.pinned) opts |= 1;
		if(this.locked) opts |= 2;
		if(this.extra!=0) opts |= 32;
		out.writeInt(opts);
		if(this.extra!=0) FileUtils.writeInt(out, this.extra);
		out.writeInt(this.size);
		out.writeString(this.fileName);
		float[] fs=new float[9];
		out.writeInt(content.type);
		content.writeTo(out, fs);
	}

	public final void setPath(String folder, String file) {
		// Null arguments leave the current basePath unchanged.
		if(folder!=null && file!=null)
			this.basePath = NoteDocument.buildAttachDir(folder, file);
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// locked is reported back through hasSelection.
		this.locked = enabled;
	}

	public final boolean openMenu(FiiNote activity) {
		// The span is stored as the detail text and tag before the menu opens, so the menu
		// handling can reach it.
		activity.dialogController.setTag(activity.detailText=this);
		activity.openContextMenu(activity.dialogController);
		return true;
	}

	@Override
	public final FormatElement copy() {
		return this.copy2();
	}

	@Override
	public final void setLimit(int limit) {
	}

	@Override
	public final void setAutoScroll(boolean enable) {
		// pinned is reported back through isFocused.
		this.pinned=enable;
	}

	// Selects the object character together with the blank lines reserved above it
	@Override
	public final boolean tryApplyNote(FiiNote activity, FiiSpannableStringBuilder text) {
		int pos=text.getSpanStart(this);
		if(pos==-1) return false;
		int end=pos+1;
		// Unlike applyNoteFlag, this adds one so the count includes the object character's own
		// line.
		int h=(int)((AppSettings.currentNote.scaleFactor(activity.viewWidth)*this.getPixelHeight()*this.scale-1)/activity.editor.getLineHeight()+1);
		if(h>1) {
			int c=pos-1,len=-1, l=0;
			for (;c>=0;c--) {
				char ch=text.charAt(c);
				if(ch!=' ' && ch != '\t') {
					if(ch!='\n') {
						if(len!=-1) pos=len+1;
						break;
					}
					l++;
					if(l==h) {
						pos=c+1;
						break;
					}
					len=c;
				}
			}
			if(c<0) pos=0;
		}
		if(pos==-1 || pos==end) return false;
		Selection.setSelection(text, pos,end);
		return true;
	}

	@Override
	public final int getTag() {
		return 90;
	}

	@Override
	public final void clearNote(FiiNote activity, FiiSpannableStringBuilder sb) {
		// Refreshes the category controller only when a selection was actually made.
		if(tryApplyNote(activity,sb)) {
			activity.editor.categoryController.refresh();
		}
	}

	@Override
	public final void setSelecting(boolean selecting) {
	}

	@Override
	public final float getWidth() {
		// Unscaled width; scale and font factor are not included.
		return (int)(size*AppSettings.density);
	}

	@Override
	public final void setDirty(boolean dirty) {
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y1, int y2,
			Paint paint) {
		// Skips all drawing when the clip is no wider than AppSettings.cursorInvalidateWidth.
		if(canvas.getClipBounds(SpannedTextCodec.tempRect) && SpannedTextCodec.tempRect.width()<=AppSettings.cursorInvalidateWidth)
			return;
		synchronized (BitmapCache.loader) {
			CachedBitmap bitmap = loadImage();
			if(bitmap!=null) {
				// Scale maps the bitmap to size*density*scale pixels, then scale2 applies the font
				// factor: fm.top/-23.24/density with the span's own metrics, or textPercent/100
				// with defaults.
				float scale=(float)size*this.scale*AppSettings.density/(float)bitmap.bitmap.getWidth();
				Paint.FontMetricsInt fm=this.fontMetrics!=null?this.fontMetrics:EditorDefaults.get().defaultMetrics;
				float scale2=1;
				float dx=0;
				if(fm!=null) {
					if(this.fontMetrics!=null) scale2=(float)fm.top/-23.24f/AppSettings.density;
					else scale2=(float)EditorDefaults.get().textPercent/100f;
					scale*=scale2;
					// dx is one third of the spacing that getSize adds to the width, so the image
					// is inset within its reserved slot.
					dx = (fm.bottom-fm.top)*AppSettings.spacingPercents[0]/100f/3f; 
				}
				scaleMatrix.setScale(scale,scale);
				// Places the image's bottom on y1 and its top at y1 minus the scaled pixel height.
				scaleMatrix.postTranslate(x+dx, y1 - this.getPixelHeight()*scale2*this.scale);
				canvas.drawBitmap(bitmap.bitmap, scaleMatrix, ThemePaints.maskPaint);
				if(this.highlighted && !(this.content instanceof MediaElement)) {
					// Overwrites the shared fill paint's colour on each highlighted draw.
					ThemePaints.fillPaint.setColor(0x80808080);
					canvas.drawRect(x+dx, y1 - this.getPixelHeight()*scale2*this.scale, x+dx+(int)(this.size*AppSettings.density*this.scale*scale2), y1, ThemePaints.fillPaint);
				}
			}
		}
	}

	@Override
	public final float getHeight() {
		return this.getPixelHeight();
	}

	@Override
	public final float getLeft() {
		return 0;
	}

	@Override
	public final float getTop() {
		return 0;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// Sets the line's ascent and descent from the font scaled by the span's scale, not from
		// the image height. Width example: size 100, density 2, scale 1, textPercent 100, metrics
		// top -30 and bottom 10, spacing 30% gives 200 + 40*30/100 = 212.
		Paint.FontMetricsInt fm2=this.fontMetrics!=null?this.fontMetrics:EditorDefaults.get().defaultMetrics;
		if(fm2!=null) {
			float scale=1f;
			if(this.fontMetrics!=null) scale=(float)fm2.top/-23.24f/AppSettings.density;
			else scale=(float)EditorDefaults.get().textPercent/100f;
			if(fm!=null) {
				fm.ascent=fm.top=(int)(fm2.top*this.scale);
				fm.descent=fm.bottom=(int)(fm2.bottom*this.scale);
			}
			return (int		)(scale*(this.size*AppSettings.density*this.scale) + (fm2.bottom-fm2.top)*AppSettings.spacingPercents[0]/100f);
		}
		return (int)(this.size*AppSettings.density*this.scale);
	}

	@Override
	public final RectF getBounds() {
		// Unscaled rectangle from the origin, using the size-based width and aspect-derived
		// height.
		return new RectF(0,0,this.getWidth(),this.getPixelHeight());
	}

	@Override
	public final void refresh() {
	
    }
	
	@Override
	public final String getImagePath() {
		return fileName;
	}

	@Override
	public final String getLinkUrl() {
		return null;
	}

	@Override
	public final int getLength() {
		// Reports the scale as a truncated percent: 1.5 gives 150.
		return (int)(scale*100f);
	}

	@Override
	public final boolean isMoving() {
		return false;
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final boolean isFocused() {
		return this.pinned;
	}

	@Override
	public void onClick(View widget) {
		// The FiiNote is taken from a TextBox's note or an Editor's host; any other widget does
		// nothing.
		Context bgc=widget instanceof TextBox?((TextBox)widget).note:(widget instanceof Editor?(Context)((Editor)widget).host:null);
		if(bgc instanceof FiiNote) {
			FiiNote editor=(FiiNote)bgc;
			if(containsPicture()) {
				synchronized (BitmapCache.loader) {
					// If the bitmap cannot be loaded, the click is ignored.
					if(loadImage()==null) return;
				}
				// Opening runs through FileUtils.runWithPermission; content without type 9 opens
				// the context menu instead.
				FileUtils.runWithPermission(editor,new OpenAttachmentTask(this, editor), false);
			} else openMenu(editor);
		}
	}

	@Override
	public final boolean hasSelection() {
		return this.locked;
	}
}
