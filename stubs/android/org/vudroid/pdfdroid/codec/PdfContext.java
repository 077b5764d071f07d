// Stand-in for the PDF page renderer's PdfContext: the PDF codec, backed by
// Apache PDFBox. Not the real library.
package org.vudroid.pdfdroid.codec;

import org.apache.pdfbox.Loader;
import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecDocument;

import java.io.IOException;

public class PdfContext implements CodecContext {

	@Override
	public CodecDocument openDocument(byte[] data) throws IOException {
		return new PdfDocument(Loader.loadPDF(data));
	}
}
