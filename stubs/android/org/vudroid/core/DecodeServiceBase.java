// Stand-in for the PDF page renderer's DecodeServiceBase: opens the document
// behind a Uri with its codec and hands out its pages. Synchronous; no
// background decoding. Not the real library.
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecDocument;
import org.vudroid.core.codec.CodecPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecodeServiceBase {

	private final CodecContext codecContext;
	private ContentResolver contentResolver;
	private CodecDocument document;

	public DecodeServiceBase(CodecContext codecContext) {
		this.codecContext = codecContext;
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
		recycle();
		try {
			document = codecContext.openDocument(readAll(uri));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot open " + uri, e);
		}
	}

	/** Page count of the open document, 0 when none is open. */
	public int getPageCount() {
		return document == null ? 0 : document.getPageCount();
	}

	/** The page at a 0-based index of the open document. */
	public CodecPage getPage(int pageIndex) {
		if (document == null) throw new IllegalStateException("No document open");
		return document.getPage(pageIndex);
	}

	/** Closes the open document, if any. */
	public void recycle() {
		if (document != null) {
			document.recycle();
			document = null;
		}
	}

	private byte[] readAll(Uri uri) throws IOException {
		InputStream in;
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			in = new FileInputStream(new File(uri.getPath()));
		} else {
			if (contentResolver == null) throw new IOException("No content resolver set for " + uri);
			in = contentResolver.openInputStream(uri);
			if (in == null) throw new IOException("No stream for " + uri);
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
