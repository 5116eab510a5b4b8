/*
 * Turns Word (.docx, .doc) and PDF files into plain text so their words can be compared. Each
 * method reads the file at the given path with Apache POI or PDFBox and swallows read errors,
 * leaving an empty string. It then replaces every character outside printable ASCII and letters
 * with a space. The methods share no state, and callers pick one by file extension.
 */
package de.elneza.plaggi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class BinaryFileToText {

	/**
	 * Only an IOException is caught. It leaves res empty, so an unreadable file yields an empty
	 * string, which later counts as zero words.
	 */
	public static String docxToText(String pPath) {
		String res = "";
		XWPFDocument docToAppend;
		try {
			docToAppend = new XWPFDocument(new FileInputStream(pPath));
			XWPFWordExtractor extract = new XWPFWordExtractor(docToAppend);
			res = extract.getText();
		} catch (IOException e) {

		}
		// Keeps printable ASCII (space to tilde) and letters such as umlauts. Line breaks, tabs and
		// other characters become spaces, so the words on either side stay apart.
		res = res.replaceAll("[^\\x20-\\x7E\\p{L}]", " ");
		return res;
	}

	/**
	 * Reads the older binary Word format. It handles errors the same way as docxToText: an
	 * IOException gives an empty string.
	 */
	public static String docToText(String pPath) {
		String res = "";
		HWPFDocument doc;
		try {
			doc = new HWPFDocument(new FileInputStream(pPath));
			WordExtractor extractor = new WordExtractor(doc);
			res = extractor.getText();
		} catch (IOException e) {

		}
		res = res.replaceAll("[^\\x20-\\x7E\\p{L}]", " ");
		return res;
	}

	/**
	 * Catches every Exception, not only IOException, so any PDFBox failure also ends in an empty
	 * string.
	 */
	public static String pdfToText(String pPath) {
		String res = "";
		try (final PDDocument document = PDDocument.load(new File(pPath))) {
			// An encrypted PDF is skipped and gives an empty string, just like a failed load.
			if (!document.isEncrypted())
			{
				PDFTextStripperByArea stripper = new PDFTextStripperByArea();
				stripper.setSortByPosition(true);

				PDFTextStripper tStripper = new PDFTextStripper();
				// All pages are extracted in PDFBox's default text order.
				res = tStripper.getText(document);
			}
		} catch (final Exception e) {
		}
		res = res.replaceAll("[^\\x20-\\x7E\\p{L}]", " ");
		return res;
	}

}
