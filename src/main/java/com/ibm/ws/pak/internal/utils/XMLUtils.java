/*
 * Writes DOM documents to file system entries as indented XML, and builds SimpleXMLParser
 * instances from an entry's input stream. saveDocument turns every failure it catches into an
 * IOException that carries only the original message, after logging the full exception.
 */
package com.ibm.ws.pak.internal.utils;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLUtils {

	private static final String S_YES = "yes";
	/**
	 * A namespaced output property that sets the indent width to four spaces when the transformer
	 * supports it.
	 */
	private static final String S_INDENT_AMOUNT = "{http://xml.apache.org/xslt}indent-amount";
	private static final String S_N_INDENT_AMOUNT = "4";
	private static final String className = "XMLUtils";

	public static void saveDocument(Document document, FileSystemEntry fseTo) throws IOException {
		Logr.methodEntry(XMLUtils.className, "saveDocument");
		// Delegates without an explicit flush; the stream is still closed.
		saveDocument(document, fseTo, false);
		Logr.methodExit(XMLUtils.className, "saveDocument");
	}

	public static void saveDocument(Document document, FileSystemEntry fseTo, boolean fFlushOutputStream) throws IOException {
		try {
			Logr.methodEntry(XMLUtils.className, "saveDocument");
			Logr.debug("Save xml document :" + fseTo.getAbsolutePath());
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// newTransformer with no stylesheet is an identity transform, so the DOM is written
			// unchanged apart from the indentation settings.
			Transformer transformer = transformerFactory.newTransformer();
			OutputStream outputStream = fseTo.getOutputStream();
			DOMSource domsource = new DOMSource(document);
			StreamResult streamresult = new StreamResult(outputStream);
			transformer.setOutputProperty(OutputKeys.INDENT, S_YES);
			transformer.setOutputProperty(XMLUtils.S_INDENT_AMOUNT, XMLUtils.S_N_INDENT_AMOUNT);
			transformer.transform(domsource, streamresult);
			// An optional flush before close, chosen by the caller.
			if (fFlushOutputStream) {
				outputStream.flush();
			}
			outputStream.close();
			Logr.methodExit(XMLUtils.className, "saveDocument");
		} catch (TransformerConfigurationException e) {
			Logr.warn(XMLUtils.className, "saveDocument", e.getMessage(), e);
			throw new IOException(e.getMessage());
		} catch (TransformerException e) {
			Logr.warn(XMLUtils.className, "saveDocument", e.getMessage(), e);
			throw new IOException(e.getMessage());
		} catch (Exception e) {
			Logr.warn(XMLUtils.className, "saveDocument", e.getMessage(), e);
			throw new IOException(e.getMessage());

		}
	}

	public static SimpleXMLParser getSimpleXMLParserFromFileSystemEntry(FileSystemEntry fse) throws IOException, ParserConfigurationException, SAXException {
		Logr.methodEntry(XMLUtils.className, "getSimpleXMLParserFromFileSystemEntry");
		SimpleXMLParser sxp = null;
		InputStream inputStream = null;
		try {
			inputStream = fse.getInputStream();
			sxp = new SimpleXMLParser(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		Logr.methodExit(XMLUtils.className, "getSimpleXMLParserFromFileSystemEntry");
		return sxp;
	}

}
