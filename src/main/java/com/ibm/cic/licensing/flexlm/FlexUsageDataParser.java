/*
 * Reads a usage XML file into a FlexUsageData tree. Each offering element anywhere in the document
 * becomes an offering entry, and the first lastUse element under it becomes its last-use child.
 * Call parse before getFlexUsageData. The data object is kept, so a second parse appends to the
 * same root.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.util.Logger;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the FLEXlm usage data file; a missing file gives empty usage data.
 */
public class FlexUsageDataParser {

	static final String OFFERING = "offering"; //$NON-NLS-1$
	static final String ID = "id"; //$NON-NLS-1$
	static final String VERSION = "version"; //$NON-NLS-1$
	static final String LAST_USE = "lastUse"; //$NON-NLS-1$
	static final String TIME = "time"; //$NON-NLS-1$

	private final FlexUsageData data = new FlexUsageData();

	public void parse(String path) {
		File file = new File(path);
		// A path that is not a regular file, including a missing one, leaves the data empty and
		// logs nothing.
		if (!file.isFile())
			return;
		try {
			NodeList offerings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName(OFFERING);
			for (int i = 0; i < offerings.getLength(); i++) {
				Element offering = (Element) offerings.item(i);
				FlexUsageData.OfferingTagData offeringdata = new FlexUsageData.OfferingTagData(offering.getAttribute(ID),
						Version.parseVersion(offering.getAttribute(VERSION)));
				NodeList lastuses = offering.getElementsByTagName(LAST_USE);
				if (lastuses.getLength() > 0)
					offeringdata.addChild(new FlexUsageData.LastUseTagData(((Element) lastuses.item(0)).getAttribute(TIME)));
				data.getRoot().addChild(offeringdata);
			}
		} catch (Exception e) {
			Logger.logNtrace("FlexUsageDataParser.parse() cannot read " + path, e); //$NON-NLS-1$
		}
	}

	public FlexUsageData getFlexUsageData() {
		return data;
	}
}
