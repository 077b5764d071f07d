/*
 * Draws the same footer image and page number as PDFFooter, shown as "Page n", and also adds a
 * header image at the start of every page. Both images are loaded once in the constructor, each in
 * its own try, so if one asset fails the other can still be used.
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

public class PDFHeaderFooter extends PdfPageEventHelper {
	/** The header text. */
	protected Phrase header = new Phrase("");
	/** The footer text. */
	protected Phrase footer = new Phrase("");

	/**
	 * Null if newheader.png fails to load; onStartPage then catches the exception and adds no
	 * header.
	 */
	private Image imageHeader;
	private Image imageFooter;

	// loads the header and footer images from assets
	public PDFHeaderFooter(Context context) {
		try {
			InputStream ims = context.getAssets().open("newheader.png");
			// decodeStream returns null for data it cannot decode; the compress call then throws
			// into the catch, leaving imageHeader null.
			Bitmap bmp = BitmapFactory.decodeStream(ims);
			ims.close();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			imageHeader = Image.getInstance(stream.toByteArray());
			imageHeader.setAlignment(Image.ALIGN_CENTER);

		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		try {
			InputStream ims = context.getAssets().open("footer.png");
			Bitmap bmp = BitmapFactory.decodeStream(ims);
			ims.close();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			imageFooter = Image.getInstance(stream.toByteArray());
			imageFooter.setAlignment(Image.ALIGN_CENTER);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	@Override
	public void onStartPage(PdfWriter writer, Document document) {
		super.onStartPage(writer, document);
		try {
			// Adding logo in the header
			imageHeader.scaleAbsolute(document.getPageSize().getWidth() - 128, 60f);
			document.add(imageHeader);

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
		try {
			// Placed and scaled as in PDFFooter: 33 points below the bottom margin, stretched to
			// the full page width by 30 points high.
			imageFooter.setAbsolutePosition(-20, document.bottom() - 33f);
			imageFooter.scaleAbsolute(document.getPageSize().getWidth(), 30f);
			document.add(imageFooter);
		} catch (Exception e) {
		}
		try {
			PdfContentByte cb = writer.getDirectContent();
			// Page 3 renders as "Page 3 ", right-aligned 35 points inside the right margin.
			Phrase pagecount = new Phrase("Page" + String.format(" %d ", writer.getPageNumber()));
			ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, pagecount, document.right() - 35, document.bottom() - 25, 0);
		} catch (Exception e) {

		}
	}
}
