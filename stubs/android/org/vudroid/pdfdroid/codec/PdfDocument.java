// Stand-in for the PDF page renderer's PdfDocument: an open PDFBox document.
// Not the real library.
package org.vudroid.pdfdroid.codec;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.vudroid.core.codec.CodecDocument;

import java.io.IOException;

public class PdfDocument implements CodecDocument {

	private final PDDocument document;
	private final PDFRenderer renderer;

	PdfDocument(PDDocument document) {
		this.document = document;
		this.renderer = new PDFRenderer(document);
	}

	@Override
	public int getPageCount() {
		return document.getNumberOfPages();
	}

	@Override
	public PdfPage getPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= getPageCount()) {
			throw new IndexOutOfBoundsException("Page " + pageIndex + " of " + getPageCount());
		}
		return new PdfPage(document, renderer, pageIndex);
	}

	@Override
	public void recycle() {
		try {
			document.close();
		} catch (IOException e) {
			// Closing an in-memory document; nothing to do.
		}
	}
}
