// Stand-in for the PDF page renderer's PdfPage: renders a region of one page
// with Apache PDFBox into an ARGB_8888 Bitmap. Not the real library.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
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
	 * Renders the page region pageSliceBounds (fractions 0..1 of the page) scaled
	 * to exactly width x height pixels.
	 */
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		try {
			PDRectangle box = document.getPage(pageIndex).getCropBox();
			// The whole page, large enough for the slice to cover width x height.
			float scale = Math.max(width / (pageSliceBounds.width() * box.getWidth()),
					height / (pageSliceBounds.height() * box.getHeight()));
			BufferedImage full = new PDFRenderer(document).renderImage(pageIndex, scale, ImageType.RGB);
			BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(full, 0, 0, width, height, Math.round(pageSliceBounds.left * full.getWidth()),
					Math.round(pageSliceBounds.top * full.getHeight()), Math.round(pageSliceBounds.right * full.getWidth()),
					Math.round(pageSliceBounds.bottom * full.getHeight()), null);
			g.dispose();
			int[] pixels = out.getRGB(0, 0, width, height, null, 0, width);
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot render page " + pageIndex, e);
		}
	}
}
