// Stand-in for the PDF view library's OnLoadCompleteListener: told the page
// count once a document is shown. Not the real library.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

	void loadComplete(int nbPages);
}
