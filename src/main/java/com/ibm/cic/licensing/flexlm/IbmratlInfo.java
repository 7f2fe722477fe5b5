/*
 * Supplies FlexLM with the vendor identity used when licenses are checked: a fixed vendor name, a
 * public key chosen by strength, fixed seed and key arrays, and a default strength of 2. FlexCheck
 * creates a new instance for each License it builds and each server test.
 */
package com.ibm.cic.licensing.flexlm;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class IbmratlInfo extends VendorInfo implements FlexlmConstants {

	public IbmratlInfo() throws FlexlmException {		
	}

	public String getVendorName() {		
		return "ibmratl";		 //$NON-NLS-1$
	}

	public PublicKey getPublicKey(int strength) {		
		// Only strengths 2, 3 and 4 have a key; any other strength gives null.
		switch (strength) {
		case 2:
			return new FlexlmPublicKey(getVendorName(), "6B9F8CF2E44B11B2275143A030AD910D"); //$NON-NLS-1$
		case 3:
			return new FlexlmPublicKey(getVendorName(), 
					"6CA24414413BADE5C43D2CCB57FE229B6370E90CDA10"); //$NON-NLS-1$
		case 4:
			return new FlexlmPublicKey(getVendorName(), 
					"6BF8971BE8D4192B005973A6605D9D5929EDD6E7A4FBBE4F5B7D6AF1249335"); //$NON-NLS-1$
		default:
			return null;
		}
	}

	public int[] getEncryptionSeeds() {		
		// A new array is built on each call, so a caller that changes it does not affect other
		// callers.
		return new int[] { 
			            0, 	// XKEYA1
		                0	    // XKEYB1
		};
	}

	public int[] getVendorKeys() {		
		return new int[] { 0, // VENDOR_KEY1
				0, // VENDOR_KEY2
				0, // VENDOR_KEY3
				0 // VENDOR_KEY4
		};
	}

	public int[] getCroKeys() { 		
		return new int[] { 0, // CROKEYA1
				0 // CROKEYB1
		};
	}

	public int getDefaultStrength() {		
		// Matches the strength 2 case in getPublicKey.
		return 2;
	}
}
