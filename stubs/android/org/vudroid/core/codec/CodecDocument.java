// Stand-in for the PDF page renderer's CodecDocument: an open document.
// Not the real library.
package org.vudroid.core.codec;

public interface CodecDocument {

	int getPageCount();

	/** The page at a 0-based index. */
	CodecPage getPage(int pageIndex);

	/** Closes the document; its pages cannot render afterwards. */
	void recycle();
}
