// Stand-in for the PDF page renderer's CodecContext: the codec that opens
// documents of one format. Not the real library.
package org.vudroid.core.codec;

import java.io.IOException;

public interface CodecContext {

	/** Opens a document from its complete bytes. */
	CodecDocument openDocument(byte[] data) throws IOException;
}
