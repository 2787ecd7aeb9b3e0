package com.selrara.fiinote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native PDF reader behind android.graphics.pdf.PdfRenderer, which Robolectric
 * does not have. It reads the page objects of a real PDF file (in file order): their count and
 * MediaBox sizes in points. Robolectric has no PDF rasteriser, so a page is rendered only as far
 * as ShadowPdfDocument writes one: its full-page JPEG image is drawn into the bitmap (a page
 * without one stays as the bitmap was). A file that is not a PDF throws IOException, as Android's
 * does. Used with {@code @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})}.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b(?!s)");
	private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
	private static final Pattern IMAGE = Pattern.compile("/XObject\\s*<<\\s*/\\w+\\s+(\\d+)\\s+0\\s+R");

	@RealObject
	private PdfRenderer realRenderer;
	private String pdf;
	private final List<int[]> sizes = new ArrayList<int[]>();
	private final List<byte[]> images = new ArrayList<byte[]>();

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(input.getFileDescriptor());
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		pdf = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
		if (!pdf.startsWith("%PDF-"))
			throw new IOException("file not in PDF format or corrupted");
		Matcher page = PAGE.matcher(pdf);
		while (page.find()) {
			String dict = pdf.substring(page.start(), pdf.indexOf("endobj", page.start()));
			Matcher box = BOX.matcher(dict);
			if (!box.find())
				throw new IOException("page without MediaBox");
			sizes.add(new int[] {(int) (Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
					(int) (Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))});
			Matcher image = IMAGE.matcher(dict);
			images.add(image.find() ? stream(image.group(1)) : null);
		}
	}

	/** The bytes of object number's stream, by its /Length. */
	private byte[] stream(String number) {
		int start = pdf.indexOf("\n" + number + " 0 obj");
		Matcher length = Pattern.compile("/Length\\s+(\\d+)").matcher(pdf.substring(start, pdf.indexOf("stream", start)));
		if (!length.find())
			return null;
		int data = pdf.indexOf("stream", start) + "stream".length();
		data += pdf.charAt(data) == '\r' ? 2 : 1;
		return pdf.substring(data, data + Integer.parseInt(length.group(1))).getBytes(StandardCharsets.ISO_8859_1);
	}

	@Implementation
	protected int getPageCount() {
		return sizes.size();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		if (index < 0 || index >= sizes.size())
			throw new IllegalArgumentException("Invalid page index");
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, realRenderer),
				ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() {
	}

	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {
		private ShadowPdfRenderer document;
		private int index;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			this.document = Shadow.extract(renderer);
			this.index = index;
		}

		@Implementation
		protected int getIndex() {
			return index;
		}

		@Implementation
		protected int getWidth() {
			return document.sizes.get(index)[0];
		}

		@Implementation
		protected int getHeight() {
			return document.sizes.get(index)[1];
		}

		/** Without a transform the page fills the bitmap; a transform maps page points to it. */
		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
			byte[] jpeg = document.images.get(index);
			if (jpeg == null)
				return;
			Canvas canvas = new Canvas(destination);
			if (destClip != null)
				canvas.clipRect(destClip);
			Rect target = new Rect(0, 0, destination.getWidth(), destination.getHeight());
			if (transform != null) {
				canvas.concat(transform);
				target.set(0, 0, getWidth(), getHeight());
			}
			canvas.drawBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), null, target, null);
		}

		@Implementation
		protected void close() {
		}
	}
}
