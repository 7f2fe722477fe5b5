/*
 * Package application plugin for satellite packages that decides whether it applies to a product
 * from a semicolon-separated target product list, and holds a standalone flag set by the
 * list-of-packages installer.
 */
package com.ibm.ws.pak.internal.install;

import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

public class SatelliteApplicationPlugin extends NIFPackageApplicationPlugin {


	/**
	 * A target list that is null, empty or "NA" applies to every product. Otherwise the product
	 * must be one of the ";"-separated tokens, so "A;B" matches "B" but not "C".
	 */
	protected boolean isApplicableForThisProduct(String sProductId) {
		Logr.methodEntry(className, "isApplicableForThisProduct");
		

		String sTargetProductIds = getParamValue(S_TARGETPRODUCTIDS_PARAM);
		if (sTargetProductIds == null || sTargetProductIds.equals(S_EMPTY) || sTargetProductIds.equals("NA")) {
			Logr.debug("isApplicableForThisProduct is true.");
			return true;
		}
	
		boolean b = StringUtils.isThisStringContainingThisToken(sTargetProductIds, sProductId, ";");
		Logr.methodReturn(className, "isApplicableForThisProduct", new Boolean(b).toString());
		return b;
	}

	/**
	 * @param fRunInStandaloneMode The m_fRunInStandaloneMode to set.
	 */
	public void setRunInStandaloneMode( boolean fRunInStandaloneMode ) {
		m_fRunInStandaloneMode = fRunInStandaloneMode;
		Logr.debug( "m_fRunInStandaloneMode :" + m_fRunInStandaloneMode );
	}

	/**
	 * The flag is only stored and logged in this class.
	 */
	private boolean m_fRunInStandaloneMode = false;
	private static final String S_TARGETPRODUCTIDS_PARAM = "targetproductids";
	private static final String S_EMPTY = "";
	private final String className = "SatelliteApplicationPlugin";

}
