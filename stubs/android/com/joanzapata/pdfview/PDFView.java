// Stand-in for the PDF view library's PDFView: a ScrollView that shows every
// page of a PDF file, one under the other. Pages are rendered with Apache PDFBox
// on a background thread; the page count reaches the listener on the main thread.
// Not the real library.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends ScrollView {

	/** Scale used to render a page: 2 pixels per PDF point (144 dpi). */
	private static final float RENDER_SCALE = 2f;

	/** Holds one ImageView per page. */
	private final LinearLayout pages;

	/** The constructor a layout inflater calls. */
	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages = new LinearLayout(context);
		pages.setOrientation(LinearLayout.VERTICAL);
		addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** Renders every page of the file. */
	private static List<Bitmap> render(File file) throws IOException {
		List<Bitmap> rendered = new ArrayList<Bitmap>();
		PDDocument document = Loader.loadPDF(file);
		try {
			PDFRenderer renderer = new PDFRenderer(document);
			for (int i = 0; i < document.getNumberOfPages(); i++) {
				BufferedImage image = renderer.renderImage(i, RENDER_SCALE, ImageType.RGB);
				int w = image.getWidth();
				int h = image.getHeight();
				int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
				rendered.add(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
			}
			return rendered;
		} finally {
			document.close();
		}
	}

	/** Replaces the shown pages and scrolls to the given 1-based page. */
	private void show(List<Bitmap> rendered, int pageNumber) {
		pages.removeAllViews();
		for (Bitmap page : rendered) {
			ImageView view = new ImageView(getContext());
			view.setAdjustViewBounds(true);
			view.setImageBitmap(page);
			pages.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		final int index = Math.max(0, Math.min(rendered.size() - 1, pageNumber - 1));
		post(new Runnable() {
			@Override
			public void run() {
				if (index < pages.getChildCount()) scrollTo(0, pages.getChildAt(index).getTop());
			}
		});
	}

	/** Collects the load settings; load() does the work. */
	public class Configurator {

		private final File file;
		private int defaultPage = 1;
		private OnLoadCompleteListener onLoadCompleteListener;

		private Configurator(File file) {
			this.file = file;
		}

		/** The page to scroll to, 1 being the first. */
		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			this.onLoadCompleteListener = listener;
			return this;
		}

		/**
		 * Returns at once. The pages are rendered in the background, then shown and the
		 * listener is given the page count on the main thread. A file that cannot be read
		 * as a PDF is logged and shows nothing.
		 */
		public void load() {
			final Handler main = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Bitmap> rendered;
					try {
						rendered = render(file);
					} catch (IOException e) {
						Log.e("PDFView", "Cannot load PDF " + file, e);
						return;
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							show(rendered, defaultPage);
							if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(rendered.size());
						}
					});
				}
			}).start();
		}
	}
}
