/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: the vendor's name and keys that the client checks licenses with.
 */
package com.macrovision.flexlm;

import java.security.PublicKey;

public abstract class VendorInfo {

    public VendorInfo() throws FlexlmException {
    }

    public abstract String getVendorName();

    public abstract PublicKey getPublicKey(int nStrength);

    public abstract int[] getEncryptionSeeds();

    public abstract int[] getVendorKeys();

    public abstract int[] getCroKeys();

    public abstract int getDefaultStrength();
}
