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
import org.vudroid.core.codec.CodecPage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PdfPage implements CodecPage {

	private final PDDocument document;
	private final PDFRenderer renderer;
	private final int pageIndex;

	PdfPage(PDDocument document, PDFRenderer renderer, int pageIndex) {
		this.document = document;
		this.renderer = renderer;
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public int getWidth() {
		return Math.round(isSideways() ? cropBox().getHeight() : cropBox().getWidth());
	}

	@Override
	public int getHeight() {
		return Math.round(isSideways() ? cropBox().getWidth() : cropBox().getHeight());
	}

	/**
	 * Renders the page region pageSliceBounds (fractions 0..1 of the page; null
	 * means the whole page) scaled to exactly width x height pixels, on white.
	 * Throws IllegalStateException when PDFBox cannot render the page.
	 */
	@Override
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		RectF slice = pageSliceBounds != null ? pageSliceBounds : new RectF(0, 0, 1, 1);
		float sliceW = Math.max(slice.right - slice.left, 1e-6f);
		float sliceH = Math.max(slice.bottom - slice.top, 1e-6f);
		// Render the whole page large enough that the slice covers at least width x height.
		float scale = Math.max(width / (sliceW * getWidth()), height / (sliceH * getHeight()));
		BufferedImage full;
		try {
			full = renderer.renderImage(pageIndex, scale, ImageType.RGB);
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

	private PDRectangle cropBox() {
		return page().getCropBox();
	}

	private boolean isSideways() {
		int rotation = ((page().getRotation() % 360) + 360) % 360;
		return rotation == 90 || rotation == 270;
	}

	private PDPage page() {
		return document.getPage(pageIndex);
	}
}
