// Stand-in for the PDF page renderer's PdfContext: the PDF codec handed to
// DecodeServiceBase. PDF is the only format here, so it carries nothing;
// DecodeServiceBase opens documents with Apache PDFBox. Not the real library.
package org.vudroid.pdfdroid.codec;

public class PdfContext {
}
