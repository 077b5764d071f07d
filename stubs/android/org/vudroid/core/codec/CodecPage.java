// Stand-in for the PDF page renderer's CodecPage: one page of an open document.
// Not the real library.
package org.vudroid.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface CodecPage {

	/** Page width in PDF points (as displayed, rotation applied). */
	int getWidth();

	/** Page height in PDF points (as displayed, rotation applied). */
	int getHeight();

	/**
	 * Renders the part of the page given by pageSliceBounds (fractions 0..1 of the
	 * page) scaled to exactly width x height pixels.
	 */
	Bitmap renderBitmap(int width, int height, RectF pageSliceBounds);
}
