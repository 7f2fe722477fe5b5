/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: a vendor's public key, given as hexadecimal digits.
 */
package com.macrovision.flexlm.misc;

import java.math.BigInteger;
import java.security.PublicKey;

public class FlexlmPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    private final String m_sVendor;
    private final byte[] m_abKey;

    public FlexlmPublicKey(String sVendor, String sHex) {
        m_sVendor = sVendor;
        byte[] ab = new BigInteger(sHex, 16).toByteArray();
        m_abKey = ab.length > sHex.length() / 2 ? java.util.Arrays.copyOfRange(ab, 1, ab.length) : ab;
    }

    public String getAlgorithm() {
        return "FLEXlm " + m_sVendor; //$NON-NLS-1$
    }

    public String getFormat() {
        return "RAW"; //$NON-NLS-1$
    }

    public byte[] getEncoded() {
        return m_abKey.clone();
    }
}
