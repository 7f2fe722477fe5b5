/*
 * Reads an enabling pack's relative path and optional condition from inherited plugin parameters,
 * and decides applicability from the condition. Relativepath is added to the parent's required
 * parameters and condition to its optional ones.
 */
package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.utils.StringUtils;

public class EnablingPackInfoPlugin extends MaintenanceInfoPlugin {
    
    public String getRelativepath() {
        return getParamValue(S_RELATIVEPATH_PARAM);
    }
    
    public String getCondition() {
        String sCondition = getParamValue(S_CONDITION_PARAM);
        // A null or blank value such as "  " becomes "true", so a pack with no condition is
        // applicable.
        if (sCondition == null || sCondition.trim().equals(S_EMPTY)) {
            sCondition = Boolean.TRUE.toString();
        }
        return sCondition;
    }
    
    public boolean isApplicable() {
        // Boolean parsing ignores case, so "TRUE" gives true while text such as "yes" or "1" gives
        // false.
        return (new Boolean(getCondition())).booleanValue();
    }
    
    protected String[] getRequiredParams() {
        return StringUtils.combine(new String[][] { super.getRequiredParams(), AS_REQUIRED_PARAMS });
    }

    protected String[] getOptionalParams() {
        return StringUtils.combine(new String[][] { super.getOptionalParams(), AS_OPTIONAL_PARAMS });
    }

    private static final String S_RELATIVEPATH_PARAM = "relativepath";
    private static final String S_CONDITION_PARAM = "condition";
    
    private static final String[] AS_REQUIRED_PARAMS = { S_RELATIVEPATH_PARAM };
    private static final String[] AS_OPTIONAL_PARAMS = { S_CONDITION_PARAM };
    private static final String S_EMPTY = "";
}
