/*
 * Holds one note in memory: its header settings, its spanned text and its drawing layer. It reads
 * and writes them in a versioned binary note file, and keeps per-note style overrides that fall
 * back to the folder's template header. Loading runs loadWith → loadOrCreate, which takes a shared
 * file lock and hands the bytes to parse. parse reads the header, then either the encrypted
 * strings or the spanned text followed by the layer. Saving runs through writeNote, whose field
 * order parse mirrors; most savers write a temp file, sync it and rename it over the note file.
 * The static apply helpers change AppSettings.currentNote and then push the result into a FiiNote
 * editor.
 */
package com.selrara.fiinote.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.PageListItemView;
import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.PenStroke;
import com.selrara.fiinote.canvas.element.TextBox2;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.sync.SyncService;
import com.selrara.fiinote.sync.tasks.ExportOptions;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.BulletSpan;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.CodeSpan;
import com.selrara.fiinote.text.ListMarkerSpan;
import com.selrara.fiinote.text.NumberingSpan;
import com.selrara.fiinote.text.SpannedTextCodec;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.LinkCollector;
import com.selrara.fiinote.wxapi.InputHost;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.LinkedList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Most fields are public and are changed directly by callers. The dirty, dirtyText, pendingFlush
 * and body.layoutDirty flags decide whether saveNote writes anything at all.
 */
public final class NoteDocument {
	/**
	 * Guards the override fields inside the update methods, the whole read in loadOrCreate and
	 * each temp-file write and rename. saveNote and saveToStore take the account lock before it.
	 */
	protected final Object lock=new Object();
	
	//----- state
	
	public transient String storageId;
	/**
	 * Base name for both the .notz directory and the .note file inside it. The constructor draws a
	 * random key when none is given.
	 */
	public transient String pageName;
	public String category;
	
	/**
	 * Set from the file's first byte by parse. writeNote resets it to 7 before writing, so every
	 * save upgrades the file to the current layout.
	 */
	public transient int formatVersion=7;
	public long createdAt;
	/**
	 * saveNote stamps this with the current time on every write that has something to save.
	 */
	public long modifiedAt;
	/**
	 * Updated only when the text changed (dirtyText or pendingFlush). Files older than format 2
	 * copy modifiedAt into it.
	 */
	public long editTime;
	/**
	 * Updated only when the drawing layer's layout changed.
	 */
	public long saveTime;
	
	public String title;
	public int extraFlag;
	
	/**
	 * 0 means "use the template's scalePercent"; setTextScale stores 0 whenever the value equals
	 * the template's.
	 */
	public int textScale;
	/**
	 * -1 means "use the template margin". It is written as a short, so the sentinel round-trips
	 * unchanged.
	 */
	public int indentTop=-1;
	/**
	 * -1 means "use the template indent". It is written plus one, so -1 is stored as 0 and parse
	 * subtracts one again.
	 */
	public int scrollY=-1;
	/**
	 * -1 means "use the template alignH". It is packed into two bits as value+1, so only -1..2
	 * survive a save.
	 */
	public int gapA=-1;
	/**
	 * Same scheme as gapA against the template alignV. Files before format 6 have no field of
	 * their own for it and copy gapA.
	 */
	public int gapB=-1;
	/**
	 * 0 means "use the template bgStyle". It is always changed together with layoutWidth by
	 * updateScroll.
	 */
	public int fontStyle=0;
	/**
	 * Set by saveNote when the saved content may look different. It makes the next thumbnail pass
	 * rebuild the image and clean unused attachments.
	 */
	public transient boolean thumbDirty;
	
	/**
	 * Only meaningful while fontStyle is non-zero; getStoredTime and isChangedFrom read it only in
	 * that case.
	 */
	public int layoutWidth;
	/**
	 * 0 means the whole font group (textColor, fontFamily, lineHeight and size) comes from the
	 * template. The getters test only this field, not the other three.
	 */
	public int fontSize=0;
	public int textColor;
	/**
	 * 0 means "use the template penStyle"; an effective value of 1 is what isItalic and isDark
	 * report as true.
	 */
	public int italic=0;
	/**
	 * 0 means "use the template viewMode". It occupies the top two bits of the flag byte, so
	 * values 0..3 round-trip.
	 */
	public int rotation=0;
	/**
	 * 0 means "use the template gravity"; an effective value of 1 makes isCentered true and
	 * computePadding return 15.
	 */
	public int alignment=0;
	public String fontFamily;
	public boolean rtl=false;
	/**
	 * setTitle keeps this equal to "title is not null". For files before format 4, parse derives
	 * it the same way.
	 */
	public boolean hasFontFile=false;
	public int lineHeight;
	/**
	 * 0 means "use the template listType". An effective value of 1 is needed for inline editing,
	 * and canEditInline may force it to 2.
	 */
	public int shareMode=0;
	/**
	 * Newline text used in inline editing mode. It is stored together with shareMode, and null
	 * falls back to the template subtitle or "\n".
	 */
	public String remark=null;
	/**
	 * Three bits in the file. Values above 0 switch to a monospace typeface and rule out inline
	 * editing.
	 */
	public int displayMode;
	/**
	 * writeNote stores a read-only note as the single bit 32. Such a note therefore reloads with
	 * displayMode and shareMode both 0.
	 */
	public boolean readOnly;
	
	/**
	 * null means "use the template caption". The literal "0" means an explicit choice of no
	 * typeface, which getFontName turns into null.
	 */
	public String fontName;
	public boolean hasImages=false;
	
	/**
	 * Full text of the note. visibleText is the same object unless loadChunk has cut a window out
	 * of it.
	 */
	public FiiSpannableStringBuilder text;
	public FiiSpannableStringBuilder visibleText;
	/**
	 * Offset of visibleText within text; visibleEnd is its exclusive end. Both stay 0 while the
	 * whole text is visible.
	 */
	public int visibleStart;
	public int visibleEnd;
	/**
	 * body and layer refer to the same Layer object; the constructor assigns both at once.
	 */
	public final Layer body;
	public final Layer layer;
	/**
	 * Sum of the offsets passed to loadChunk since its first window. It is reported as 0 while the
	 * whole text is visible.
	 */
	public float loadedRatio;
	public int loadedCount;
	/**
	 * True once the current window reaches the end of text.
	 */
	public boolean atEnd;
	
	/**
	 * Base64 ciphertext of the size-prefixed text. In an encrypted note, this and encExtra are
	 * written instead of text and layer.
	 */
	public String encBody;
	public String encExtra;
	public boolean encrypted=false;
	public String cipherSalt;
	/**
	 * Attachment links collected before encryption and written in clear next to the ciphertext, so
	 * they stay known while the note is locked.
	 */
	public String[] linkedFiles;
	/**
	 * File names referenced by the note, recorded in clear by encryptWith. collectFileNames uses
	 * them when the note is encrypted and not unlocked.
	 */
	public String[] fileNames;
	
    /**
     * Modification time of the note file, rounded down to whole seconds; 0 means no known file.
     * isFileUpToDate compares against it.
     */
    protected long lastModified;
    /**
     * File length seen at the last load or save, checked together with lastModified.
     */
    protected long fileSize;
	
	/**
	 * Key last used by loadEncrypted. null means the ciphertext has not been opened, so text and
	 * layer hold no decrypted content.
	 */
	public transient String unlockKey;
	/**
	 * Header or settings changed; most update methods set it on a real change.
	 */
	public transient boolean dirty;
	/**
	 * The text changed. On save this updates editTime, clears pendingText and may unarchive the
	 * note.
	 */
	public transient boolean dirtyText;
	/**
	 * Set by restorePendingText to force a save of text rebuilt from pendingText.
	 */
	public transient boolean pendingFlush;
    /**
     * When set, saveNote files the replaced note file as history kind 2. Every successful write
     * clears it.
     */
    public transient boolean savedFlag;
	
	//----- private 

	public final transient LinkedList<ListMarkerSpan> markers=new LinkedList<>();
    
    /**
     * Text held for inline editing. restorePendingText rebuilds text from it, and saveNote drops
     * it after a text save.
     */
    public FiiSpannableStringBuilder pendingText;
    /**
     * Pending span update that cancelRedraw cancels and clears.
     */
    transient SpanUpdateTask post;
    
    public NoteDocument(String storageId,String key,String category,Layer body){
    	// A null layer gets a fresh empty one, so body and layer are never null after
    	// construction.
    	this.layer=this.body=body==null?new Layer():body;
    	this.storageId=storageId;
		this.pageName=key==null?NoteEntry.randomKey():key;
		this.category=category;
    }
    
    /**
     * Returns null for an empty layer, so encryptWith leaves encExtra null. A write IOException is
     * swallowed and whatever was written so far is returned.
     */
    private String serializeBody(){
        String ret=null;
        if(!body.isEmpty()){
            CharArrayWriter sw=new CharArrayWriter(8192);
            DataWriter dw=new DataWriter(sw);
            try{
                body.write(dw,this);
                dw.close();
            }catch(IOException e){
            }
            ret=sw.toString();
        }
        return ret;
    }
    
    /**
     * Writes the header fields in exactly the order parse reads them, then either the ciphertext
     * block or the plain text and layer. It returns the codec's object count, or -1 for an
     * encrypted note.
     */
    private int writeNote(OutputStream os,byte[] buf) throws IOException {
        
        int objectCount=-1;
        
        formatVersion=7;
        os.write(formatVersion);
        FileUtils.writeLong(os,createdAt,buf);
        FileUtils.writeLong(os,modifiedAt,buf);
        FileUtils.writeString(os,title,buf);
        // The category is written without the scratch buffer, and parse reads it back with the
        // matching overload.
        FileUtils.writeString(os,category);
        
        FileUtils.writeInt(os,textScale,buf);
        FileUtils.writeShort(os,(short)indentTop,buf);
        FileUtils.writeInt(os,scrollY+1,buf);
        // OutputStream.write(int) keeps only the low eight bits, so these byte fields must stay in
        // 0..255.
        os.write(fontStyle);
        os.write(italic);
        
        FileUtils.writeInt(os,layoutWidth,buf);
        os.write(fontSize);
        FileUtils.writeInt(os,textColor,buf);
        FileUtils.writeInt(os,lineHeight,buf);
        FileUtils.writeString(os,fontFamily,buf);
        
        // Bit 5 flags read-only. Otherwise bits 2-4 hold displayMode and bits 0-1 hold shareMode;
        // e.g. displayMode 1, shareMode 2 gives 4+2 = 6.
        os.write(readOnly?32:(displayMode << 2)+shareMode);
        FileUtils.writeString(os,remark);
        os.write(0);//reserved
        os.write(alignment);
        // gapB+1 goes into bits 4-5 and the low nibble stays zero; e.g. gapB -1 writes 0 and gapB
        // 2 writes 3<<4 = 48.
        os.write(((gapB+1) << 4) | 0);
        
        // flag byte: rtl, font file, images, encrypted, then gapA and rotation
        int flags=rtl?1:0;
        if(hasFontFile)flags|=2;
        if(hasImages)flags|=4;
        // Example: rtl, encrypted, gapA 0 and rotation 1 give 1|8 | 1<<4 | 1<<6 = 89. parse splits
        // the byte back into the same bits.
        os.write((encrypted?flags|8:flags) | ((gapA+1) << 4) | (rotation << 6));
        FileUtils.writeString(os,fontName,buf);
        
        FileUtils.writeLong(os,editTime,buf);
        FileUtils.writeLong(os,saveTime,buf); 
                 
        // Encrypted notes write only salt, ciphertext and the two clear lists; text and body are
        // not serialized here.
        if(encrypted){
        	FileUtils.writeString(os,cipherSalt,buf);
        	FileUtils.writeLongString(os,encBody,buf);
        	FileUtils.writeLongString(os,encExtra,buf);
        	
        	// The link and file lists must come in this order, because parse reads linkedFiles
        	// first and fileNames second.
        	new LinkCollector(linkedFiles).writeTo(os,buf);
        	new LinkCollector(fileNames).writeTo(os,buf);
        	
        }else{
            // Text and layer share one character buffer and are encoded to UTF-8 together. parse
            // reads both back through one UTF-8 reader in the same order.
            CharArrayWriter sw=new CharArrayWriter(8192);
            DataWriter dw=new DataWriter(sw);
            objectCount=SpannedTextCodec.writeSpannedTextWithSize(dw,this.text,true);
            body.write(dw,this);
            dw.close();
            os.write(sw.toString().getBytes("UTF-8"));
        }
        
        return objectCount;
	}
    
    // counts object characters, stopping once there are more than ten
    private static int countObjects(CharSequence text){
    	int n=0;
    	for(int i=0;i<(text==null?0:text.length());){
    		i=TextUtils.indexOf(text,'\uFFFC',i)+1;
    		if(i==0)return n;
    		if(++n>10)return n;
    	}
    	return n;
    }
    
    /**
     * Each newline becomes an object character carrying a return-arrow drawable. The replacement
     * is also one character long, so the index stays valid.
     */
    public static SpannableStringBuilder buildNoteText(Context context,String text){
    	SpannableStringBuilder sb=new SpannableStringBuilder(text);
    	for(int i=0;i<sb.length();i++){
    		if(sb.charAt(i)=='\n'){
    			SpannableStringBuilder ssb=new SpannableStringBuilder("\uFFFC");
		    	ssb.setSpan(new DrawableSpan(context.getResources().getDrawable(R.drawable.ic_inl_cr),0,-2),0,ssb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	sb.replace(i,i+1,ssb);
    		}
    	}
    	return sb;
    }
    
    /**
     * Normalizes and simplifies spans, then turns the text into a single visual line by replacing
     * every newline with U+23CE; restoreNewlines reverses this.
     */
    public static FiiSpannableStringBuilder normalizeText(FiiSpannableStringBuilder sb){
    	SpanUtils.normalize(sb);
    	SpanUtils.simplify(sb);
    	for(int i=0;i<sb.length();i++){
    		if(sb.charAt(i)=='\n'){
    			sb.replace(i,i+1,"\u23ce");
    		}
    	}
    	// a checked box at the start strikes the rest through
        if(sb.length()>1 && sb.charAt(0)=='\uFFFC'){
    		// getSpans(0,0) returns spans touching offset 0; the last of them decides whether the
    		// box counts as checked.
    		CheckBoxSpan[] spans=sb.getSpans(0,0,CheckBoxSpan.class);
    		if(spans.length>0 && spans[spans.length-1].isChecked()){
    			// Styles from index 1 onward, leaving the checkbox character itself unstyled.
    			SpanUtils.applyBlockStyle(null,sb,1,sb.length(),true);
    		}
        }
    	return sb;
    }
    
    /**
     * Builds the path from the entry's folder and file name and delegates to loadFromFile.
     */
    public static NoteDocument loadFromInfo(NoteEntry info,int startpos,boolean noDrawing,boolean headerOnly){return loadFromFile(info.folder,info.fileName,new File(buildNoteFilePath(info.folder,info.fileName)),startpos,noDrawing,headerOnly);}
    /**
     * Reads the whole file without a lock and parses it with marker tracking off. Any Throwable,
     * including a format version above 7, yields null.
     */
    public static NoteDocument loadFromFile(String storeId,String fileName,File file,int startpos,boolean noDrawing,boolean headerOnly){
        NoteDocument doc;
        
        try{
            byte[] arr=FileUtils.readAll(new FileInputStream(file),null);
            if(arr==null)return null;
            
            doc=new NoteDocument(storeId,fileName,null,null);
            doc.parse(arr,null,startpos,noDrawing,false,headerOnly);
            
        }catch(Throwable e){
        	doc=null;
        }
        
        return doc;
    }
    
    /**
     * Three cases: with no storage id, a null file name gives temp/invoke.notz/ and a name "abc"
     * gives temp/show/abc.notz/; otherwise the folder root gets fileName+".notz/".
     */
    public static String buildDirPath(String storageId,String fileName){
        return(
        	storageId==null?
        		(fileName==null?(StoragePaths.getTempDir()+"invoke.notz/"):(StoragePaths.getTempDir()+"show/"+fileName+".notz/"))
        		:
        		(
        			StoragePaths.getFiinoteDir()+NoteStorage.rootDir(storageId)+fileName+".notz/"
        		)
        );
    }
    
    /**
     * Only attachment spans of type 1 count. A "0_" prefix is stripped, and empty results or links
     * starting with '#' or '$' are skipped; e.g. "0_pic.png" adds "pic.png" and "0_#x" adds
     * nothing.
     */
    private static void collectLinks(FiiSpannableStringBuilder sb,LinkCollector lc){
    	if(sb!=null){
    		AttachmentSpan2[] spans=sb.getSpans(0,sb.length(),AttachmentSpan2.class);
    		if(spans.length>0){
    			for(AttachmentSpan2 span:spans){
    				if(span.type==1){
    					String link=(String)span.content;
    					if(link!=null){
    						if(link.startsWith("0_"))link=link.substring(2);
							if(link.length()>0 && link.charAt(0)!='#' && link.charAt(0)!='$')lc.add(link);
    					}
    				}
    			}
        	}
    	}
    }
    
	/**
	 * A zoomed editor is first reset to zoom 1 and scrolled to the origin, so the new text scale
	 * is applied unzoomed.
	 */
	public static void applyZoom(FiiNote fiiNote,int scale){
		if(fiiNote.editor.zoom!=1){
			fiiNote.editor.zoom=1;
            fiiNote.editor.move(0,0,true);
            fiiNote.onZoomReset();
		}
        fiiNote.applyTextScale(scale);
        fiiNote.editor.invalidate();
	}

	/**
	 * state is stored through updateColumnCount (gapA) and also indexes AppSettings.lineSpacings.
	 * apply forces the editor refresh even when nothing changed.
	 */
	public static void applyLineSpacing(FiiNote fiiNote,int state,boolean apply){
    	if(AppSettings.currentNote.updateColumnCount(state) || apply){
            fiiNote.editor.setLineSpacing(0,AppSettings.lineSpacings[state]);	
            fiiNote.editor.layerCache.clear();
            fiiNote.editor.invalidate();
    	}
	}

	/**
	 * Passes the note's current effective text color back in, so only name, line height and size
	 * can change here.
	 */
	public static void applyFontColor(FiiNote fiiNote,String name,int lineHeight,int fontSize){
    	int bgcolor=AppSettings.currentNote.getTextColor();
    	boolean change=AppSettings.currentNote.updateFontSettings(name,bgcolor,lineHeight,fontSize);
    	if(change){
    		fiiNote.dialogController.setBackgroundSource(bgcolor,name,fontSize);
    	}
	}
	
	/**
	 * After a change, dark mode follows the color: a dark text color switches bold mode on through
	 * applyBoldMode.
	 */
	public static void applyFontSet(FiiNote fiiNote,String fontName,int color,int lineHeight,int fontSize,boolean apply){
    	boolean change=AppSettings.currentNote.updateFontSettings(fontName,color,lineHeight,fontSize);
    	if(change || apply){
    		fiiNote.dialogController.setBackgroundSource(color,fontName,fontSize);
    		applyBoldMode(fiiNote,FileUtils.isDarkColor(color),apply);
    	}
	}

	/**
	 * rtl is stored directly and not compared with the template. The editor, the gesture text box
	 * and the drawer are all updated to match.
	 */
	public static void applyRtl(FiiNote fiiNote,boolean state){
    	if(AppSettings.currentNote.rtl!=state){
	    	AppSettings.currentNote.rtl=state;
	    	AppSettings.currentNote.dirty=true;
	        fiiNote.drawerController.refresh(AppSettings.currentNote.isItalic());
	        fiiNote.editor.layerCache.setState(0);
	        fiiNote.editor.setRTL(AppSettings.currentNote.rtl);
	        if(fiiNote.editor.gestureHandler!=null){
	        	fiiNote.editor.gestureHandler.textBox.setRTL(AppSettings.currentNote.rtl);
	        }
	        if(!AppSettings.currentNote.canEditInline()){
	        	fiiNote.editor.setHorizontallyScrolling(true);
	        	fiiNote.editor.setHorizontallyScrolling(false);
	        }
    	}
	}

	/**
	 * v picks alignment 1 or 2. Left padding is (computePadding()*scaleFactor(0)+14)*density; e.g.
	 * a centered note (15) at scale 100 and density 2 gives (15+14)*2 = 58 px, and the right
	 * padding is 14*density.
	 */
	public static void applyPadding(FiiNote fiiNote,boolean v,boolean apply){
    	if(AppSettings.currentNote.updateCursor(v?1:2) || apply){
    		int paddingLeft=AppSettings.currentNote.computePadding();
            fiiNote.editor.setPadding((int)((paddingLeft*AppSettings.currentNote.scaleFactor(0)+14)*AppSettings.density),(int)(0*AppSettings.density),(int)(AppSettings.density*14),0);
            fiiNote.editor.layerCache.clear();
            fiiNote.editor.invalidate();
    	}
	}
	
	/**
	 * Re-stores the effective layout width with allow as the font style; the editor is redrawn
	 * only when the pair changed.
	 */
	public static void applyAlignment(FiiNoteBase base,int allow){
		NoteDocument doc=AppSettings.currentNote;
    	if(doc.updateScroll(doc.getStoredTime(0),allow)){
            base.editor.layerCache.setState(0);
            base.editor.invalidate();
    	}	
	}
	
	/**
	 * Compares through updateFontName, then sets the typeface resolved by getFontName, which
	 * includes the template fallback.
	 */
	public static void applyTypeface(FiiNoteBase base,String fontName,boolean apply){
		if(AppSettings.currentNote.updateFontName(fontName) || apply){
	        base.setEditorTypeface(AppSettings.getTypeface(AppSettings.currentNote.getFontName()));
		    base.editor.layerCache.setState(0);
		    base.editor.invalidate();
		}
	}

	/**
	 * enable maps to italic state 1, otherwise 2. updateStyle(0) then resets the layout width
	 * override while keeping the effective font style.
	 */
	public static void applyBoldMode(InputHost host,boolean enable,boolean apply){
    	if(AppSettings.currentNote.updateItalic(enable?1:2) || apply){
    		ThemePaints.applyTheme(enable);
            host.getEditor().refreshColors();
            AppSettings.currentNote.updateStyle(0);
            if(host instanceof FiiNote){
            	((FiiNote)host).drawerController.refresh(enable);
            }
            host.getEditor().layerCache.setState(0);
            host.getEditor().invalidate();
    	}
	}
	
    /**
     * Sums the sizes of files not in usageSet and records the total as the name of an empty
     * "<total>.nouse" file; e.g. unused files of 100 and 250 bytes create "350.nouse". Meeting any
     * .nouse file while cleanup is false stops the scan at once.
     */
    public static void cleanUnusedFiles(String dirRoot,HashSet<String> usageSet,boolean cleanup){
    	File dirFile=new File(dirRoot);
    	long totalLength=0;
    	String[] list=dirFile.list();
    	if(list!=null){
	    	for(String name:list){
	    		if(name.endsWith(".nouse")){
	    			if(!cleanup)return;
	    			File file=new File(dirFile,name);
	    			// Empty markers from earlier passes are removed; a non-empty .nouse file is
	    			// treated like any other file.
	    			if(file.length()==0){
	    				file.delete();
	    				continue;
	    			}
	    		}
	    		if(!usageSet.contains(name)){
	    			totalLength+=new File(dirFile,name).length();
	    		}
	    	}
			if(totalLength>0){
				try{
					new File(dirFile,totalLength+".nouse").createNewFile();
				}catch(Exception e){
				}
	    	}
    	}
    }
    
    /**
     * null clears text and window. Otherwise the string is parsed with fixed metrics for 22dp
     * text; at density 2, top = (int)(-46.48+.5) = -45 and bottom = (int)(58.4+.5)-45 = 13.
     */
    private void setLayoutText(String str,boolean obj){
    	if(str==null)clearLayout();
    	else{        	
	    	Paint.FontMetricsInt fm=new Paint.FontMetricsInt();
            Paint paint=new Paint();
            paint.setTextSize(22f*AppSettings.density);
            paint.getFontMetricsInt(fm);
            fm.top=(int)(-23.24f*AppSettings.density+.5f);
            fm.bottom=(int)(29.2f*AppSettings.density+.5f)+fm.top;
	
            char[] buf=str.toCharArray();
	        DataReader dr=new DataReader(new CharArrayReader(buf));
	        
	        try{
	            
	            // obj selects the size-prefixed reader, matching serializeText(true); the other
	            // form reads buf.length characters, matching serializeText(false).
	            if(obj)visibleText=text=SpannedTextCodec.readSpannedTextFromStream(pageName,storageId,dr,100,false,null,-1,fm,null);
	            else visibleText=text=SpannedTextCodec.readSpannedText(buf.length,pageName,storageId,dr,100,false,null,-1,fm,null);
	            visibleStart=0;
	            visibleEnd=0;
                loadedRatio=0;
                loadedCount=0;
	            atEnd=false;
	                
	        }catch(Exception e){
	        	e.printStackTrace();
	        	// Only the size-prefixed path rethrows, so loadEncrypted fails instead of leaving
	        	// a half-read text; the other path only prints.
	        	if(obj)throw new IllegalStateException(e);
	        }
    	}
    }
    
    /**
     * flag is the layout width and style the font style. When both equal the template's flags and
     * bgStyle, both are stored as 0. Returns true when the stored pair changed.
     */
    private boolean updateScroll(int flag,int style){
    
    	boolean refreshText=false;
    	synchronized(lock){
    		NoteFileHeader info=getStoredInfo();
    		if(flag==info.flags && style==info.bgStyle)flag=style=0;
	    	if(layoutWidth!=flag || fontStyle!=style){
	    		layoutWidth=flag;
	    		fontStyle=style;
	            dirty=true;
	            refreshText=true;
	    	}
    	}
    	return refreshText;
    }
    
    /**
     * Same scheme for shareMode and remark against the template's listType and subtitle. Strings
     * are compared null-safely, by reference first and then equals.
     */
    private boolean updateSkin(int shareMode,String remark){
    	boolean refresh=false;
    	synchronized(lock){
    		NoteFileHeader info=getStoredInfo();
    		if((remark==info.subtitle || remark!=null && remark.equals(info.subtitle)) && shareMode==info.listType){
    			remark=null;
    			shareMode=0;
    		}
        	if(this.shareMode!=shareMode || this.remark!=remark && (remark==null || !remark.equals(this.remark))){
        		this.remark=remark;
        		this.shareMode=shareMode;
                dirty=true;
                refresh=true;
        	}
    	}
    	return refresh;
    }

    /**
     * Replaces the text a span covers. It returns false for a null span, a span not attached to
     * sb, or a span covering no text.
     */
    private static boolean replaceSpanText(FiiSpannableStringBuilder sb,AttachmentSpan2 span,String text){
    	boolean refresh=false;
    	if(span!=null){
    		int start=sb.getSpanStart(span);
    		if(start!=-1){
    			int end=sb.getSpanEnd(span);
    			if(end>start){
    				sb.replace(start,end,text);
    				refresh=true;
    			}
    		}
    	}
    	return refresh;
    }
    
	/**
	 * Applies template newName (resolved with the folder's template name) through each apply
	 * helper. force redraws even unchanged settings. The category is stored last, and a change in
	 * inline editability starts RefreshNoteTask and is returned.
	 */
	public static boolean applyDocSettings(FiiNote fiiNote,String newName,boolean force){
    	NoteFileHeader ni=TemplateStore.getInstance().findTemplate(newName,NoteStorage.storeForPath(AppSettings.currentNote.storageId).getTemplateName(NoteStorage.stripFolder(AppSettings.currentNote.storageId)));

    	if(AppSettings.currentNote.updateScroll(ni.flags,ni.bgStyle) || force){
            fiiNote.editor.layerCache.setState(0);
            fiiNote.editor.invalidate();
    	}
    	applyBoldMode(fiiNote,ni.penStyle==1,force);
    	// Rotation is stored without any editor refresh here.
    	AppSettings.currentNote.updateRotation(ni.viewMode);		
    	applyFontSet(fiiNote,ni.fontName,ni.color,ni.spacing,ni.density,force);
        // updateLayoutMode compares inline editability before and after, so it must run before any
        // other call that can change shareMode.
        boolean recreate=AppSettings.currentNote.updateLayoutMode(ni.listType==1,ni.subtitle);
    	applyPadding(fiiNote,ni.gravity==1,force);
    	applyRtl(fiiNote,ni.italic);
    	applyDisplayMode(fiiNote,ni.listLevel);
    	applyZoom(fiiNote,ni.scalePercent);
        applyIndent(fiiNote,ni.margin,force);
        if(AppSettings.currentNote.updateScrollY(ni.indent) || force){
        	fiiNote.editor.invalidate();
        }
        applyLineSpacing(fiiNote,ni.alignH,force);
        applyLineHeight(fiiNote,ni.alignV,force);
        applyTypeface(fiiNote,ni.caption,force);
        AppSettings.currentNote.updateCategory(newName);
        if(recreate)FileUtils.runWithPermission(fiiNote,new RefreshNoteTask(fiiNote),false);
        return recreate;
	}
	
    /**
     * Seeds a note that has no file yet. The template's own note archive is tried first; otherwise
     * its fields are copied in through the update methods. It returns true on that path.
     */
    private boolean loadFromDisk(DrawContext drawContext,File notoFile,boolean created,int startPos){
    	NoteFileHeader ni=TemplateStore.getInstance().findTemplate(category,NoteStorage.storeForPath(storageId).getTemplateName(NoteStorage.stripFolder(storageId)));
    	
    	// a template may carry its own note file to start from
    	if(!created && ni.enabled && displayMode==0){
    		// Example: archive "plan.notz" loses its last five characters and gives "plan.note",
    		// which must exist in the extracted folder and is renamed onto the note path.
    		File oldFile=ni.findNoteFile();
    		if(oldFile!=null){
        		File tempDir=new File(getNoteDir());
        		FileUtils.deleteRecursive(tempDir);
        		tempDir.mkdirs();
        		try{
	        		FileUtils.extractZip(oldFile,tempDir,true);
	        		String oldName=oldFile.getName();
	        		String noteFileName=oldName.substring(0,oldName.length()-5)+".note";
	        		File noteFile=new File(tempDir,noteFileName);
	        		if(!noteFile.exists() || !noteFile.renameTo(notoFile)){
	        			throw new Exception();
	        		}
        			// Reloads with created=true: the extracted file now exists and is read, then
        			// adopted as a fresh dirty copy of this note.
        			return loadOrCreate(drawContext,true,category,startPos);
        		}catch(Exception e){
        			// A failed extraction leaves no partial directory, and the code falls through
        			// to copying the template fields.
        			FileUtils.deleteRecursive(tempDir);
        		}
    		}
    	}
    	
    	// The default template is skipped, since the stored 0 and -1 sentinels already resolve to
    	// it.
    	if(ni!=TemplateStore.defaultTemplate){
    		updateScroll(ni.flags,ni.bgStyle);
    		updateItalic(ni.penStyle);
    		updateRotation(ni.viewMode);
    		updateFontSettings(ni.fontName,ni.color,ni.spacing,ni.density);
            updateSkin(ni.listType,ni.subtitle);
            updateCursor(ni.gravity);	
            rtl=ni.italic;
            // A note already in a display mode keeps it when the template has none, and takes the
            // template scale only when it is below 75.
            if(displayMode!=0 && ni.listLevel<=0){
            	if(ni.scalePercent<75)setTextScale(ni.scalePercent);
            }else{
            	displayMode=ni.listLevel;
            	setTextScale(ni.scalePercent);
            }
            updateLineCount(ni.margin);
            updateScrollY(ni.indent);
            updateColumnCount(ni.alignH);
            updateRowCount(ni.alignV);
            updateFontName(ni.caption);
            // These values only mirror the template, so they alone do not force a save.
            dirty=false;
    	}
    	
    	return true;
    }
    
    /**
     * Returns true when the note is usable. A missing file returns false unless created is set;
     * then the note counts as new, and only a note with nothing dirty is seeded by loadFromDisk.
     */
    private boolean loadOrCreate(DrawContext drawContext,boolean created,String key,int startpos){
    	
    	File notoFile=new File(getNoteFilePath());
    	
    	synchronized(lock){
    		
	    	if(!notoFile.exists()){
	    		if(!created){
	    			lastModified=0;
	    			return false;
	    		}else{
		    		lastModified=0;
		    		// A new note that already has layer or overlay content is marked for a layout
		    		// save, so it reaches the disk.
		    		if(!body.isEmpty() || body.overlay.count!=0)body.layoutDirty=true;
		    		if(text!=null)dirtyText=true;
                    return(dirty || dirtyText || pendingFlush || body.layoutDirty)?true:loadFromDisk(drawContext,notoFile,false,startpos);
	    		}
	    	}
	    	
			if(!notoFile.canRead() || !notoFile.isFile()){
				lastModified=0;
				return false;
			}
			
	    	try{
	    		
	    		FileInputStream is=new FileInputStream(notoFile);
	    		FileChannel channel=is.getChannel();
	    		FileLock fileLock=null;
	    		boolean overlapping=false;
	    		
	    		// try a shared lock up to six times, one second apart, while the caller is active
	    		for(int retryCount=0;retryCount<6;retryCount++){
	    			try{
	    				fileLock=channel.tryLock(0L,Long.MAX_VALUE,true);
	    			}catch(OverlappingFileLockException oe){
	    				overlapping=true;
	    				break;
	    			}catch(Exception e){}
	    			// An inactive draw context stops the retries after the first failed attempt.
	    			if(fileLock!=null || drawContext!=null && !drawContext.active)break;
	    			Thread.sleep(1000L);
	    		}
	    		
	    		// No lock after all attempts: the note reports unreadable instead of reading a
	    		// file that may be mid-write.
	    		if(!overlapping && fileLock==null){
	    			try{
	    				is.close();
	    			}catch(Exception e){}
	    			lastModified=0;
	    			return false;
	    		}
	    		
	    		byte[] arr=FileUtils.readAll(is,fileLock);
	    		
	    		// Marker tracking is on, so list markers found in the text are collected into
	    		// markers.
	    		parse(arr,drawContext,startpos,false,true,false);
	    		// A file loaded as a copy (created) takes the given category, drops encryption and
	    		// marks everything dirty, so it is saved as this note's own file.
	    		if(created){
					if(key!=null)category=key;
					encrypted=false;
	    			dirty=true;
		    		if(!body.isEmpty() || body.overlay.count!=0)body.layoutDirty=true;
		    		if(text!=null)dirtyText=true;
		    	}
				// Rounded to whole seconds, the same way isFileUpToDate rounds, so the two
				// comparisons agree.
				lastModified=notoFile.lastModified()/1000*1000;
                fileSize=notoFile.length();
                return true;
	
	    	}catch(Throwable e){
	    		// Only a template-copy load has a key. Its broken copy is wiped and loadFromDisk
	    		// runs with created=true, which skips the archive and cannot loop back here.
	    		if(key!=null){
	    			FileUtils.deleteRecursive(new File(getNoteDir()));
	    			lastModified=0;
                    body.clear();   
                    clearLayout();  
                    encrypted=false;
                    return loadFromDisk(drawContext,notoFile,true,startpos);
	    		}
	    		lastModified=0;
	    		return false;
	    	}
    	}
    }
    
    /**
     * Turns each U+23CE written by normalizeText back into a newline; the length stays the same,
     * so index i stays valid.
     */
    public static FiiSpannableStringBuilder restoreNewlines(FiiSpannableStringBuilder sb) {
    	for(int i=0;i<sb.length();i++){
    		if(sb.charAt(i)=='\u23ce'){
    			sb.replace(i,i+1,"\n");
    		}
    	}
    	return sb;
    }
    
    public static String buildAttachDir(String dirRoot,String fileName) {
        return buildDirPath(dirRoot,fileName)+"attach/";
    }
    
    /**
     * obj chooses the size-prefixed encoding used before encryption; the plain form is what
     * getBodyText returns. Returns null when there is no text, and a write IOException is
     * swallowed.
     */
    private String serializeText(boolean obj){
        String ret = null;
        if (this.text != null) {
            CharArrayWriter sw = new CharArrayWriter(8192);
            DataWriter dw = new DataWriter(sw);
            try {
                if(obj)SpannedTextCodec.writeSpannedTextWithSize(dw,this.text,true);
                else SpannedTextCodec.writeSpannedText(dw,this.text,true);
                dw.close();
            }
            catch (IOException e) {
            }
            ret = sw.toString();
        }
        return ret;
    }

	/**
	 * Turning a display mode off is always allowed. Turning it on needs an unencrypted note
	 * without a background whose text is under 36000 characters and an arg below 1500. Enabling
	 * also caps the text scale at 75.
	 */
	public static void applyDisplayMode(FiiNote fiiNote,int state){
		if(state<=0 || (AppSettings.currentNote.encrypted==false && AppSettings.currentNote.body.background==null && 
				(AppSettings.currentNote.text==null || AppSettings.currentNote.text.length()<36000 && AppSettings.currentNote.text.arg<1500))){
			if(AppSettings.currentNote.displayMode!=state){
				AppSettings.currentNote.displayMode=state;
				AppSettings.currentNote.dirty=true;
				if(state>0){
					if(AppSettings.currentNote.scaleToPixels(0)>75)applyZoom(fiiNote,75);
					fiiNote.relayout();
				}
				fiiNote.refresh();
			}
		}
	}

	/**
	 * Stores gapB via updateRowCount and resets the scale of each top-level TextBox2; boxes inside
	 * groups are not visited.
	 */
	public static void applyLineHeight(FiiNote fiiNote,int state,boolean apply){
    	if(AppSettings.currentNote.updateRowCount(state) || apply){
    		if(fiiNote.editor.gestureHandler!=null)fiiNote.editor.gestureHandler.textBox.setLineSpacing(0,AppSettings.lineSpacings[state]);
    		for (DrawElement e=(DrawElement)AppSettings.currentNote.body.head;e != null; e = (DrawElement)e.next) {
    			if (e instanceof TextBox2) {
    				((TextBox2)e).resetScale();
    			}
    		}
            fiiNote.editor.layerCache.clear();
            fiiNote.editor.invalidate();
    	}	
	}
	
	/**
	 * The appended newline gets paragraph styling over its own single character.
	 */
	public static FiiSpannableStringBuilder appendNewline(FiiSpannableStringBuilder sb){
		sb.append("\n");
		SpanUtils.applyParagraph(null,sb,sb.length()-1,sb.length());
		return sb;
    }
    
    /**
     * With a storage id this is the note directory plus pageName+".note"; e.g. pageName "p" gives
     * ".../p.notz/p.note".
     */
    public static String buildNoteFilePath(String storageId,String pageName){
        return(
        	storageId==null?
        		(pageName==null?(StoragePaths.getTempDir()+"invoke.notz/invoke.note"):(StoragePaths.getTempDir()+"show/"+pageName+".notz/"+pageName+".note"))
        		:
        		(
        			buildDirPath(storageId,pageName)+pageName+".note"
        		)
        );
    }
 
    /**
     * Stores indentTop through updateLineCount, then applies the same padding formula as
     * applyPadding.
     */
    public static void applyIndent(FiiNote fiiNote,int state,boolean apply){
    	if(AppSettings.currentNote.updateLineCount(state) || apply){
    		int paddingLeft=AppSettings.currentNote.computePadding();
            fiiNote.editor.setPadding((int)((paddingLeft*AppSettings.currentNote.scaleFactor(0)+14)*AppSettings.density),(int)(0*AppSettings.density),(int)(AppSettings.density*14),0);
            fiiNote.editor.layerCache.clear();
            fiiNote.editor.invalidate();
    	}
	}
    
    /**
     * True for null text, for text without object characters, or when every replacement span is a
     * numbering, bullet, list-marker or code span.
     */
    public static boolean hasOnlyInlineSpans(FiiSpannableStringBuilder sb){
        if(sb==null || TextUtils.indexOf(sb,'\uFFFC')==-1)return true;
        ReplacementSpan[] spans=sb.getSpans(0,sb.length(),ReplacementSpan.class);
        for(ReplacementSpan span:spans){
            if(
                !(span instanceof NumberingSpan ||
                    span instanceof BulletSpan ||
                    span instanceof ListMarkerSpan ||
                    span instanceof CodeSpan
                )){
                return false;
            }
        }
        return true;
    }
    
    /**
     * A name equal to the template caption is stored as null, and so is "0" when the template has
     * no caption, since both select the same typeface.
     */
    private boolean updateFontName(String key){
    	boolean refresh=true;
    	synchronized(lock){
    		if(key!=null){
	    		NoteFileHeader info=getStoredInfo();
	    		if(key.equals(info.caption))key=null;
	    		else if(key.equals("0") && info.caption==null)key=null;
    		}
	        if(this.fontName==key || key!=null && key.equals(this.fontName)){
	        	refresh=false;
	        }else{
	        	this.fontName=key;
	        	dirty=true;
	        }
    	}
        return refresh;
    }
    
    /**
     * Unlike the other update methods, the category is not compared with any template.
     */
    private boolean updateCategory(String key){
    	boolean refresh=true;
    	synchronized(lock){
	        if(this.category==key || key!=null && key.equals(this.category)){
	        	refresh=false;
	        }else{
	            this.category=key;
	            dirty=true;
	        }
    	}
        return refresh;
    }
    
    /**
     * Rebuilds the drawing layer from its serialized string with the same fixed 22dp metrics as
     * setLayoutText; null clears the layer. Read errors are only printed.
     */
    private void updateDescription(String text){
    	if(text==null)body.clear();
    	else{
	    	Paint.FontMetricsInt fm=new Paint.FontMetricsInt();
            Paint paint=new Paint();
            paint.setTextSize(22f*AppSettings.density);
            paint.getFontMetricsInt(fm);
            fm.top=(int)(-23.24f*AppSettings.density+.5f);
            fm.bottom=(int)(29.2f*AppSettings.density+.5f)+fm.top;
	
	        DataReader dr=new DataReader(new CharArrayReader(text.toCharArray()));
	        
	        try{

                body.read(pageName,storageId,dr,null,100,false,null,-1,fm);
	                
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
    	}
    }
    
    /**
     * Stores 0 when state equals the template gravity; returns true only on a real change.
     */
    private boolean updateCursor(int state){
    	boolean refresh=false;
    	synchronized(lock){
    		if(state==getStoredInfo().gravity)state=0;
	    	if(alignment!=state){
	    		alignment=state;
	            dirty=true;
	            refresh=true;
	    	}
    	}
        return refresh;
    }
    
    /**
     * Stores -1 when count equals the template margin; returns true when indentTop changed.
     */
    private boolean updateLineCount(int count){
    	boolean refresh=true;
    	synchronized(lock){
    		if(getStoredInfo().margin==count)count=-1;
    		if(indentTop==count){
    			refresh=false;
    		}else{
    			indentTop=count;
    			dirty=true;
    		}
    	}
        return refresh;
    }
    
    /**
     * gapA is set to -1 when count equals the template alignH; the result is true when gapA
     * changed.
     */
    private boolean updateColumnCount(int count){
    	boolean refresh=true;
    	synchronized(lock){
    		if(getStoredInfo().alignH==count)count=-1;
    		if(gapA==count){
    			refresh=false;
    		}else{
    			gapA=count;
    			dirty=true;
    		}
    	}
        return refresh;
    }
    
    /**
     * gapB is set to -1 when count equals the template alignV; the result is true when gapB
     * changed.
     */
    private boolean updateRowCount(int count){
    	boolean refresh=true;
    	synchronized(lock){
    		if(getStoredInfo().alignV==count)count=-1;
    		if(gapB==count){
    			refresh=false;
    		}else{
    			gapB=count;
    			dirty=true;
    		}
    	}
        return refresh;
    }
    
    public final int getLeftMargin(){return computePadding();}
    
    /**
     * A background gives 0 and a centered note gives 15. Otherwise a note that can't edit inline
     * uses indentTop or the template margin, and an inline-editable one gets 0. canEditInline may
     * reset shareMode on the way.
     */
    public final int computePadding(){
    	return body.background!=null?0:isCentered()?15:!canEditInline()?(this.indentTop<0?getStoredInfo().margin:this.indentTop):0;
    }
    
    /**
     * A background always gives 0; otherwise a scrollY of -1 falls back to the template indent.
     */
    public final int getScrollOffset(){
    	return body.background!=null?0:this.scrollY<0?getStoredInfo().indent:this.scrollY;
    }
    
    public final String getNoteDir(){return buildDirPath(storageId,pageName);}
    
    public final String getAttachDir() {
        return getNoteDir()+"attach/";
    }
    
    public final String getNoteFilePath(){
        return NoteDocument.buildNoteFilePath(storageId,pageName);
    }
    
    /**
     * Watchers are needed only when visibleText is a window of text. Their inclusive span covers
     * the whole window, so they stretch over later insertions.
     */
    public final void setupSpans() {
        if(this.text!=this.visibleText){
        	this.visibleText.setSpan(new SpanSyncWatcher(this),0,this.visibleText.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        	this.visibleText.setSpan(new TextSyncWatcher(this),0,this.visibleText.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
    
    /** A list note, whose lines LineSelector works on in reading mode (FiiNote shows them as pendingText). */
    public final boolean isChecklist(){return canEditInline();}

    /**
     * Needs an effective shareMode of 1, no read-only or display mode, and any encryption
     * unlocked. A background, 36000 or more characters or an arg of 1500 or more also rule it out,
     * and the note then switches to shareMode 2 as a side effect.
     */
    public final boolean canEditInline(){
    	if(readOnly || displayMode>0 || (shareMode==0?getStoredInfo().listType:shareMode)!=1)return false;
    	if(encrypted && unlockKey==null)return false;
    	if(body.background!=null || text!=null && (text.length()>=36000 || text.arg>=1500)){
    		updateSkin(2,null);
    		return false;
    	}
    	return true;
    }
    
    /**
     * shareMode 0 takes the template subtitle, otherwise remark; a null result becomes "\n".
     */
    public final String getNewlineText(){
    	String newline=shareMode==0?getStoredInfo().subtitle:remark;
    	return newline==null?"\n":newline;
    }
    
	/**
	 * Drops text and window together, so text and visibleText never point at different objects
	 * afterwards.
	 */
	public final void clearLayout(){
		text=visibleText=null;visibleStart=visibleEnd=0;loadedRatio=0;loadedCount=0;atEnd=false;
	}

	/**
	 * While encrypted the stored ciphertext is returned; otherwise the text in plain codec form,
	 * the form setEncryptedBody reads back.
	 */
	public final String getBodyText(){return encrypted?encBody:serializeText(false);}
	
	public final String getExtraText(){return encrypted?encExtra:serializeBody();}
	
	/**
	 * An element of any of these types makes isTinyContent fail at once.
	 */
	private static boolean isHeavyType(DrawElement e){
		return e.type==7 || e.type==12 || e.type==9 || e.type==8 || e.type==10 || e.type==20;
	}
	
	/**
	 * Budget check: at most 10 object characters across text and element texts, and n*500+points
	 * at most 5000. Points are array length /3 for PenStroke and /2 for other curves; e.g. n=2
	 * with 3900 points gives 4900 and passes.
	 */
	public final boolean isTinyContent(){
		if(body.background!=null)return false;
		int n=countObjects(text);
		if(n>10)return false;
		int points=0;
		for(DrawElement e=(DrawElement)body.head;e!=null;e=(DrawElement)e.next){
			if(isHeavyType(e))return false;
			n+=countObjects(ColorConstants.getText(e));
			if(n>10)return false;
			
			if(e instanceof CurveShape){
				if(((CurveShape)e).points!=null){
					points+=((CurveShape)e).points.length/(e instanceof PenStroke?3:2);
					if(n*500+points>5000)return false;
				}
			}else if(e.type==60){
				if(((GroupElement)e).imagePath!=null)return false;
				for(DrawElement ae:((GroupElement)e).children){
					if(isHeavyType(ae))return false;
					n+=countObjects(ColorConstants.getText(ae));
					if(n>10)return false;
					if(ae instanceof CurveShape && ((CurveShape)ae).points!=null){
						points+=((CurveShape)ae).points.length/(ae instanceof PenStroke?3:2);
						if(n*500+points>5000)return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * True when any top-level element or any direct child of a type-60 group carries text.
	 */
	public final boolean hasEmbeddedObjects(){
		for(DrawElement e=(DrawElement)body.head;e!=null;e=(DrawElement)e.next){
			if(ColorConstants.getText(e)!=null)return true;
			if(e.type==60){
				for(DrawElement e2:((GroupElement)e).children){
					if(ColorConstants.getText(e2)!=null)return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * An encrypted note never counts as empty, even when its plain fields are blank.
	 */
	public final boolean isEmptyNote(){return !encrypted && body.isEmpty() && body.overlay.count==0 && (text==null || text.length()==0);}
	
	/**
	 * Writes the current state to a temp file in histories/<pageName>/ and renames it to
	 * "<mtime>.note", replacing a file with the same name. savedFlag is cleared only after a
	 * successful rename.
	 */
	public final void saveHistory(){
    	File histRoot=new File(StoragePaths.getTempDir(),"histories/");
    	File histDir=new File(histRoot,pageName);
		histDir.mkdirs();
		FileUtils.prepareDir(StoragePaths.getTempFile());
		synchronized(lock){
			byte[] buf=new byte[8];
	    	OutputStream fos=null;
	    	File file;
	        try{
	            file=File.createTempFile("note",null,histDir);
	            FileOutputStream fos2=new FileOutputStream(file);
	            fos=new BufferedOutputStream(fos2);
	    		writeNote(fos,buf);
	    		fos.flush();
	    		fos2.getFD().sync();
	    	}catch(Exception e){
	    		return;
	    	}finally{
	    		if(fos!=null)try{fos.close();}catch(Exception e){}
	    	}
            File histFile=new File(histDir,file.lastModified()+".note");
            if(histFile.exists())histFile.delete();
            if(!file.renameTo(histFile)){
            	file.delete();
            	return;
            }
    		savedFlag=false;
		}
	}
	
	/**
	 * A note is text-only when its layer is empty and its text passes hasOnlyInlineSpans.
	 */
	public final boolean isTextOnly(){return body.isEmpty()?hasOnlyInlineSpans(text):false;}
	
	/**
	 * When the darkness of the text color disagrees with dark mode, black is used in dark mode and
	 * white otherwise; e.g. a light text color in dark mode gives black.
	 */
	public final int getContrastColor(){
		int themeColor=getTextColor();
		boolean darkTheme=isItalic();
		return (FileUtils.isDarkColor(themeColor)!=darkTheme)?(darkTheme?Color.BLACK:Color.WHITE):themeColor;
	}
    
	/**
	 * True when every referenced attachment exists in the attach directory; a note with no
	 * references gives true.
	 */
	public final boolean attachmentsPresent(){
		HashSet<String> fileNames=new HashSet<>();
		String folderPath=getAttachDir();
		collectFileNames(fileNames,false,null,true);
		boolean ok=true;
		for(String fileName:fileNames){
			if(!new File(folderPath+fileName).exists())ok=false;
		}
		return ok;
	}
	
	public final boolean isFileUpToDate(){
		File noteFile=new File(getNoteFilePath());
		synchronized(lock){
    	    // File.lastModified returns 0 for a missing file, so a never-saved document with
    	    // lastModified 0 also counts as up to date. Size is compared only when a time is
    	    // known.
    	    return lastModified==noteFile.lastModified()/1000*1000 && (lastModified==0 || fileSize==noteFile.length());
		}
	}
	
	/**
	 * Windows the text only when it is large and inline editing is off. A window is 12000
	 * characters, or 800 when arg is at least 1500. Returns the new window, or null when nothing
	 * was cut.
	 */
	public final FiiSpannableStringBuilder loadChunk(int start,int length,float offset){
		FiiSpannableStringBuilder chunk=null;
		try{
			if(text!=null && !canEditInline() && (text.length()>=36000 || text.arg>=1500)){
				int chunkLength=12000;
				if(visibleText!=text){
					// Continuing windows keep the overlap; e.g. visibleEnd 12000 and start 11000
					// give 13000 characters, covering 11000..24000.
					int overlap=visibleEnd-start;
					if(text.arg>=1500){
						chunkLength=800;
					}
					chunkLength+=overlap;
				}else{
					if(text.arg>=1500){
						chunkLength=800;
					}
					loadedRatio=0;
					loadedCount=0;
				}
				// The window is clipped to the remaining text; a start at or past the end leaves
				// the old window in place.
				if(chunkLength>text.length()-start)chunkLength=text.length()-start;
				if(chunkLength>0){
					visibleText=(FiiSpannableStringBuilder)text.subSequence(start,start+chunkLength);
					visibleStart=start;
					visibleEnd=start+chunkLength;
					atEnd=visibleEnd==text.length();
					loadedRatio+=offset;
					loadedCount+=length;
					chunk=visibleText;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			chunk=null;
		}
		return chunk;
	}

	/**
	 * Stores 0 when the scale equals the template scalePercent, so the note keeps following the
	 * template.
	 */
	public final void setTextScale(int scale){
		synchronized(lock){
			if(scale==getStoredInfo().scalePercent)scale=0;
			if(textScale!=scale){
				textScale=scale;
				dirty=true;
			}
		}
	}
	
	/**
	 * Re-reads the note file; the int is passed to parse as its start position. On failure the
	 * template archive is tried, then the template fields. dirty ends up true on every path,
	 * including success.
	 */
	public final void reloadFrom(int version,NoteFileHeader defaultInfo){
		File noteFile=new File(getNoteFilePath());
		try{
			byte[] arr=FileUtils.readAll(new FileInputStream(noteFile),null);
			if(arr==null)return;
			parse(arr,null,version,false,false,false);
		}catch(Throwable e){
			
    		if(defaultInfo.enabled){
        		File oldFile=defaultInfo.findNoteFile();
        		if(oldFile!=null){
            		File tempDir=new File(getNoteDir());
            		FileUtils.deleteRecursive(tempDir);
            		tempDir.mkdirs();
            		try{
    	        		FileUtils.extractZip(oldFile,tempDir,true);
    	        		String oldName=oldFile.getName();
    	        		String noteFileName=oldName.substring(0,oldName.length()-5)+".note";
    	        		File noteFile2=new File(tempDir,noteFileName);
    	        		if(!noteFile2.exists() || !noteFile2.renameTo(noteFile)){
    	        			throw new Exception();
    	        		}
    	    			byte[] arr=FileUtils.readAll(new FileInputStream(noteFile),null);
    	    			if(arr==null)return;
    	    			parse(arr,null,version,false,false,false);
                		return;
            		}catch(Exception e2){
            			FileUtils.deleteRecursive(tempDir);
            		}
        		}
    		}
    		
	    	if(defaultInfo!=TemplateStore.defaultTemplate){
	    		updateScroll(defaultInfo.flags,defaultInfo.bgStyle);
	    		updateItalic(defaultInfo.penStyle);
	    		updateRotation(defaultInfo.viewMode);
	    		updateFontSettings(defaultInfo.fontName,defaultInfo.color,defaultInfo.spacing,defaultInfo.density);
	            updateSkin(defaultInfo.listType,defaultInfo.subtitle);
	            updateCursor(defaultInfo.gravity);	
	            rtl=defaultInfo.italic;
	            // Unlike loadFromDisk, the template listLevel is copied here without any check.
	            displayMode=defaultInfo.listLevel;
            	setTextScale(defaultInfo.scalePercent);            	
	            updateLineCount(defaultInfo.margin);
	            updateScrollY(defaultInfo.indent);
	            updateColumnCount(defaultInfo.alignH);
	            updateRowCount(defaultInfo.alignV);
	            updateFontName(defaultInfo.caption);
	    	}
			
		}finally{
			dirty=true;
		}
	}
	
    /**
     * Removes the posted redraw and cancels a running span update, so neither acts on stale text.
     */
    public final void cancelRedraw(View view) {
    	view.removeCallbacks(redrawTask);
		if(post!=null){
			post.cancel(false);
			post=null;
		}
    }
 	
	/**
	 * Takes the account lock and then the storage lock, the same order saveNote uses. If the
	 * folder entry exists and is enabled, it is disabled and the folder saved before
	 * ClearSharedTask runs.
	 */
	public final void refreshFromStore(FiiNote fiiNote){
		Account acc=Account.getInstance();
		if(acc==null)return;
    	NoteFolder store=NoteStorage.storeForPath(storageId);
    	synchronized(acc.lock){
    		synchronized(NoteStorage.lock){
	            NoteEntry info=store.getEntry(pageName);
				if(info==null || !info.enabled)return;
				info.enabled=false;
				store.save(fiiNote);
    		}
    	}
        FileUtils.runWithPermission(fiiNote,new ClearSharedTask(this),false);
	}

	/**
	 * Records clear lists of file names and attachment links (null when empty), then encrypts the
	 * size-prefixed text and the serialized layer separately. A null part leaves its ciphertext
	 * null.
	 */
	public final void encryptWith(String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
    	HashSet<String> tempSet=new HashSet<>();
    	collectFileNames(tempSet,false,null,true);
    	if(tempSet.isEmpty())fileNames=null;
    	else fileNames=(String[])tempSet.toArray(new String[0]);
    	

    	LinkCollector collector=new LinkCollector();
    	collectLinks(text,collector);
        DrawElement e=(DrawElement)body.head;
    	while(e!=null){
    		FiiSpannableStringBuilder sb=ColorConstants.getText(e);
    		if(sb!=null)collectLinks(sb,collector);
    		if(e instanceof GroupElement){
    	        for(DrawElement e2:((GroupElement)e).children){
    	    		sb=ColorConstants.getText(e2);
    	    		if(sb!=null)collectLinks(sb,collector);
    	        }
    		}
    		e=(DrawElement)e.next;
    	}
		linkedFiles=collector.count==0?null:collector.toArray();
    	
    	// From here on the local string body hides the layer field of the same name.
    	String body=serializeText(true),extra=serializeBody();
		encBody=encExtra=null;
		if(body!=null)encBody=Base64Codec.encode(FileUtils.encrypt(key,body.getBytes("UTF-8")));
		if(extra!=null)encExtra=Base64Codec.encode(FileUtils.encrypt(key,extra.getBytes("UTF-8")));
	}
    
    /**
     * A locked encrypted note can only use its stored fileNames. Names with a path separator count
     * only for zip output, through toShareablePath. Plain names go into zip output only under
     * hintDirName. Otherwise the layer and text are asked directly.
     */
    public final void collectFileNames(HashSet<String> nameSet,boolean isZip,String hintDirName,boolean checkThumb){
    	if(this.encrypted && unlockKey==null){
    		if(fileNames!=null){
    			for(String name:fileNames){
    				if(name.indexOf('/')!=-1 || name.indexOf('\\')!=-1){
    					if(isZip){
    						String tempName = NoteExporter.toShareablePath(name);
    						if(tempName!=null)nameSet.add(tempName);
    					}
    					continue;
    				}
    				if(isZip){
    					if(hintDirName!=null){
    						String tempName = NoteExporter.toShareablePath(hintDirName+"/"+name);
							if(tempName!=null)nameSet.add(tempName);
    					}
    				}else{
    					nameSet.add(name);
    				}
    			}
    		}
    	}else{
            body.addReferencedFiles(nameSet,isZip,hintDirName,checkThumb);
        	SpannedTextCodec.collectReferences(text,nameSet,isZip,hintDirName);
    	}
    }
    
    /**
     * Reads fields in writeNote's order and gates each newer field on the version; a version above
     * 7 throws. headerOnly stops after the timestamps and leaves text and layer untouched.
     */
    public final void parse(byte[] data,DrawContext dc,int startpos,boolean noDrawing,boolean trackMarkers,boolean headerOnly) throws IOException {
        byte[] buf = new byte[8];
        
        ByteArrayInputStream bis=new ByteArrayInputStream(data);
        
        formatVersion=bis.read();
        if(formatVersion>7)throw new IOException();
        createdAt = FileUtils.readLong(bis,buf);
        modifiedAt = FileUtils.readLong(bis,buf);
        title = FileUtils.readString(bis,buf);
        category = FileUtils.readString(bis);

        textScale=FileUtils.readInt(bis,buf);
        indentTop=FileUtils.readShort(bis,buf);
        if(formatVersion>0){
        	scrollY=FileUtils.readInt(bis,buf)-1;
        	// older formats kept this offset in pixels
        	if(formatVersion<3 && scrollY>0)scrollY=(int)(scrollY/AppSettings.density);
        }
        else scrollY=-1;
        fontStyle=FileUtils.readByte(bis);
        italic=FileUtils.readByte(bis);
        layoutWidth=FileUtils.readInt(bis,buf);
        fontSize=FileUtils.readByte(bis);
        textColor=FileUtils.readInt(bis,buf);
        lineHeight=FileUtils.readInt(bis,buf);
        fontFamily=FileUtils.readString(bis,buf);
        if(formatVersion>=7){
        	int inf=FileUtils.readByte(bis);
        	readOnly=(inf >> 5 & 1)==1;
        	displayMode=(inf >> 2)&7;
        	shareMode=inf & 3;
        	remark=FileUtils.readString(bis);
        	FileUtils.readByte(bis);//reserved
        	alignment=FileUtils.readByte(bis);
        }
        
        // This byte is read at every version but used for gapB only from format 6 on.
        int b=FileUtils.readByte(bis);
        if(formatVersion>=6)gapB=((b >> 4)&3)-1;
        b=FileUtils.readByte(bis);
        rtl=(b & 1)==1;
        // Files before format 4 carry no font-file bit, so it is derived from whether a title
        // exists.
        hasFontFile=formatVersion>=4?(b & 2)==2:title!=null;
        hasImages=formatVersion>=5 && (b & 4)==4;
        encrypted=(b & 8)==8;
        gapA=((b >> 4)&3)-1;
        if(formatVersion<6)gapB=gapA;
        rotation=((b >> 6)&3);
        fontName=FileUtils.readString(bis,buf);
        if(formatVersion>1){
        	editTime=FileUtils.readLong(bis,buf);
        	saveTime=FileUtils.readLong(bis,buf);
        }else{
        	editTime=saveTime=modifiedAt;
        }
        
        if(headerOnly)return;
        
        if(encrypted){
        	
        	cipherSalt=FileUtils.readString(bis,buf);
            encBody=FileUtils.readLongString(bis,buf);
            encExtra=FileUtils.readLongString(bis,buf);            

            LinkCollector collector=new LinkCollector();
            collector.readFrom(bis,buf);
            linkedFiles=collector.toArray();
            
            collector=new LinkCollector();
            collector.readFrom(bis,buf);
            fileNames=collector.toArray();
        }else{
    
        	Paint.FontMetricsInt fm=null;
        	// Metrics are built only when startpos is -1, scaled by the draw context; e.g. scale
        	// 150 gives ratio 1.5 and text size 33*density.
        	if(startpos==-1){
        		fm=new Paint.FontMetricsInt();
	            Paint paint=new Paint();
	            float bkratio=scaleFactor(dc==null?0:dc.scale);
	            paint.setTextSize(22f*AppSettings.density*bkratio);
	            paint.getFontMetricsInt(fm);
	            fm.top=(int)(-23.24f*AppSettings.density*bkratio+.5f);
	            fm.bottom=(int)(bkratio*(29.2f*AppSettings.density)+.5f)+fm.top;
        	}
        	// Clears the old text first, so a failed read leaves no stale text behind.
        	clearLayout();
            DataReader dr=new DataReader(new BufferedReader(new InputStreamReader(bis,"UTF-8"),8192));
            if(trackMarkers){
            	synchronized(markers){
	            	visibleText=text=SpannedTextCodec.readSpannedTextFromStream(pageName,storageId,dr,scaleToPixels(dc==null?0:dc.scale),isItalic(),dc,startpos,fm,markers);
            	}
            }else{
            	visibleText=text=SpannedTextCodec.readSpannedTextFromStream(pageName,storageId,dr,scaleToPixels(dc==null?0:dc.scale),isItalic(),dc,startpos,fm,null);
            }
            // noDrawing skips the layer, which must come after the text in the stream.
            if(!noDrawing){
                body.read(pageName,storageId,dr,this,scaleToPixels(dc==null?0:dc.scale),isItalic(),dc,startpos,fm);
                if(formatVersion==0){
                	// Format-0 notes with a background get an explicit scale: 0 when the template
                	// scale is 100, otherwise 100. The version is then raised to 2 in memory.
                	if(body.background!=null)textScale=getStoredInfo().scalePercent==100?0:100;
                	formatVersion=2;
                }
            }
    	}
    }
    
    /**
     * Only read-only notes with text are processed. Walking from the last span back, the first
     * span for each header id 1000..1004 is kept and tagged, and the text of later duplicates is
     * deleted.
     */
    public final boolean fillSpanText(Context context){
		boolean refresh=false;
		if(!readOnly || text==null)return refresh;
		
		AttachmentSpan2 headSpans[]=new AttachmentSpan2[5];
		AttachmentSpan2[] spans=text.getSpans(0,text.length(),AttachmentSpan2.class);
		for(int k=spans.length-1;k>=0;k--){
			AttachmentSpan2 span=spans[k];
			int i=span.getActionCode();
			// header ids 1000..1004 map to the five header slots
			if(i>=1000 && i<=1004){
				int start=text.getSpanStart(span);
				if(start>=0){
					if(headSpans[i-1000]!=null){
						int end=text.getSpanEnd(span);
						text.replace(start,end,"");
					}else{
						span.content=pageName+"+"+i;
						headSpans[i-1000]=span;
					}
				}
			}
		}
		
		NoteFolder store=NoteStorage.storeForPath(storageId);
		String name=NoteStorage.stripFolder(storageId);
		
		String headerName=FileUtils.sanitizeName(NoteStorage.displayName(context,name));
		// Slot 0 gets the sanitized folder name; slots 1-4 get the created date, the folder's last
		// change, the note count and a save label.
		refresh=replaceSpanText(text,headSpans[0],headerName);
		if(replaceSpanText(text,headSpans[1],PageListItemView.formatLabel(context,context.getString(R.string.file_createdat),createdAt)))refresh=true;
		if(replaceSpanText(text,headSpans[2],PageListItemView.formatLabel(context,context.getString(R.string.file_updatedat),store.getLastModified(name))))refresh=true;
		if(replaceSpanText(text,headSpans[3],context.getString(R.string.file_pagecount).replace("%d",""+store.getNoteCount(name))+" >>"))refresh=true;
		if(replaceSpanText(text,headSpans[4],context.getString(R.string.save_save)+" >>"))refresh=true;
		// If any slot was filled, the title becomes the folder name. Otherwise the note stops
		// being read-only, loses its title and is marked dirty.
		if(refresh){
			setTitle(headerName);
		}else{
	    	this.title=null;
			this.hasFontFile=false;
	    	this.readOnly=false;
			this.dirty=true;
		}
		return refresh;
	}
	
    /**
     * Notes with no storage id are only written to the temp location. Others go through the
     * account: encryption refresh, file write with history, optional folder-entry update, then a
     * thumbnail pass when thumb is set. Returns false on a failed write or folder save.
     */
    public final boolean saveNote(Context context,boolean thumb,boolean fx,boolean archive)
    {
		if(storageId==null){
			if(dirty || dirtyText || pendingFlush || body.layoutDirty){
				modifiedAt=System.currentTimeMillis();
				if(dirtyText || pendingFlush)editTime=modifiedAt;
				if(body.layoutDirty)saveTime=modifiedAt;
		        
	            File bd=new File(getNoteDir());
	            bd.mkdirs();
	            String notePath=getNoteFilePath();
	        	synchronized(lock){
	                
	                byte[] buf=new byte[8];
	            	OutputStream fos=null;
	            	File file;
	                try{
	                    file=File.createTempFile("note",null,bd);
	                    FileOutputStream fos2=new FileOutputStream(file);
	                    fos=new BufferedOutputStream(fos2);
	            		writeNote(fos,buf);
	            		fos.flush();
	            		fos2.getFD().sync();
	            	}catch(Exception e){
	            		return false;
	            	}finally{
	            		if(fos!=null)try{fos.close();}catch(Exception e){}
	            	}
                    File noteFile=new File(notePath);
                    if(noteFile.exists())noteFile.delete();
                    if(!file.renameTo(noteFile)){
                    	file.delete();
                    	return false;
                    }
	        	}
	            	
				body.layoutDirty=false;
	    		pendingFlush=false;
				dirtyText=false;
				dirty=false;
			}
			return true;
		}
		
		if(dirty || dirtyText || pendingFlush || body.layoutDirty){

			Account acc=Account.getInstance();
			if(acc==null)return false;

			// Without a vault key encryption is dropped. With one an encrypted note is
			// re-encrypted, and an encryption failure also drops it. A locked note is left as it
			// is.
			if(!encrypted || unlockKey!=null){
				String k=AppSettings.vaultKey;
				if(k==null){
					encrypted=false;
					cipherSalt=null;
					unlockKey=null;
				}else if(encrypted){
					try{
						encryptWith(k);
						// An encrypted note keeps its title in the header only when hasFontFile is
						// set.
						if(!hasFontFile)title=null;
						
					}catch(Exception e){
						encrypted=false;
						cipherSalt=null;
						unlockKey=null;
					}
				}
			}

			if(encrypted || dirtyText || pendingFlush || body.layoutDirty){
				thumbDirty=true;
			}
			
			synchronized(acc.lock){
				modifiedAt=System.currentTimeMillis();
				if(dirtyText){
					editTime=modifiedAt;
					pendingText=null;
				}
				if(pendingFlush){
					editTime=modifiedAt;
				}
				if(body.layoutDirty)saveTime=modifiedAt;
                NoteStorage.refreshNoteState(this);
                
				boolean complete=true;
				
				// Content changes made in the editor unarchive the note's entry; the page list
				// refreshes only when fx is set.
				if((dirtyText||pendingFlush||body.layoutDirty) && context instanceof FiiNote){
					boolean unarchived=false;
					synchronized(NoteStorage.lock){
						NoteFolder store=NoteStorage.storeForPath(storageId);
						NoteEntry info=store.getEntry(pageName);
						if(info!=null && info.archived){
							info.archived=false;
							store.save(context);
							unarchived=true;
						}
					}
					if(unarchived && fx)((FiiNote)context).refreshPageList();

					// a partly loaded text must still line up with the full text
					if(dirtyText && text!=visibleText && visibleText!=null){
						// Example: visibleStart 1000 with a 500-character window gives end 1500,
						// and the window's last five characters must match text[1495..1500].
						int end=visibleStart+visibleText.length();
						if(text.length()<end){
							complete=false;
						}else if(visibleText.length()>=5){
							complete=TextUtils.substring(visibleText,visibleText.length()-5,visibleText.length())
									.equals(TextUtils.substring(text,end-5,end));
						}
					}
				}
				
		        File bd=new File(getNoteDir());
		        bd.mkdirs();
		        String notePath=getNoteFilePath();
	        	synchronized(lock){
                    
                    byte[] buf=new byte[8];
                    // The codec's counter is reset before writing and read afterwards to pick the
                    // history kind: savedFlag gives 2, fewer than 5 objects 0, otherwise 1.
                    SpannedTextCodec.objectCount=0;
                	OutputStream fos=null;
                	File file;
                    try{
                        file=File.createTempFile("note",null,bd);
                        FileOutputStream fos2=new FileOutputStream(file);
                        fos=new BufferedOutputStream(fos2);
                		writeNote(fos,buf);
                		fos.flush();
                		fos2.getFD().sync();
                	}catch(Exception e){
            			if(fx)Toast.makeText(context,R.string.pagebrowse_nospace,Toast.LENGTH_LONG).show();
                		return false;
                	}finally{
                		if(fos!=null)try{fos.close();}catch(Exception e){}
                	}
                    File noteFile=new File(notePath);
                    if(noteFile.exists()){
                    	// The old file goes to history only for a complete content save; otherwise
                    	// it is deleted so the rename can replace it.
                    	if(complete && (dirtyText||pendingFlush||body.layoutDirty)){
	                        HistoryFiles.saveHistory(pageName,noteFile,savedFlag?2:(SpannedTextCodec.objectCount<5?0:1));
                    	}else noteFile.delete();
                    }
                    if(!file.renameTo(noteFile)){
                    	file.delete();
                    	if(fx)Toast.makeText(context,R.string.pagebrowse_nospace,Toast.LENGTH_LONG).show();
                    	return false;
                    }
                	
                	lastModified=noteFile.lastModified()/1000*1000;
                    fileSize=noteFile.length();
		    		savedFlag=false;
    			}
				
				boolean saved=true;
				// archive updates the folder entry. A new entry also stamps the account's notes or
				// trash time and flushes, unless the folder is the trash store.
				if(archive){
					boolean pictured=attachmentsPresent();
					NoteFolder store=NoteStorage.storeForPath(storageId);
			        synchronized(acc.lock){
			        synchronized(NoteStorage.lock){
						NoteEntry info=store.getEntry(pageName);
						
						if(info==null){
							
							info=new NoteEntry(this,pictured);
							if(store.add(null,info) && store!=NoteStorage.getTrashStore()){
								if(store==NoteStorage.getNotesStore()){
									acc.notesModified=System.currentTimeMillis();
								}else{
									acc.trashModified=System.currentTimeMillis();
								}
								acc.flush(true);
							}
			
						}else{
	
							info.loadFrom(this,pictured);
							
						}
						store.refreshEntry(info);
						saved=store.save(context);
			        }
			        }
					
				}
				
				if(!saved){
					if(fx)Toast.makeText(context,R.string.pagebrowse_nospace,Toast.LENGTH_LONG).show();
					return false;
				}
				
				// Message bar id 11 carries the out-of-space notice. It is hidden after a complete
				// save and shown when the text window did not line up.
				if(fx && context instanceof FiiNote){
					if(complete){
						((FiiNote)context).messageBar.hide(11);
					}else{
						((FiiNote)context).messageBar.show(
								((FiiNote)context).getString(R.string.pagebrowse_nospace),
								((FiiNote)context).getString(android.R.string.ok),
								null,null,null,null,true,false,false,11,true,false
						);
					}
					((FiiNote)context).showMessage(complete?R.string.pagebrowse_saved:R.string.pagebrowse_nospace,Toast.LENGTH_SHORT);
				}
				// Flags are cleared only after file and folder were both written; any early return
				// keeps them for another try.
				body.layoutDirty=false;
				pendingFlush=false;
				dirtyText=false;
				dirty=false;
				
				AppSettings.dataChanged=true;
				
			}

		}
		
		if(thumb){

			if(thumbDirty){
	    		HashSet<String> curFiles=new HashSet<>();
				collectFileNames(curFiles,false,null,true);
				cleanUnusedFiles(getAttachDir(),curFiles,true);
			}
			
			File thumbFile=new File(getNoteDir()+"thumbnail.jpg");	        	
			// Rebuilt when dirty or when the thumbnail's existence disagrees with emptiness.
			// Encrypted, empty or layer-free paragraph-text notes lose their thumbnail instead.
			if(thumbDirty || isEmptyNote()!=!thumbFile.exists()){
				thumbDirty=false;
				if(encrypted 
						|| isEmptyNote()
						|| text!=null && text.length()>0 && 
							(SpanUtils.findParagraphStart(text,text.length()-1)+1)>0 
								&& body.isEmpty()){
					thumbFile.delete();
					return true;
				}
				Bitmap bitmap;
				boolean editorBitmap;
				int color;
				// The current note renders into the editor's cached bitmap on background 0. Others
				// get a fresh 120x80 dp bitmap on their opaque contrast color, and if that
				// allocation fails no thumbnail is made.
				if(context instanceof FiiNote && AppSettings.currentNote==this){
					bitmap=((FiiNote)context).editor.cachedBitmap;
					color=0;
					ColorRegistry.primary.renderPaints.backgroundPaint.setColor(getTextColor());
					editorBitmap=true;
				}else{
					editorBitmap=false;
					try{
						bitmap=Bitmap.createBitmap((int)(120*AppSettings.density),(int)(80*AppSettings.density),Bitmap.Config.ARGB_8888);
						color=getContrastColor() | 0xFF000000;
						ColorRegistry.primary.renderPaints.backgroundPaint.setColor(color);
					}catch(Throwable e){
						return true;
					}
				}
				try{
					bitmap=NoteRenderer.renderThumbnail(context,this,bitmap,color,true,editorBitmap);
                    BitmapCache.saveBitmap(bitmap,thumbFile,null);
				}finally{
					// Only the bitmap made here is recycled; the editor's bitmap is handed back to
					// the editor.
					if(!editorBitmap){
						bitmap.recycle();
					}else{
						((FiiNote)context).editor.cachedBitmap=bitmap;
					}
				}
			}            	
		}
		
		return true;

    }
    
	/**
	 * Plain load with no template key and the first start position.
	 */
	public final boolean loadWith(DrawContext drawContext,boolean created){
		return loadOrCreate(drawContext,created,null,0);
	}

	/**
	 * Most overrides count as changed only when set (non-zero or not -1) and different from the
	 * template. displayMode and rtl are always compared, and fontName whenever it is not null.
	 */
	public final boolean isChangedFrom(NoteFileHeader defaultInfo){
		return 
        	fontSize!=0 && (textColor!=defaultInfo.color
        		|| fontFamily==null && defaultInfo.fontName!=null
    			|| fontFamily!=null && !fontFamily.equals(defaultInfo.fontName)
    			|| fontSize!=defaultInfo.density)
    		||
    		shareMode!=0 && (remark==null && defaultInfo.subtitle!=null || remark!=null && !remark.equals(defaultInfo.subtitle) 
    			|| shareMode!=defaultInfo.listType)
			||
            italic!=0 && italic!=defaultInfo.penStyle
            ||
            alignment!=0 && alignment!=defaultInfo.gravity
            ||
            rotation!=0 && rotation!=defaultInfo.viewMode
			||
            fontStyle!=0 && (fontStyle!=defaultInfo.bgStyle
            	|| layoutWidth!=defaultInfo.flags)
            ||
            displayMode!=defaultInfo.listLevel
			||
            rtl!=defaultInfo.italic
			||
            fontName!=null && !fontName.equals(defaultInfo.caption)
			||
            textScale!=0 && textScale!=defaultInfo.scalePercent
			||
            indentTop!=-1 && indentTop!=defaultInfo.margin
			||
            scrollY!=-1 && scrollY!=defaultInfo.indent
			||
            gapA!=-1 && gapA!=defaultInfo.alignH
			||
            gapB!=-1 && gapB!=defaultInfo.alignV;
	}
    
	/**
	 * Writes unconditionally under the account lock and then lock, filing the replaced file as
	 * history kind 3 when history is set. It then refreshes or adds the folder entry. A non-null
	 * ao collects entries into its lists and skips the account flush.
	 */
	public final boolean saveToStore(ExportOptions ao,Account account,boolean bothUsed,int priority,boolean pictured,boolean history){

		synchronized(account.lock){
	        
	        File bd=new File(getNoteDir());
	        bd.mkdirs();
	        String notePath=getNoteFilePath();
        	synchronized(lock){
        		
                byte[] buf=new byte[8];
            	OutputStream fos=null;
            	File file;
                try{
                    file=File.createTempFile("note",null,bd);
                    FileOutputStream fos2=new FileOutputStream(file);
                    fos=new BufferedOutputStream(fos2);
            		writeNote(fos,buf);
            		fos.flush();
            		fos2.getFD().sync();
            	}catch(Exception e){
            		return false;
            	}finally{
            		if(fos!=null)try{fos.close();}catch(Exception e){}
            	}
                File noteFile=new File(notePath);
                if(noteFile.exists()){
                    if(history){
                        HistoryFiles.saveHistory(pageName,noteFile,3);
                    }else noteFile.delete();
                }
                if(!file.renameTo(noteFile)){
                	file.delete();
                	return false;
                }
                
            	lastModified=noteFile.lastModified()/1000*1000;
                fileSize=noteFile.length();
	    		savedFlag=false;
			}
	        
	        // Drops the page loader's cached copy and the folder's path cache, so readers see the
	        // new file.
	        PageLoader.getInstance().evict(pageName);
			NoteFolder store=NoteStorage.storeForPath(storageId);
	        synchronized(NoteStorage.lock){
	        	
	        	store.pathCache.remove(notePath);
				NoteEntry info=store.getEntry(pageName);
				
				if(info==null){
					
					info=new NoteEntry(this,pictured);
					info.archived=bothUsed;
					info.priority=priority;
					if(store.add(ao==null?null:(store==NoteStorage.getNotesStore()?ao.mainEntries:ao.otherEntries),info) && ao==null){
						if(store==NoteStorage.getNotesStore()){
							account.notesModified=System.currentTimeMillis();
						}else{
							account.trashModified=System.currentTimeMillis();
						}
						account.flush(true);
					}
	
				}else{
					
					info.folder=storageId;
					info.archived=bothUsed;
					info.priority=priority;
					info.date=createdAt;
					info.loadFrom(this,pictured);
					if(store.replaceEntry(ao==null?null:(store==NoteStorage.getNotesStore()?ao.mainEntries:ao.otherEntries),info) && ao==null){
						if(store==NoteStorage.getNotesStore()){
							account.notesModified=System.currentTimeMillis();
						}else{
							account.trashModified=System.currentTimeMillis();
						}
						account.flush(true);
					}
				}
				store.create(null,NoteStorage.stripFolder(storageId),0,null);
				store.refreshEntry(info);
				store.save(null);
	        }
	        return true;
		}
    }
	
	
    /**
     * Returns false when a marker with an equal symbol is already listed; otherwise appends it.
     */
    public final boolean addMarker(ListMarkerSpan spanMarker){
    	synchronized(markers){
    		for(ListMarkerSpan span:markers){
    			if(spanMarker.symbol.equals(span.symbol))return false;
    		}
    		markers.add(spanMarker);
    	}
    	return true;
    }
    
    /**
     * Writes straight into the given file, with no temp file or rename.
     */
    public final boolean writeToFile(File file){
		byte[] buf=new byte[8];
    	OutputStream fos=null;
        try{
            FileOutputStream fos2=new FileOutputStream(file);
            fos=new BufferedOutputStream(fos2);
    		writeNote(fos,buf);
    		fos.flush();
    		fos2.getFD().sync();
    	}catch(Exception e){
    		return false;
    	}finally{
    		if(fos!=null)try{fos.close();}catch(Exception e){}
    	}
    	return true;
    }
    
    /**
     * Sets the font group together. When name and color match the template and either the size
     * matches or the name is null, all four are stored as 0. A size difference alone counts only
     * when a name is given.
     */
    public final boolean updateFontSettings(String fontName,int textColor,int lineHeight,int fontSize){
    	boolean changed=true;
    	synchronized(lock){
    		NoteFileHeader info=getStoredInfo();
        	if((fontName==info.fontName || fontName!=null && fontName.equals(info.fontName)) 
        			&& textColor==info.color && (fontSize==info.density || fontName==null))
        	{
        		fontName=null;
        		fontSize=0;
        		lineHeight=0;
        		textColor=0;
        	}
	        if(this.fontSize!=fontSize && fontName!=null || this.textColor!=textColor 
	        		|| this.fontFamily!=fontName && (fontName==null || !fontName.equals(this.fontFamily))){
	        	this.fontFamily=fontName;
	        	this.textColor=textColor;
	        	this.fontSize=fontSize;
	        	this.lineHeight=lineHeight;
	        	dirty=true;
	        }else{
	        	changed=false;
	        }
    	}
        return changed;
    }
	
    /**
     * Any dirty flag means true. A clean format 1-2 note with a positive scrollY is marked dirty,
     * so it is rewritten as format 7. Otherwise thumbnails decide, and only when refreshThumb is
     * set.
     */
    public final boolean needsSave(boolean refreshThumb){
        return !dirty && !dirtyText && !pendingFlush && !body.layoutDirty ? 
             	(scrollY>0 && formatVersion>0 && formatVersion<3)?
             		(dirty=true)
             		:
             		(
             			!refreshThumb?false:thumbDirty?true:encrypted?false:(isEmptyNote()==!new File(getNoteDir()+"thumbnail.jpg").exists())?false:true
             		)
        		:true;
    }

	/**
	 * A missing text layer or large content sets shareMode 2, otherwise 1 with the given newline
	 * text. Returns true when editability flipped, or when it stays editable and the newline text
	 * differs from the old remark, which a null old remark always does.
	 */
	public final boolean updateLayoutMode(boolean hasTextLayer,String newlis){
		boolean editModeChanged=false;
		boolean wasEditable=canEditInline();
		String oldLis=remark;
		if(!hasTextLayer){
			updateSkin(2,null);
		}else if(body.background==null && (text==null || text.length()<36000 && text.arg<1500)){
			updateSkin(1,newlis);
		}else{
			updateSkin(2,null);
		}
        if(wasEditable!=canEditInline() || wasEditable && !getNewlineText().equals(oldLis))editModeChanged=true;
        return editModeChanged;
	}
	
	/**
	 * The length check runs outside the try, so text must not be null. Text over 300000 characters
	 * gives {-1,-1}, and groups add only their children's text.
	 */
	public final int[] countStats(){
		if(text.length()>300000){
			return new int[]{-1,-1};
		}
		try{
	        int chars=0;
	        int words=0;
	
	        String s=text.toString().trim();
	        if(s.length()>0){
	        	words+=FileUtils.countWords(s);
	            chars+=FileUtils.countChars(s);
	        }
	        
	        for(DrawElement e=(DrawElement)body.head;e!=null;e=(DrawElement)e.next){
	    		if(e instanceof GroupElement){
			        for(DrawElement e2:((GroupElement)e).children){
			    		FiiSpannableStringBuilder sb=ColorConstants.getText(e2);
			    		if(sb!=null){
			    			String part=sb.toString().trim();
							if(part.length()>0){
								words+=FileUtils.countWords(part);
								chars+=FileUtils.countChars(part);
							}
			    		}
			        }
	    		}else{
	    			FiiSpannableStringBuilder sb=ColorConstants.getText(e);
		    		if(sb!=null){
		    			String part=sb.toString().trim();
						if(part.length()>0){
							words+=FileUtils.countWords(part);
							chars+=FileUtils.countChars(part);
						}
		    		}
	    		}
            }
	        
	        return new int[]{chars,words};
		}catch(Throwable e){
			return new int[]{-1,-1};
		}
	}

	/**
	 * Reported as 0 while no window is active.
	 */
	public final float getLoadedRatio(){
		return text==visibleText?0:loadedRatio;
	}
	
	/**
	 * With a background, the scale is scale*ratio/width (format 0 uses 100); e.g. 100*1080/1440 =
	 * 75. With an offset it is scale*ratio/(offset*density); e.g. 100*720/(360*2) = 100. Otherwise
	 * the plain scale.
	 */
	public final int scaleToPixels(int ratio){
		int scale;
		if(body.background!=null && ratio>0){
			scale=formatVersion==0?
					ratio*100/body.background.width
					:
					(textScale==0?getStoredInfo().scalePercent:textScale)*ratio/body.background.width;
		}else{
			int offset=getScrollOffset();
			scale=(offset!=0 && ratio!=0)?
					(int)((textScale==0?getStoredInfo().scalePercent:textScale)*ratio/(offset*AppSettings.density))
					:
					(textScale==0?getStoredInfo().scalePercent:textScale);
		}
		return scale;
	}
	
	/**
	 * Rebuilds text from pendingText by replacing each '\n' with the newline text, skipping past
	 * each insertion, and then turning U+23CE back into '\n'. It saves AppSettings.currentNote, so
	 * it is meant for the current note.
	 */
	public final void restorePendingText(Context context){
		if(canEditInline()){
			if(pendingText==null){
				if(text.length()>0){
					visibleText=text=new FiiSpannableStringBuilder();
				}
			}else{
				visibleText=text=SpanUtils.extractRange(pendingText,0,pendingText.length(),null,null,0f,true,true);
				String newline=getNewlineText();
				for(int i=0;i<text.length();i++){
					if(text.charAt(i)=='\n'){
						text.replace(i,i+1,newline);
						i+=newline.length()-1;
					}
				}
				restoreNewlines(text);
			}
			pendingFlush=true;
			AppSettings.currentNote.saveNote(context,false,false,true);
			if(SyncService.instance!=null){
				SyncService.requestSync();
			}
		}
	}

	/**
	 * Effective layout width: the template flags while fontStyle is 0. A result of 0 falls back to
	 * style.
	 */
	public final int getStoredTime(int style){
		int value=fontStyle==0?getStoredInfo().flags:layoutWidth;
		return value!=0?value:style;
	}
	
	/**
	 * Float counterpart of scaleToPixels without the scale factor; e.g. 720/(360*2) = 1.0, and 1
	 * when no offset applies.
	 */
	public final float toRatio(int scalePercent){
		if(body.background!=null && scalePercent>0){
			return (float)scalePercent/body.background.width;
		}
		int offset=getScrollOffset();
		return (offset!=0 && scalePercent!=0)?scalePercent/(offset*AppSettings.density):1;
	}
	
	/**
	 * Copies the header fields and the encryption flag and salt into a new dirty document. Text,
	 * layer, ciphertext and the link lists are not copied.
	 */
	public final NoteDocument copyAs(String key){
		NoteDocument doc=new NoteDocument(storageId,key,category,null);
		doc.createdAt=createdAt;
		doc.title=title;
		doc.extraFlag=extraFlag;
		doc.modifiedAt=modifiedAt;
		doc.editTime=editTime;
		doc.saveTime=saveTime;
		doc.textScale=textScale;
		doc.indentTop=indentTop;
		doc.scrollY=scrollY;
		doc.gapA=gapA;
		doc.gapB=gapB;
		doc.fontStyle=fontStyle;
		doc.layoutWidth=layoutWidth;
		doc.fontFamily=fontFamily;
		doc.textColor=textColor;
		doc.shareMode=shareMode;
		doc.displayMode=displayMode;
		doc.readOnly=readOnly;
		doc.remark=remark;
		doc.fontSize=fontSize;
		doc.lineHeight=lineHeight;
		doc.rtl=rtl;
		doc.hasFontFile=hasFontFile;
		doc.hasImages=hasImages;
		doc.italic=italic;
		doc.alignment=alignment;
		doc.fontName=fontName;
		doc.rotation=rotation;
		doc.dirty=true;

		doc.encrypted=encrypted;
		doc.cipherSalt=cipherSalt;
		return doc;
	}
	
	/**
	 * Percent to factor; e.g. a scale of 75 gives 0.75.
	 */
	public final float scaleFactor(int scale){
		return scaleToPixels(scale)/100f;
	}
	
	/**
	 * While encrypted the string is stored as ciphertext and the key forgotten, so the note must
	 * be unlocked again; otherwise it is parsed as plain codec text.
	 */
	public final void setEncryptedBody(String str){if(encrypted){encBody=str;unlockKey=null;}else setLayoutText(str,false);}

	/**
	 * A background or a non-zero scroll offset makes scaleToPixels and toRatio depend on the ratio
	 * argument.
	 */
	public final boolean hasCustomLayout(){return body.background!=null || getScrollOffset()!=0;}
	
	/**
	 * Falls back to createdAt when the folder has no entry for this page.
	 */
	public final long getEntryDate(){
		NoteEntry info=NoteStorage.findNote(pageName,NoteStorage.storeForPath(storageId));
		return info==null?createdAt:info.date;
	}
	
	public final void setExtraText(String str){if(encrypted){encExtra=str;unlockKey=null;}else updateDescription(str);} 
	
	/**
	 * Notes without a title show a label built from createdAt and extraFlag.
	 */
	public final String getTitle(){return this.title!=null?this.title:AppFormats.formatLabel(createdAt,extraFlag);}
	
	/**
	 * Resets the layout width to lineStyle while keeping the effective font style.
	 */
	public final boolean updateStyle(int lineStyle){return updateScroll(lineStyle,getFontStyle());}
	
	/**
	 * An empty title is treated as null, and hasFontFile follows whether a title is set.
	 */
	public final boolean setTitle(String title){
	    if(title!=null && title.length()==0)title=null;
	    boolean changed=true;
	    if(this.title==title || title!=null && title.equals(this.title)){
	    	changed=false;
	    }else{
		    this.title=title;
		    this.hasFontFile=this.title!=null;
		    dirty=true;
	    }
	    return changed;
	}
	
	/**
	 * Template chosen by this note's category, while getStoredInfo gives the folder's template;
	 * isSameAsStored compares the two by identity.
	 */
	public final NoteFileHeader getInfo(){
		return TemplateStore.getInstance().findTemplate(category,NoteStorage.storeForPath(storageId).getTemplateName(NoteStorage.stripFolder(storageId)));
	}
	
	/**
	 * Stores 0 when state equals the template penStyle; returns true only on a real change.
	 */
	public final boolean updateItalic(int state){
    	boolean refresh=false;
    	synchronized(lock){
    		if(state==getStoredInfo().penStyle)state=0;
	    	if(italic!=state){
	    		italic=state;
	            dirty=true;
	            refresh=true;
	    	}
    	}
        return refresh;
	}
	
	public final boolean isSameAsStored(){return category==null || getInfo()==getStoredInfo();}
	
	/**
	 * Stores 0 when state equals the template viewMode; returns true only on a real change.
	 */
	public final boolean updateRotation(int state){
    	boolean refresh=false;
    	synchronized(lock){
    		if(state==getStoredInfo().viewMode)state=0;
	    	if(rotation!=state){
	    		rotation=state;
	            dirty=true;
	            refresh=true;
	    	}
    	}
        return refresh;
	}
	
	public final boolean isChangedFromStored(){return isChangedFrom(getInfo());}
	
	/**
	 * Stores -1 when count equals the template indent; returns true when scrollY changed.
	 */
	public final boolean updateScrollY(int count){
    	boolean refresh=true;
    	synchronized(lock){
    		if(getStoredInfo().indent==count)count=-1;
    		if(scrollY==count){
    			refresh=false;
    		}else{
    			scrollY=count;
    			dirty=true;
    		}
    	}
        return refresh;
	}

	/**
	 * Without a storage id the template comes from the category, or the default when no template
	 * store exists; otherwise it is the folder's template. Every fallback getter resolves against
	 * this.
	 */
	public final NoteFileHeader getStoredInfo(){
		
		NoteFileHeader info;
		
		if(storageId==null){
			TemplateStore store=TemplateStore.getInstance();
			if(store==null){
				info=TemplateStore.defaultTemplate;
			}else{
				info=store.findTemplate(category,null);
			}
		}else{
	    	info=NoteStorage.storeForPath(storageId).getTemplate(NoteStorage.stripFolder(storageId));
		}
		return info;
	}
	
    /**
     * null falls back to the template caption, and the explicit "0" means no typeface.
     */
    public final String getFontName(){return fontName==null?getStoredInfo().caption:(fontName.equals("0")?null:fontName);}
	
	public final Typeface getTypeface(){return displayMode>0?Typeface.MONOSPACE:AppSettings.getTypeface(getFontName());}
	
	/**
	 * fontSize 0 is the switch for this whole group of getters, not textColor itself.
	 */
	public final int getTextColor(){return fontSize==0?getStoredInfo().color:textColor;}
	
	public final String getFontFamily(){return fontSize==0?getStoredInfo().fontName:fontFamily;}
	
	public final int getFontSize(){return fontSize==0?getStoredInfo().density:fontSize;}

	public final int getLineHeight(){return fontSize==0?getStoredInfo().spacing:lineHeight;}
	
	public final int getFontStyle(){return fontStyle==0?getStoredInfo().bgStyle:fontStyle;}
	
	public final boolean isStyleLevel2(){return (fontStyle==2 || fontStyle==0 && getStoredInfo().bgStyle==2);}

	public final boolean isStyleLevel4(){return (fontStyle==4 || fontStyle==0 && getStoredInfo().bgStyle==4);}

	public final boolean isStyleLevel3(){return (fontStyle==3 || fontStyle==0 && getStoredInfo().bgStyle==3);}

	public final boolean isStyleLevel1(){return (fontStyle==1 || fontStyle==0 && getStoredInfo().bgStyle==1);}

	public final boolean isRotated(){return (rotation==0?getStoredInfo().viewMode:rotation)==1;}

	public final boolean isItalic(){return (italic==0?getStoredInfo().penStyle:italic)==1;}

	public final boolean isDark(){return isItalic();}

	public final boolean isCentered(){return (alignment==0?getStoredInfo().gravity:alignment)==1;}
	
	public final int getSpacingTop(){return gapA<0?getStoredInfo().alignH:gapA;}

	public final int getSpacingBottom(){return gapB<0?getStoredInfo().alignV:gapB;}

	/**
	 * The sort mode of the note's folder keeps the sort index in its low byte, the descending flag
	 * in bit 8 and the view mode (3 all pages, 4 starred only; 0 reads as 3) from bit 9 on.
	 */
	private int getFolderSortMode(){return storageId==null?0:NoteStorage.storeForPath(storageId).getSortMode(NoteStorage.stripFolder(storageId));}

	/**
	 * Example: a sort mode of (4<<9)|256|2 = 2306 gives 2306>>9 = 4, the starred-only view.
	 */
	public final int getViewMode(){int mode=getFolderSortMode()>>9;return mode==0?3:mode;}

	public final int getFolderIndex(){return NoteFolder.getSortIndex(getFolderSortMode());}

	/**
	 * Returns 256 for descending order and 0 otherwise.
	 */
	public final int getSortOrder(){return getFolderSortMode()&256;}

	/** Stores the view mode of folder with its sort index and order; true when it changed. */
	public final boolean setViewMode(String folder,int index,int order,int mode){
		NoteFolder store=NoteStorage.storeForPath(folder);
		String path=NoteStorage.stripFolder(folder);
		// Shift binds tighter than OR; e.g. index 2, order 256 and mode 3 give 2|256|1536 = 1794.
		int value=index|order|mode<<9;
		if(store.getSortMode(path)==value)return false;
		store.setSortMode(null,path,value);
		return true;
	}
	
	/**
	 * Decrypts text and then layer, skipping the first eight bytes of each decrypted array before
	 * UTF-8 decoding. unlockKey is set only after both parts load without an exception.
	 */
	public final void loadEncrypted(String key) throws Exception{
		String body=null,extra=null;
		if(encBody!=null){
			byte[] arr=FileUtils.decrypt(key,Base64Codec.decode(encBody));
    		body=new String(arr,8,arr.length-8,"UTF-8");
		}
		// The size-prefixed reader rethrows on bad data, so a wrong key fails here before the
		// layer is touched.
		setLayoutText(body,true);
		if(encExtra!=null){
			byte[] arr=FileUtils.decrypt(key,Base64Codec.decode(encExtra));
    		extra=new String(arr,8,arr.length-8,"UTF-8");
		}
		updateDescription(extra);
		unlockKey=key;
	}

	/**
	 * Reported as 0 while no window is active.
	 */
	public final float getLoadedCount(){
		return text==visibleText?0:loadedCount;
	}
	
	final Runnable redrawTask=new AsyncStarter(this);
    /**
     * Cancels any pending run and then reposts after 500 ms. It posts only when an editor host
     * exists, markers are listed, text is loaded and no display mode is on.
     */
    public final void scheduleRedraw(View view) {
    	cancelRedraw(view);
        if(AppSettings.editorHost!=null && !markers.isEmpty() && visibleText!=null && displayMode<=0){
            view.postDelayed(redrawTask,500);
        }
    }

}
