// Stand-in for the PDF page renderer's DecodeServiceBase: opens the PDF behind
// a Uri with Apache PDFBox and hands out its pages. Synchronous; no
// background decoding. Not the real library.
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecodeServiceBase {

	private ContentResolver contentResolver;
	private PDDocument document;

	/** PdfContext is the only codec, so there is nothing to keep from it. */
	public DecodeServiceBase(PdfContext codecContext) {
	}

	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * Opens the document behind the Uri: file: uris by path, others through the
	 * content resolver. The whole file is read into memory, so no file stays open.
	 * Throws IllegalStateException when it cannot be read or parsed.
	 */
	public void open(Uri uri) {
		document = null;
		try {
			document = Loader.loadPDF(readAll(uri));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot open " + uri, e);
		}
	}

	/** Page count of the open document, 0 when none is open. */
	public int getPageCount() {
		return document == null ? 0 : document.getNumberOfPages();
	}

	/** The page at a 0-based index of the open document. */
	public PdfPage getPage(int pageIndex) {
		return new PdfPage(document, pageIndex);
	}

	private byte[] readAll(Uri uri) throws IOException {
		InputStream in;
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			in = new FileInputStream(new File(uri.getPath()));
		} else {
			in = contentResolver.openInputStream(uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
