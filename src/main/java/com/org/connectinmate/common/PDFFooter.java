/*
 * iText page event that stamps a footer image and the page number at the bottom of each page of a
 * PDF being written. iText calls onEndPage as each page closes once this is set as the writer's
 * page event. The image is prepared once in the constructor and reused on every page.
 */
package com.org.connectinmate.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PDFFooter extends PdfPageEventHelper {
	/** The footer text. */
	protected Phrase footer = new Phrase("");
	/**
	 * Stays null when footer.png cannot be loaded; onEndPage then catches the resulting exception
	 * and still draws the page number.
	 */
	private Image imageFooter;

	// loads the footer image from assets
	public PDFFooter(Context context) {
		try {
			InputStream ims = context.getAssets().open("footer.png");
			Bitmap bmp = BitmapFactory.decodeStream(ims);
			ims.close();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Re-encodes the decoded bitmap to PNG bytes for Image.getInstance. PNG is lossless,
			// so the quality value has no effect. If decodeStream returned null, this throws into
			// the catch.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			imageFooter = Image.getInstance(stream.toByteArray());
			imageFooter.setAlignment(Image.ALIGN_CENTER);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	/**
	 * We add the footer and the page number.
	 * 
	 * @see com.itextpdf.text.pdf.PdfPageEventHelper#onEndPage(com.itextpdf.text.pdf.PdfWriter,
	 *      com.itextpdf.text.Document)
	 */
	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		// add footer
		try {
			// An x of -20 starts the image left of the page edge, and y puts it 33 points below
			// the bottom margin. Scaling stretches it to the full page width by 30 points high,
			// ignoring its aspect ratio.
			imageFooter.setAbsolutePosition(-20, document.bottom() - 33f);
			imageFooter.scaleAbsolute(document.getPageSize().getWidth(), 30f);
			document.add(imageFooter);
		} catch (Exception e) {
		}
		try {
			PdfContentByte cb = writer.getDirectContent();
			// For page 3 this draws " 3 " right-aligned, its right edge 35 points inside the right
			// margin and its baseline 25 points below the bottom margin. Its own try lets it run
			// even when the image step failed.
			Phrase pagecount = new Phrase(String.format(" %d ", writer.getPageNumber()));
			ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, pagecount, document.right() - 35, document.bottom() - 25, 0);
		} catch (Exception e) {

		}
	}
}
