// Stand-in for the PDF page renderer's PdfPage: renders a region of one page
// with Apache PDFBox into an ARGB_8888 Bitmap. Not the real library.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PdfPage {

	private final PDDocument document;
	private final int pageIndex;

	/** Made by DecodeServiceBase.getPage. */
	public PdfPage(PDDocument document, int pageIndex) {
		this.document = document;
		this.pageIndex = pageIndex;
	}

	/**
	 * Renders the page region pageSliceBounds (fractions 0..1 of the page; null
	 * means the whole page) scaled to exactly width x height pixels, on white.
	 * Throws IllegalStateException when PDFBox cannot render the page.
	 */
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		// Page size in whole PDF points, as displayed (rotation applied).
		PDPage page = document.getPage(pageIndex);
		PDRectangle box = page.getCropBox();
		int rotation = ((page.getRotation() % 360) + 360) % 360;
		boolean sideways = rotation == 90 || rotation == 270;
		int pageW = Math.round(sideways ? box.getHeight() : box.getWidth());
		int pageH = Math.round(sideways ? box.getWidth() : box.getHeight());

		RectF slice = pageSliceBounds != null ? pageSliceBounds : new RectF(0, 0, 1, 1);
		float sliceW = Math.max(slice.right - slice.left, 1e-6f);
		float sliceH = Math.max(slice.bottom - slice.top, 1e-6f);
		// Render the whole page large enough that the slice covers at least width x height.
		float scale = Math.max(width / (sliceW * pageW), height / (sliceH * pageH));
		BufferedImage full;
		try {
			full = new PDFRenderer(document).renderImage(pageIndex, scale, ImageType.RGB);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot render page " + pageIndex, e);
		}
		int sx1 = Math.round(slice.left * full.getWidth());
		int sy1 = Math.round(slice.top * full.getHeight());
		int sx2 = Math.round(slice.right * full.getWidth());
		int sy2 = Math.round(slice.bottom * full.getHeight());
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.drawImage(full, 0, 0, width, height, sx1, sy1, sx2, sy2, null);
		} finally {
			g.dispose();
		}
		int[] pixels = out.getRGB(0, 0, width, height, null, 0, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
