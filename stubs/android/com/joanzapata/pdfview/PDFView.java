// Stand-in for the PDF view library's PDFView: an ImageView that shows one page
// of a PDF file, rendered with Apache PDFBox synchronously on the calling
// thread. Not the real library.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class PDFView extends ImageView {

	/** Scale used to render a page: 2 pixels per PDF point (144 dpi). */
	private static final float RENDER_SCALE = 2f;

	/** The constructor a layout inflater calls. */
	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** Opens the file, shows the given 1-based page and returns the page count. */
	private int show(File file, int pageNumber) throws IOException {
		PDDocument document = Loader.loadPDF(file);
		try {
			int count = document.getNumberOfPages();
			int index = Math.max(0, Math.min(count - 1, pageNumber - 1));
			BufferedImage image = new PDFRenderer(document).renderImage(index, RENDER_SCALE, ImageType.RGB);
			int w = image.getWidth();
			int h = image.getHeight();
			int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
			setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
			return count;
		} finally {
			document.close();
		}
	}

	/** Collects the load settings; load() does the work. */
	public class Configurator {

		private final File file;
		private int defaultPage = 1;
		private OnLoadCompleteListener onLoadCompleteListener;

		private Configurator(File file) {
			this.file = file;
		}

		/** The page to show, 1 being the first. */
		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			this.onLoadCompleteListener = listener;
			return this;
		}

		/**
		 * Renders and shows the page, then calls the listener with the page count.
		 * Throws IllegalStateException when the file cannot be read as a PDF.
		 */
		public void load() {
			int count;
			try {
				count = show(file, defaultPage);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot load PDF " + file, e);
			}
			if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(count);
		}
	}
}
