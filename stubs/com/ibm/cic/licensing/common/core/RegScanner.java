/*
 * Stand-in for Installation Manager's scanner of licensed offerings (com.ibm.cic.licensing.common.core.RegScanner):
 * the product information of the offerings Installation Manager checks licenses for.
 */
package com.ibm.cic.licensing.common.core;

import com.ibm.cic.licensing.common.util.ProductInformation;

import java.util.ArrayList;
import java.util.List;

public class RegScanner {

    private static final List<ProductInformation> m_lPis = new ArrayList<>();

    public static List<ProductInformation> getPiList() {
        return m_lPis;
    }
}
