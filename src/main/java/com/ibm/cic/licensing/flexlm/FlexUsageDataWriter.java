/*
 * Writes a FlexUsageData tree to an XML file in the shape FlexUsageDataParser reads. It reuses the
 * parser's element and attribute names so the two stay in step. Configuration and transform errors
 * are rethrown as IOException with the cause kept.
 */
package com.ibm.cic.licensing.flexlm;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the FLEXlm usage data file.
 */
public class FlexUsageDataWriter {

	private static final String ROOT = "flexlmUsage"; //$NON-NLS-1$

	public static void write(File file, FlexUsageData data) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) document.appendChild(document.createElement(ROOT));
			for (FlexUsageData.AbstractData child : data.getRoot().getChildren()) {
				// Every direct child of the root must be an offering entry, because each one is
				// cast before it is written.
				FlexUsageData.OfferingTagData offeringdata = (FlexUsageData.OfferingTagData) child;
				Element offering = (Element) root.appendChild(document.createElement(FlexUsageDataParser.OFFERING));
				offering.setAttribute(FlexUsageDataParser.ID, offeringdata.getId());
				offering.setAttribute(FlexUsageDataParser.VERSION, offeringdata.getVersion().toString());
				// An offering without a last-use entry gets no lastUse element. Otherwise only its
				// first last-use child is written, which matches what the parser builds.
				if (offeringdata.getLastUseData() != null) {
					Element lastuse = (Element) offering.appendChild(document.createElement(FlexUsageDataParser.LAST_USE));
					lastuse.setAttribute(FlexUsageDataParser.TIME, offeringdata.getLastUseData().getTime());
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Indenting changes only layout, since the parser finds elements by tag name.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
