/*
 * Each startPage makes a white bitmap and a Page whose canvas draws onto it. finishPage compresses
 * that bitmap to JPEG and records the page's info. writeTo builds a complete PDF from those
 * recorded lists, numbering objects in a fixed pattern. Because a single bitmap field is shared,
 * startPage and finishPage are meant to alternate, one finishPage per startPage.
 */
package com.selrara.fiinote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native PDF writer behind android.graphics.pdf.PdfDocument, which Robolectric
 * does not have (its document is closed from the start). Each page's canvas draws on a bitmap of
 * the page size; writeTo writes a real PDF file with each page as a JPEG image. Used with
 * {@code @Config(shadows = ShadowPdfDocument.class)} and native graphics.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
	/**
	 * This list and images run in parallel: index i of each belongs to the same page.
	 */
	private final List<PdfDocument.PageInfo> pages = new ArrayList<PdfDocument.PageInfo>();
	private final List<byte[]> images = new ArrayList<byte[]>();
	/**
	 * Set by startPage and read by finishPage, so each finishPage compresses the drawing of the
	 * latest startPage.
	 */
	private Bitmap bitmap;

	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
		bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
		// A new ARGB bitmap is transparent and JPEG has no alpha, so the page starts white, as
		// paper would.
		bitmap.eraseColor(Color.WHITE);
		// Page's constructor is not public, so reflection builds it around the bitmap's canvas.
		return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
				ClassParameter.from(Canvas.class, new Canvas(bitmap)), ClassParameter.from(PdfDocument.PageInfo.class, info));
	}

	@Implementation
	protected void finishPage(PdfDocument.Page page) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		images.add(jpeg.toByteArray());
		pages.add(page.getInfo());
	}

	@Implementation
	protected List<PdfDocument.PageInfo> getPages() {
		return pages;
	}

	/**
	 * Does nothing, so the finished pages stay available to getPages and writeTo.
	 */
	@Implementation
	protected void close() {
	}

	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		StringBuilder kids = new StringBuilder();
		// Object 1 is the catalog and object 2 the page tree. Each page i then takes three
		// objects: page 3+3i, image 4+3i, content 5+3i. Two pages give kids "3 0 R 6 0 R ".
		for (int i = 0; i < pages.size(); i++)
			kids.append(3 + 3 * i).append(" 0 R ");
		write(pdf, "%PDF-1.4\n");
		object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
		object(pdf, offsets, "<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>", null);
		for (int i = 0; i < pages.size(); i++) {
			int w = pages.get(i).getPageWidth(), h = pages.get(i).getPageHeight();
			object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im "
					+ (4 + 3 * i) + " 0 R >> >> /Contents " + (5 + 3 * i) + " 0 R >>", null);
			object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + images.get(i).length + " >>", images.get(i));
			// The cm matrix scales the unit-square image to the page. A 595×842 page gives "q 595
			// 0 0 842 0 0 cm /Im Do Q".
			byte[] draw = ("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q").getBytes(StandardCharsets.US_ASCII);
			object(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
		}
		// The byte position where the xref table starts; startxref in the trailer must point here.
		int xref = pdf.size();
		// Entry 0 is the free-list head, so the size is objects + 1. One page makes 5 objects and
		// "0 6".
		write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets)
			write(pdf, String.format("%010d 00000 n \n", offset));
		write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		pdf.writeTo(out);
	}

	private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dict, byte[] stream) {
		// An object's number is its position in offsets. The order of object calls in writeTo
		// therefore decides the numbers, and those must match the references built there.
		offsets.add(pdf.size());
		write(pdf, offsets.size() + " 0 obj\n" + dict + "\n");
		if (stream != null) {
			write(pdf, "stream\n");
			// Stream bytes are copied raw, because passing JPEG data through the ASCII text writer
			// would corrupt it.
			pdf.write(stream, 0, stream.length);
			write(pdf, "\nendstream\n");
		}
		write(pdf, "endobj\n");
	}

	private static void write(ByteArrayOutputStream pdf, String text) {
		// US_ASCII suffices because every dictionary and keyword written here is plain ASCII.
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		pdf.write(bytes, 0, bytes.length);
	}
}
